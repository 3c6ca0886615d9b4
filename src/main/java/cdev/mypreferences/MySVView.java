/*
 * Draws a horizontal slider whose bar fades from a left color to a right color, black to white by
 * default, and lets the user drag a white thumb to pick a fraction from 0 to 1. Bar width and
 * thumb x are derived from the view width in onSizeChanged, and prepareGradient rebuilds the
 * gradient paint when the size or the colors change. A drag arms on a DOWN near the thumb, updates
 * the value and notifies on each MOVE, and ends on UP or CANCEL with a stop callback. setValue is
 * the programmatic entry point and can run without notifying.
 */
package cdev.mypreferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MySVView extends View {

	private Paint mGradientPaint, mRightGradientPaint, mLeftGradientPaint;

	/**
	 * The last touch position seen during an active drag.
	 */
	private float mTouchX;
	private float mTouchY;
	private boolean mActive;
	/**
	 * Slider position as a fraction in 0..1.
	 */
	private float mValue;

	private float mBarWidth;
	private float mBarHeight;
	
	private float mThumbRadius;
	private Paint mThumbPaint;
	/**
	 * Thumb center in pixels, always mThumbRadius + mBarWidth * mValue; it must be recomputed
	 * whenever the width or the value changes.
	 */
	private float mThumbX;

	private LinearGradient mGradient;

	private int mWidthCenter, mHeightCenter;
	private int mWidth, mHeight;
	private float mDP;

	private int mLeftColor;
	private int mRightColor;

	
	// CONSTRUCTORS
	public MySVView(Context context) {
		this(context, null);
	}

	public MySVView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDP = getResources().getDisplayMetrics().density;
		mActive = false;
		mValue = 0.0f;
		mThumbRadius = 10*mDP;
		mBarHeight = 10*mDP;
		// Before layout the bar width is still 0, so the thumb starts at the left end.
		mThumbX = mThumbRadius;
		mLeftColor = Color.BLACK;
		mRightColor = Color.WHITE;


		
		// left gradient
		mLeftGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLeftGradientPaint.setStyle(Paint.Style.FILL);
		mLeftGradientPaint.setColor(mLeftColor);
		
		// The copy keeps the anti-alias flag and fill style; only the color differs.
		mRightGradientPaint = new Paint(mLeftGradientPaint);
		mRightGradientPaint.setColor(mRightColor);
		
		
		// thumb
		mThumbPaint = new Paint();
		mThumbPaint.setAntiAlias(true);
		mThumbPaint.setStyle(Paint.Style.FILL);
		mThumbPaint.setColor(Color.WHITE);
	}
	
	/**
	 * Does nothing when the value is unchanged. The value is not clamped here, so callers should
	 * pass a number in 0..1, because it places the thumb directly.
	 */
	public void setValue(float value, boolean notify) {
		if (mValue != value) {
			mValue = value;
			mThumbX = mThumbRadius + mBarWidth * mValue;
	
			if (mListener != null && notify)
				mListener.onMySVChange(mValue);
	
			invalidate();
		}
	}

	public float getValue() {
		return mValue;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//left
		canvas.drawCircle(mThumbRadius, mHeightCenter, mBarHeight/2, mLeftGradientPaint);

		//right
		canvas.drawCircle(mWidth-mThumbRadius, mHeightCenter, mBarHeight/2, mRightGradientPaint);

		// gradient
		canvas.drawRect(mThumbRadius, mHeightCenter - mDP * 5, mWidth - mThumbRadius, mHeightCenter + mDP * 5,
				mGradientPaint);

		// thumb
		mThumbPaint.setColor(0x33 << 24);
		// The translucent black disc is the thumb's outline; the white disc 1dp smaller is drawn
		// over it.
		canvas.drawCircle(mThumbX, mHeightCenter, mThumbRadius, mThumbPaint);
		mThumbPaint.setColor(Color.WHITE);
		canvas.drawCircle(mThumbX, mHeightCenter, mThumbRadius-1*mDP, mThumbPaint);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;

		mWidthCenter = mWidth / 2;
		mHeightCenter = mHeight / 2;
		// A 300px view with a 10dp radius at density 2 (20px) gives a 260px bar.
		mBarWidth = mWidth - 2 * mThumbRadius;
		// Keeps the thumb at the same fraction after a resize.
		mThumbX = mThumbRadius + mBarWidth * mValue;

		prepareGradient();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		int action = event.getAction();

		float x = event.getX();

		float y = event.getY();

		// The hit zone is two thumb radii either side of the thumb center, and only x is checked.
		if ((action == MotionEvent.ACTION_DOWN) && (Math.abs(x - mThumbX) < 2 * mThumbRadius)) {
			mActive = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		if (action == MotionEvent.ACTION_MOVE) {
			if (mActive) {

				mTouchX = x;
				mTouchY = y;

				// The inverse of the thumb position formula, clamped below to 0..1.
				float new_val = (mTouchX - mThumbRadius) / mBarWidth;

				if (new_val < 0f)
					new_val = 0f;
				if (new_val > 1f)
					new_val = 1f;

				// Updates the fields directly instead of calling setValue and always notifies when
				// a listener is set.
				if (new_val != mValue) {
					mValue = new_val;
					mThumbX = mThumbRadius + mBarWidth * mValue;

					if (mListener != null)
						mListener.onMySVChange(mValue);
				}
			}

			// A redraw is requested on every MOVE, whether or not a drag is active.
			invalidate();
		}

		// The stop callback fires on every UP or CANCEL, even when no drag was armed.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mActive = false;
			getParent().requestDisallowInterceptTouchEvent(false);

			if (mListener != null)
				mListener.onMySVChangeStop();
		}

		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	// LISTENERS
	OnMySVChangeListener mListener;

	public void setOnMySVChangeListener(OnMySVChangeListener eventListener) {
		mListener = eventListener;
	}

	/**
	 * Recolors the end caps and rebuilds the gradient so both ends of the bar match the new
	 * colors.
	 */
	public void setColors(int leftColor, int rightColor) {
		mLeftColor = leftColor;
		mRightColor = rightColor;

		mLeftGradientPaint.setColor(mLeftColor);
		mRightGradientPaint.setColor(mRightColor);
		prepareGradient();
	}

	private void prepareGradient() {
		int[] colors = { mLeftColor, mRightColor };
		float[] positions = { 0.0f, 1.0f };
		// CLAMP repeats the end colors beyond the gradient's span, so the whole drawn bar is
		// filled.
		mGradient = new LinearGradient(0, 0, mBarWidth, mDP * 5, colors, positions, Shader.TileMode.CLAMP);
		mGradientPaint = new Paint();
		mGradientPaint.setShader(mGradient);
		// A new paint is created on each call; invalidate schedules the redraw that uses it.
		invalidate();
	}
}

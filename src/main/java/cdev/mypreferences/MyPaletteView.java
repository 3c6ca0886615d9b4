/*
 * Draws a horizontal hue slider and lets the user drag its thumb to pick a hue. The current hue is
 * a fraction from 0 to 1 held in mValue, and setHue is the one place that stores it, recomputes
 * the thumb color, notifies the listener and redraws. onSizeChanged derives the bar width and the
 * gradient from the view size, and onDraw reads them, so a layout pass has to happen before the
 * first draw. A drag starts only on a DOWN near the thumb, follows the finger until UP or CANCEL,
 * and then reports a stop to the listener.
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

public class MyPaletteView extends View{
	Paint mThumbPaint;
	/**
	 * Fully saturated, full-brightness color for the current hue, recomputed by setHue and used to
	 * fill the thumb.
	 */
	int mThumbColor;
	float mThumbRadius;
	/**
	 * Hue as a fraction in 0..1; it also sets the thumb's position along the bar.
	 */
	float mValue;
	int mWidthCenter, mHeightCenter;
	int mWidth, mHeight;

	float mDP;

	
	LinearGradient mGradient;
	Paint mGradientPaint;
	int[] mColors;
	float[] mPositions;
	int mBarWidth;
	int mBarHeight;

	
	/**
	 * True while a drag is armed, from a DOWN that lands on the thumb until the next UP or CANCEL.
	 */
	boolean mInMove;
	
	public MyPaletteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		mDP = getContext().getResources().getDisplayMetrics().density;
		mInMove = false;
		// Starts at hue 0; notify is false, and no listener can be registered yet anyway.
		setHue(0, false);
		
		mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.TRANSPARENT);
        
		
        // Seven color stops whose first and last colors match, so the two ends of the bar show the
        // same hue just as hue 0 and 360 are the same.
        mColors = new int[] {
        		0xFFFF0000,
        		0xFFFFFF00,
        		0xFF00FF00,
        		0xFF00FFFF,
        		0xFF0000FF,
        		0xFFFF00FF,
        		0xFFFF0000,
        };
        
        // Stops are spaced evenly in sixths, so each one sits 60 degrees of hue after the previous
        // one, matching the value*360 mapping in setHue.
        mPositions = new float[] {
        		0f,
        		1f/6f,
        		2f/6f,
        		3f/6f,
        		4f/6f,
        		5f/6f,
        		6f/6f,
        };
        
        // The thumb is 20dp wide in radius; at density 2 that is 40px.
        mThumbRadius = 20f * mDP;
        mBarHeight = (int) (10 * mDP);
	}
	
	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh){
		mWidth = w;
		mHeight = h;
		
		mWidthCenter = mWidth/2;
		mHeightCenter = mHeight/2;
		
		// Leaves one thumb radius free at each end so the thumb is never clipped; a 300px view
		// with a 40px radius gives a 220px bar.
		mBarWidth = (int) (mWidth - mThumbRadius*2);

		
		// Spans exactly the drawn bar, from x = radius to radius + bar width; CLAMP repeats the
		// end colors outside that range.
		mGradient = new LinearGradient(mThumbRadius, 0, mBarWidth + mThumbRadius, mBarHeight, mColors, mPositions, Shader.TileMode.CLAMP);
        mGradientPaint = new Paint();
        mGradientPaint.setShader(mGradient);
                
	}
	
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        
        mThumbPaint.setColor(0xFFFF0000);
        // Small 5dp circles at both bar ends round off the rectangle drawn below.
        canvas.drawCircle(mThumbRadius, mHeightCenter, mDP*5, mThumbPaint);
        canvas.drawCircle(mWidth-mThumbRadius, mHeightCenter, mDP*5, mThumbPaint);
        
        canvas.drawRect(mThumbRadius, mHeightCenter - mDP*5, mThumbRadius + mBarWidth, mHeightCenter + mDP*5, mGradientPaint);

        // Translucent black, alpha 0x33 with zero RGB, drawn as the thumb's outer ring; the
        // colored disc 1dp smaller is painted over it.
        mThumbPaint.setColor(0x33<<24);
        canvas.drawCircle(mBarWidth*mValue + mThumbRadius, mHeight/2, mThumbRadius, mThumbPaint);
        mThumbPaint.setColor(mThumbColor);
        canvas.drawCircle(mBarWidth*mValue + mThumbRadius, mHeight/2, mThumbRadius - 1*mDP, mThumbPaint);
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	return dispatchTouchEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        
    	// Only the horizontal distance to the thumb center is checked, so a DOWN anywhere in the
    	// column within one thumb radius starts a drag.
    	if (
    			action == MotionEvent.ACTION_DOWN
    			&&
    			Math.abs(event.getX() - (mThumbRadius + mValue*mBarWidth)) <= mThumbRadius
    	   ){
			mInMove = true;
			// Stops a scrolling parent from taking over the gesture while the thumb is being
			// dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
    	
    	// Releases the parent and reports a stop on every UP or CANCEL, even when no drag was
    	// armed.
    	if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
    		getParent().requestDisallowInterceptTouchEvent(false);
    		
    		if (mListener != null)
    			mListener.onMyPaletteChangeStop();
    		mInMove = false;
		}
    	
    	if (mInMove == true) {
    		// This is the inverse of the thumb position mBarWidth*mValue + mThumbRadius. For
    		// example, a 220 bar with a 40 offset and x=150 gives 0.5.
    		float new_val = (event.getX()-mThumbRadius)/mBarWidth;
    		if (new_val < 0.0f)
    			new_val = 0.0f;
    		if (new_val > 1.0f)
    			new_val = 1.0f;
    		
    		// Skipping unchanged values keeps the listener from getting repeated change calls for
    		// the same hue.
    		if (new_val != mValue)
    			setHue(new_val, true);

        	invalidate();
    	}

    	// Every event is consumed so that this view receives the rest of the gesture.
    	return true;
    }
    
    
    //LISTENERS
    private OnMyPaletteChangeListener mListener = null;
	
    /**
     * Clamps value to 0..1 and maps it to hue degrees: 0.5 gives hue 180. The listener is called
     * only when notify is true, so code can set the hue without a feedback loop.
     */
    public void setHue(float value, boolean notify) {
    	if (value < 0)
    		value = 0;
    	if (value > 1)
    		value = 1;
    	mValue = value;
		this.mThumbColor = Color.HSVToColor(new float[]{mValue*360,1,1});
    	
		if (mListener != null && notify)
			mListener.onMyPaletteChange(mValue);
		
		invalidate();
    }

    public float getValue() {
		return mValue;
	}
    
    public void setOnMyPaletteChangeListener (OnMyPaletteChangeListener eventListener) {
		mListener = eventListener;
	}
    
}

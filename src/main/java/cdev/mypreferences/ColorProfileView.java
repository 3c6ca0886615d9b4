/*
 * Draws a swatch: a background color with a centered square in the cells color, both set from XML
 * attributes or from the setters. The profile id is stored and returned but plays no part in
 * drawing.
 */
package cdev.mypreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorProfileView extends View {

    private int mCellsColor = Color.WHITE;
    private int mBackgroundColor = Color.GRAY;
    private int mColorProfileId = 0;
    private Paint mBasePaint = null;
    private Paint mBackgroundPaint = null;

    public ColorProfileView(Context context) {
        super(context);
        init();
    }

    public ColorProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorProfileView, 0, 0);
        try {
            // The typed array is recycled in finally, so it is released even if reading an
            // attribute throws; any field not yet read then keeps its declared default.
            mCellsColor = ta.getColor(R.styleable.ColorProfileView_cellsColor, 0xFFFFFF);
            mBackgroundColor = ta.getColor(R.styleable.ColorProfileView_backgroundColor, 0x888888);
            mColorProfileId = ta.getInt(R.styleable.ColorProfileView_colorProfileId, 0);
        } catch (Exception e) {
        } finally {
            ta.recycle();
        }
        init();
    }

    private void init() {
        mBasePaint = new Paint();
        mBasePaint.setStyle(Paint.Style.FILL);
        mBasePaint.setColor(mCellsColor);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        // half of the inner square's side
        float r = Math.min(w, h) / 5;
        // In a 100 by 60 view, r is 12, so the square is 24 by 24 and centered at (50, 30). The
        // faint white wash is then covered by the background rect everywhere except the top row
        // and the right and bottom edges, each one pixel wide, which show as a lighter border.
        canvas.drawColor(mBackgroundColor);
        canvas.drawColor(0x10FFFFFF);
        canvas.drawRect(0, 1, w - 1, h - 1, mBackgroundPaint);
        canvas.drawRect(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r, mBasePaint);

    }

    // region public fields
    public void setCellsColor(int color) {
        mCellsColor = color;
        // The color field is stored even while the paint does not yet exist, so init() applies it
        // when it creates the paints.
        if (mBasePaint != null) {
            mBasePaint.setColor(mCellsColor);
        }
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Calling super as well keeps the view's own background and the painted rectangle the same
        // color.
        super.setBackgroundColor(color);
        mBackgroundColor = color;
        if (mBackgroundPaint != null) {
            mBackgroundPaint.setColor(mBackgroundColor);
        }
        invalidate();
    }

    public void setColorProfileId(int id){
        this.mColorProfileId=id;
    }

    public int getColorProfileId() {
        return mColorProfileId;
    }
    // endregion


}

/*
 * Draws a swatch of the current color as a filled circle inside a ring of the primary theme color.
 * setColor updates the inner paint and redraws, and the size comes from onSizeChanged.
 */
package cdev.mypreferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyColorCircleView extends View {
    int g_w;
    int g_h;

    int mColor;
    Paint mCirclePaint;
    Paint mBackgroundPaint;

    /**
     * Pixels per density-independent unit, used to make the ring 2 dp wide.
     */
    float mDP;

    public MyColorCircleView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    private void init() {
        mColor = Color.WHITE;
        mCirclePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        mCirclePaint.setStyle( Paint.Style.FILL );
        mCirclePaint.setColor(mColor);

        mBackgroundPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        mBackgroundPaint.setStyle( Paint.Style.FILL );
        mBackgroundPaint.setColor(getContext().getResources().getColor(R.color.colorPrimary));

        mDP = getContext().getResources().getDisplayMetrics().density;
    }

    public void setColor( int color ) {
        mColor = color;
        mCirclePaint.setColor(mColor);
        invalidate();
    }

    @Override
    public void onDraw( Canvas canvas ) {
        super.onDraw( canvas );

        // Before onSizeChanged runs, both sizes are 0 and nothing visible is drawn. A 100 by 80
        // view at density 2 gives an outer radius of 40 and an inner radius of 36.
        canvas.drawCircle( g_w/2, g_h/2, Math.min( g_w, g_h )/2, mBackgroundPaint );

        canvas.drawCircle( g_w/2, g_h/2, Math.min( g_w, g_h )/2 - 2.0f*mDP, mCirclePaint );
    }

    @Override
    public void onSizeChanged( int w, int h, int oldw, int oldh ) {
        g_h = h;
        g_w = w;
    }
}

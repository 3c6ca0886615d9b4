/*
 * Fills its bounds with the app's primary color and covers them with faint white 45-degree
 * stripes, 1 dp thick and spaced 20 dp apart.
 */
package cdev.mypreferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ColorPreviewBackground extends Drawable {
    Context mContext;
    int mColorPrimary, mColorPrimaryDark;
    Paint mPrimaryPaint, mLinesPaint;
    float mDP;
    public ColorPreviewBackground(Context context) {
        mContext = context;
        mDP = mContext.getResources().getDisplayMetrics().density;
        mColorPrimary = context.getResources().getColor(R.color.colorPrimary);
        mColorPrimaryDark = context.getResources().getColor(R.color.colorPrimaryDark);
        //
        mPrimaryPaint = new Paint();
        mPrimaryPaint.setAntiAlias(true);
        mPrimaryPaint.setStyle(Paint.Style.FILL);
        mPrimaryPaint.setColor(mColorPrimary);
        //
        mLinesPaint = new Paint();
        mLinesPaint.setAntiAlias(true);
        mLinesPaint.setStyle(Paint.Style.FILL);
        mLinesPaint.setStrokeWidth(1.0f * mDP);
        mLinesPaint.setColor(0x22FFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPaint(mPrimaryPaint);
        // draw lines repeatly
        int cw = canvas.getWidth();
        int ch = canvas.getHeight();
        int dis = 20;
        int limit = cw * 2;
        int cdis = ch + 10;
        // Each stripe runs from (i − ch − 10, ch + 10) to (i + 10, −10), moving equally in x and
        // y, so it crosses the full height and ends just beyond both edges. i advances in steps of
        // 20 × density, for example 40 px at density 2.
        for (float i = -ch * 2; i < limit; i += dis * mDP) {
            canvas.drawLine(i - ch - 10 + (1 * mDP), cdis + (1 * mDP), i + 10 + (1 * mDP), -10 + (1 * mDP), mLinesPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}

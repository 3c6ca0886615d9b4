/*
 * Draws a preview of a color profile. It shows a background color, a centered square in a second
 * color and, in three-color mode, a rectangle reaching the bottom-right corner in a third color.
 * Colors come from XML attributes or from setColors, and setColorsCount picks the layout. With the
 * default count of 0 nothing is drawn. The profile id is only stored and handed back to callers.
 */
package cdev.mypreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;

public class ColorsProfileView extends View {

    private int colorsProfileId = 0;

    private int[] colors = new int[10];
    private int colorsCount = 0;

    private Paint basePaint = null;

    private Paint backgroundPaint = null;

    public ColorsProfileView( Context context ) {
        super( context );

        init();
    }

    public ColorsProfileView( Context context, AttributeSet attrs ) {
        super(context, attrs);

        // Only color0 to color2 and the profile id are read, and any failure is ignored. Recycle
        // in finally releases the TypedArray either way.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ColorsProfileView, 0, 0 );

        try {
            colors[0] = a.getColor(R.styleable.ColorsProfileView_color0, 0);
            colors[1] = a.getColor(R.styleable.ColorsProfileView_color1, 0);
            colors[2] = a.getColor(R.styleable.ColorsProfileView_color2, 0);
            colorsProfileId = a.getInt(R.styleable.ColorsProfileView_colorProfileId, 0 );
        } catch( Exception e ) {

        } finally {
            a.recycle();
        }

        // Runs after the attribute reads so the paints start with colors[0] and colors[1].
        init();
    }

    private void init() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle( Paint.Style.FILL );
        backgroundPaint.setColor(colors[0]);

        basePaint = new Paint();
        basePaint.setStyle( Paint.Style.FILL );
        basePaint.setColor(colors[1]);
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );

        float w = canvas.getWidth();
        float h = canvas.getHeight();
        // The square's half-side is a fifth of the shorter side. On a 500 by 300 canvas s is 60,
        // so the square spans 190,90 to 310,210.
        float s = Math.min(w, h)/5.0f;

        if( colorsCount == 2 ) {
            drawBackground( canvas, colors[0] );
            basePaint.setColor(colors[1]);
            canvas.drawRect( w / 2 - s, h/ 2 - s, w / 2 + s, h / 2 + s, basePaint );
        }

        if( colorsCount == 3 ) {
            drawBackground( canvas, colors[0] );
            basePaint.setColor(colors[2]);
            // Drawn before the center square, which covers its top-left corner.
            canvas.drawRect( w / 2 + s, h/ 2 + s, w, h, basePaint );
            basePaint.setColor(colors[1]);
            canvas.drawRect( w / 2 - s, h/ 2 - s, w / 2 + s, h / 2 + s, basePaint );
        }
    }

    private void drawBackground( Canvas canvas, int color ) {
        backgroundPaint.setColor(color);
        canvas.drawColor(color);
        // faint white overlay so the one-pixel border stands out
        canvas.drawColor(0x10FFFFFF);
        // The left edge of this rectangle is at 0, so only the top, right and bottom lightened
        // strips stay visible.
        canvas.drawRect(0, 1, canvas.getWidth()-1, canvas.getHeight()-1, backgroundPaint);
    }

    public void setColorsCount( int count ) {
        colorsCount = count;
    }

    public void setColors( int[] colors ) {
        // The caller's array is kept and modified in place, so its entries become fully opaque
        // too. It needs at least two entries, and three when the count is 3.
        this.colors = colors;

        for( int i=0; i<colors.length; i++ ) {
            this.colors[i] = ColorUtils.setAlphaComponent( colors[i], 255 );
        }

        backgroundPaint.setColor(colors[0]);
        basePaint.setColor(colors[1]);

        invalidate();
    }

    public void setColorProfileId( int id ) { this.colorsProfileId = id; }

    public int getColorProfileId() { return this.colorsProfileId; }
}

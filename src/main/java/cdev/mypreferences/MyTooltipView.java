/*
 * Builds a padded TextView with a rounded GradientDrawable background. Chained setters, each
 * returning this, set the text, colours, position and auto-hide. show() adds the view to the
 * activity's decor view, with margins computed from the anchor's location in the window. Only the
 * values held when show() runs decide placement and hiding, and with auto-hide a delayed post
 * removes the view from the same decor.
 */
package cdev.mypreferences;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text bubble laid over the activity's window beside an anchor view. Built with on(), set up by
 * the chained calls and put on screen by show().
 */
public class MyTooltipView extends TextView {
    public enum Position { LEFT }

    private final Activity mActivity;
    private final View mAnchor;
    /**
     * With the default of false, show() leaves the bubble on screen until something else removes
     * it.
     */
    private boolean mAutoHide = false;
    private int mHideDelay = 0;
    private Position mPosition = Position.LEFT;
    private final GradientDrawable mBackground = new GradientDrawable();

    private MyTooltipView( Activity activity, View anchor ) {
        super( activity );
        mActivity = activity;
        mAnchor = anchor;
        // Radius and padding are given in dp and scaled by the display density; at density 2 the
        // radius is 8 px and the horizontal padding 16 px.
        float dp = activity.getResources().getDisplayMetrics().density;
        mBackground.setCornerRadius( 4 * dp );
        setBackground( mBackground );
        setPadding( (int)(8*dp), (int)(4*dp), (int)(8*dp), (int)(4*dp) );
    }

    public static MyTooltipView on( Activity activity, View anchor ) {
        return new MyTooltipView( activity, anchor );
    }

    public MyTooltipView autoHide( boolean autoHide, int delayMillis ) {
        mAutoHide = autoHide;
        mHideDelay = delayMillis;
        return this;
    }

    public MyTooltipView position( Position position ) {
        mPosition = position;
        return this;
    }

    public MyTooltipView text( String text ) {
        setText( text );
        return this;
    }

    public MyTooltipView textColor( int color ) {
        setTextColor( color );
        return this;
    }

    public MyTooltipView color( int color ) {
        mBackground.setColor( color );
        return this;
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // UNSPECIFIED specs give the bubble its natural size before layout, which the margins
        // below need from getMeasuredWidth and getMeasuredHeight.
        measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );

        int[] anchor = new int[2];
        mAnchor.getLocationInWindow( anchor );
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT );
        // LEFT: the bubble ends where the anchor begins and is centred on it vertically.
        if( mPosition == Position.LEFT ) {
            // Clamped at 0 so a bubble wider than the space left of the anchor starts at the
            // window edge. For example, an anchor at x 100 with a 150 px bubble gives 0, and the
            // bubble then overlaps the anchor.
            lp.leftMargin = Math.max( 0, anchor[0] - getMeasuredWidth() );
            // Anchor top 400, anchor height 60 and bubble height 40 give 400 + (60 - 40) / 2 =
            // 410.
            lp.topMargin = anchor[1] + ( mAnchor.getHeight() - getMeasuredHeight() ) / 2;
        }
        // TOP | LEFT gravity makes the margins offsets from the decor's top-left corner, the same
        // origin getLocationInWindow uses.
        decor.addView( this, lp );

        if( mAutoHide ) {
            // Posted through this view, so the removal runs on the main thread after mHideDelay
            // milliseconds.
            postDelayed( new Runnable() {
                @Override
                public void run() {
                    decor.removeView( MyTooltipView.this );
                }
            }, mHideDelay );
        }
    }
}

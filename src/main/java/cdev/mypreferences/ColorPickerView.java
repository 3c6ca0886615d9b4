/*
 * Draws an HSV color picker: a hue ring with a draggable dot and, inside it, a square where
 * horizontal position sets saturation and vertical position sets value. onSizeChanged calls init()
 * to derive all geometry and paints from the view size, and drawing and touch tests rely on those
 * values. Touch drags and setColor both update hue, saturation and value, then colorChanged()
 * rebuilds the packed color and notifies the registered listeners in registration order.
 */
package cdev.mypreferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    public static final String TAG = "ColorPickerView";

    List<OnColorPickerChangeListener> listeners = new ArrayList<OnColorPickerChangeListener>();

    public interface OnColorPickerChangeListener {
        void onColorPickerViewChange(int color);
    }

    int w, h;
    float cx, cy;

    float dp;
    boolean ready = false;

    float ringCX;
    float ringCY;
    float ringR;
    float ringThick;
    SweepGradient ringGradient;
    /**
     * Seven stops, with red repeated at both ends, close the sweep so the ring runs red, yellow,
     * green, cyan, blue, magenta and back to red with no seam.
     */
    final static int[] colors = new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    final static float step = 1f / 6;
    final static float[] positions = new float[]{0, step,  step * 2, step * 3,  step * 4, step * 5,  1f};
    Paint ringPaint;

    float dotR;
    Paint dotPaint;

    /**
     * dotAngle is in screen degrees, with 0 pointing right and angles growing clockwise because y
     * grows downward; it equals hue minus 90 modulo 360, so hue 0 sits at the top.
     */
    float dotX, dotY, dotAngle = -90;

    float side;
    float squareTop, squareLeft, squareBottom, squareRight;

    float hue = 0, saturation = 1, value = 1;
    int color = 0xFF0000;

    // drag state
    boolean inSVMove = false;
    boolean inHueMove = false;


    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.w = width;
        this.h = height;
        cx = this.w / 2f;
        cy = this.h / 2f;
        init();
    }

    private void init() {
        dp = getContext().getResources().getDisplayMetrics().density;

        // ring
        ringCX = cx;
        ringCY = cy;
        ringThick = dp * 10;
        dotR = dp * 20;
        ringR = Math.min(w, h) / 2f - dotR;

        // dot position
        calculateDotPosition();

        // square 里面个圆环的距离就够
        // 小点半径也要距离
        // 圆环一半要空出去
        // 斜边是ringR - dotR - ringThick / 2f
        // 需要根号2
        side = (float) ((ringR - dotR - ringThick / 2f) * 2f / Math.sqrt(2));
        // With a 400 by 400 px view at density 1, dotR is 20, ringR is 180 and ringThick is 10, so
        // the diagonal is 2 × (180 − 20 − 5) = 310 and side is about 219. The square's corners
        // then lie 155 from the center, inside the dot's nearest reach of 160, so a touch-down
        // never starts both drags.
        squareLeft = ringCX - (side / 2f);
        squareRight = ringCX + (side / 2f);
        squareTop = ringCY - (side / 2f);
        squareBottom = ringCY + (side / 2f);

        // gradient
        ringGradient = new SweepGradient(cx, cy, colors, positions);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringThick);
        ringPaint.setShader(ringGradient);

        // dot
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        ready = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Height is raised to at least the width, so a wide slot still gets a square or taller
        // area for the ring.
        height = height < width ? width : height;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw start - hue: "+hue);

        // save then rotate canvas
        canvas.save();
        // SweepGradient starts red on the positive x axis; rotating by −90 degrees about the ring
        // center moves red to the top, matching the dot for hue 0. restore() follows the ring so
        // the dot and square use unrotated coordinates.
        canvas.rotate(-90, ringCX, ringCY);

        // hue ring
        canvas.drawCircle(ringCX, ringCY, ringR, ringPaint);

        // hue point
        // shadow
        canvas.restore();
        dotPaint.setColor(0x33000000);
        canvas.drawCircle(dotX, dotY, dotR, dotPaint);
        dotPaint.setColor(getColorFromHue(hue));
        dotPaint.setAlpha(0xff);
        canvas.drawCircle(dotX, dotY, dotR - dp, dotPaint);

        // square base color
        dotPaint.setColor(getColorFromHue(hue));
        // The square starts as the pure hue. A white-to-transparent horizontal layer and then a
        // transparent-to-black vertical layer turn it into the saturation and value plane, with
        // saturation 0 on the left and value 0 at the bottom. Each gradient runs one pixel past
        // the square so the edges reach their end colors.
        canvas.drawRect(squareLeft, squareTop, squareRight, squareBottom, dotPaint);

        // gradient
        Shader s = new LinearGradient(squareLeft - 1, 0, squareRight + 1, 0, 0xffffffff, 0xffffff, Shader.TileMode.REPEAT);
        Paint p = new Paint();
        p.setShader(s);
        p.setDither(true);
        canvas.drawRect(squareLeft, squareTop, squareRight, squareBottom, p);
        s = new LinearGradient(0, squareTop - 1, 0, squareBottom + 1, 0x00000000, 0xff000000, Shader.TileMode.REPEAT);
        p.setShader(s);
        p.setDither(true);
        canvas.drawRect(squareLeft, squareTop, squareRight, squareBottom, p);

        // value/saturation point
        // shadow
        dotPaint.setColor(0x66000000);
        // The marker sits saturation × side from the left and (1 − value) × side from the top, the
        // inverse of the touch mapping. It is layered as a dark ring, the color, a white tint and
        // a smaller color disc.
        canvas.drawCircle(squareLeft + saturation * side, squareTop + (1 - value) * side, dp * 10, dotPaint);
        dotPaint.setColor(color);
        dotPaint.setAlpha(0xff);
        canvas.drawCircle(squareLeft + saturation * side, squareTop + (1 - value) * side, dp * 10 - dp, dotPaint);
        dotPaint.setColor(0x66ffffff);
        canvas.drawCircle(squareLeft + saturation * side, squareTop + (1 - value) * side, dp * 10 - dp, dotPaint);
        dotPaint.setColor(color);
        dotPaint.setAlpha(0xff);
        canvas.drawCircle(squareLeft + saturation * side, squareTop + (1 - value) * side, dp * 10 - dp * 2, dotPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touch handling lives in dispatchTouchEvent, which always returns true, so the view keeps
        // every event of a gesture.
        return dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // A drag mode is chosen only on ACTION_DOWN and lasts until UP or CANCEL, so moving out of
        // the square or off the dot keeps adjusting the same value; positions outside the square
        // are clamped to its edges.
        int action = e.getAction();
        float x = e.getX();
        float y = e.getY();
        // press in square -> sv move
        if (action == MotionEvent.ACTION_DOWN && (x > squareLeft && x < squareRight && y > squareTop && y < squareBottom)) {
            inSVMove = true;
            // ask parent views not to catch up
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        // press in dot -> hue move
        if (action == MotionEvent.ACTION_DOWN && (distance(x, y, dotX, dotY) < dotR)) {
            inHueMove = true;
            // ask parent views not to catch up
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        // action release
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            inSVMove = false;
            inHueMove = false;
            this.getParent().requestDisallowInterceptTouchEvent(false);
        }

        if (inSVMove) {
            saturation = MyPreferencesHelper.map(x, squareLeft, squareRight, 0, 1);
            saturation = MyPreferencesHelper.constrain(saturation, 0, 1);
            value = MyPreferencesHelper.map(y, squareTop, squareBottom, 1, 0);
            value = MyPreferencesHelper.constrain(value, 0, 1);
            colorChanged();
        }

        if (inHueMove) {
            // atan2 gives the touch angle around the ring center, and adding 90 turns it into hue.
            // For example, a touch up and to the left gives −135 degrees, which is hue −45, raised
            // to 315.
            dotAngle = (float) Math.toDegrees((float) Math.atan2(y - ringCY, x - ringCX));
            hue = dotAngle + 90;
            if (hue < 0) {
                hue += 360;
            }
            calculateDotPosition();

            colorChanged();
        }

        invalidate();
        return true;
    }


    public int getColor() {
        return color;
    }


    public void setColor(int c) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        dotAngle = hsv[0] - 90;
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];

        calculateDotPosition();
        colorChanged();
        invalidate();
        Log.d(TAG, "setColor hue: "+hue+", dotAngle: "+dotAngle);


    }

    private void calculateDotPosition() {
        dotX = (float) (ringCX + Math.cos(Math.toRadians(dotAngle)) * ringR);
        dotY = (float) (ringCY + Math.sin(Math.toRadians(dotAngle)) * ringR);
    }
    private void colorChanged() {
        float[] hsv = new float[3];
        hsv[0] = hue;
        hsv[1] = saturation;
        hsv[2] = value;
        color = Color.HSVToColor(hsv);
        // listeners
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onColorPickerViewChange(color);
        }
    }

    private float distance(float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        return (float) (Math.sqrt(dx * dx + dy * dy));
    }

    private int getColorFromHue(float h) {
        float[] hsv = new float[3];
        hsv[0] = h;
        hsv[1] = 1;
        hsv[2] = 1;
        return Color.HSVToColor(hsv);
    }

    public void registerOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        listeners.add(listener);
    }
    public void deleteOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        listeners.remove(listener);
    }

}

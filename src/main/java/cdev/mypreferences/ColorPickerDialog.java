/*
 * Shows a ColorPickerView in a title-less dialog, starting at the color given to the constructor.
 * The dialog listens to the picker and paints the preview layout with each color it reports. Done
 * converts the picker's hue, saturation and value to a color, passes it to done() and dismisses;
 * Cancel only dismisses.
 */
package cdev.mypreferences;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog implements View.OnClickListener, ColorPickerView.OnColorPickerChangeListener {

    ColorPickerView picker;
    Context cx;

    int color = 0xffffff;

    public ColorPickerDialog(Context context, int initColor) {
        super(context);
        this.cx = context;
        this.color = initColor;
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color_picker);
        int orientation =
                this.cx.getResources().getConfiguration().orientation;
        // In portrait the dialog spans the full width.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView ca = (TextView) findViewById(R.id.cancel);
        ca.setOnClickListener(this);
        TextView done = (TextView) findViewById(R.id.done);
        done.setOnClickListener(this);

        picker = (ColorPickerView) findViewById(R.id.picker);
        picker.registerOnColorPickerChangeListener(this);
        // The listener is registered before setColor so that the preview shows the initial color
        // at once.
        picker.setColor(color);

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.cancel) {
            dismiss();
        }
        if (i == R.id.done) {
            done(Color.HSVToColor(new float[]{picker.hue, picker.saturation, picker.value}));
            dismiss();
        }
    }

    /**
     * Receives the picked color just before dismiss; its body is empty, so the color reaches other
     * code only through a subclass that overrides it.
     */
    public void done(int color) {

    }

    @Override
    public void onColorPickerViewChange(int color) {
        LinearLayout preview = (LinearLayout) findViewById(R.id.preview);
        preview.setBackgroundColor(color);
    }
}

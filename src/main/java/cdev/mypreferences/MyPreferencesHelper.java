/*
 * Static helpers used across the preference views: random numbers, parsing of an
 * underscore-separated HSV color string, a custom-layout toast, and small float math for clamping
 * and linear mapping. All methods are static and share one Random instance.
 */
package cdev.mypreferences;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MyPreferencesHelper {

	// RANDOM
	static final Random random = new Random();

	public static float r() {
		return random.nextFloat();
	}

	public static float r(float max) {
		return random.nextFloat() * max;
	}

	public static double r(double max) {
		return random.nextDouble() * max;
	}

	public static int r(int max) {
		return random.nextInt(max);
	}

	/**
	 * Returns a value from min inclusive up to max exclusive: r(3, 7) gives 3 to 6. Random.nextInt
	 * throws IllegalArgumentException when max is not greater than min.
	 */
	public static int r(int min, int max) {
		return min + random.nextInt(max - min);
	}

	/**
	 * Float range built on r(float): min plus a random fraction of the width, from min up to but
	 * not including max.
	 */
	public static float r(float min, float max) {
		return min + r( max - min);
	}
	
	public static double r(double min, double max) {
		return min + r(max - min);
	}

	// COLOR
	public static int decodeColor(String color) {
		float[] hsv = new float[3];

		// Expects "h_s_v", where h is a fraction of the hue circle scaled here to degrees:
		// "0.5_1_1" becomes hue 180, full saturation and value. A missing part or a number that
		// will not parse makes the method return black, and any parts after the third are ignored.
		String[] parts = color.split("_");
		try {
			hsv[0] = Float.parseFloat(parts[0])*360;
			hsv[1] = Float.parseFloat(parts[1]);
			hsv[2] = Float.parseFloat(parts[2]);
			
			return Color.HSVToColor(hsv);
		} catch (Exception ex) {
			return Color.BLACK;
		}
	}
	
	/**
	 * Runs the same parse as decodeColor and returns true exactly when decodeColor would not fall
	 * back to black on an error.
	 */
	public static boolean isStringColorValid(String color) {
		try {
			float[] hsv = new float[3];

			String[] parts = color.split("_");
			hsv[0] = Float.parseFloat(parts[0])*360;
			hsv[1] = Float.parseFloat(parts[1]);
			hsv[2] = Float.parseFloat(parts[2]);
			
			Color.HSVToColor(hsv);
			
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	//TOAST
	public static void toast(Context context, String message, String more_text) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a root because the layout becomes the toast's own view.
        View layout = inflater.inflate(R.layout.toast, null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        
        TextView more = (TextView) layout.findViewById(R.id.more);
        more.setText(more_text);
        // An empty second line is removed from its parent rather than left as an empty view.
        if (more_text.equals(""))
        	((ViewManager)more.getParent()).removeView(more);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
	}

	public static void toast(Context context, String message) {
		toast(context, message, "");
	}
	
	// MATH
    public static float constrain(final float value, final float min, final float max)
    {
        // Returns min below the range, max above it, and the value unchanged otherwise.
        if(value < min)
            return min;
        else if(value > max)
            return max;

        return value;
    }
    
	/**
	 * Linear remap from one range to another: map(5, 0, 10, 0, 100) gives 50. When istart equals
	 * istop the float division gives infinity or NaN.
	 */
	public static float map(float value, float istart, float istop, float ostart, float ostop) 
	{
	    return (value - istart) / (istop - istart) * (ostop - ostart) + ostart;
	}
	
	
	
}

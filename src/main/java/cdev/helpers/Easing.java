package cdev.helpers;

import cdev.mypreferences.MyPreferencesHelper;

/**
 * Remapping helpers for the animation.
 */
public class Easing {
	/**
	 * The linear remap of MyPreferencesHelper.map, without clamping.
	 */
	public static float map(float value, float istart, float istop, float ostart, float ostop) {
		return MyPreferencesHelper.map(value, istart, istop, ostart, ostop);
	}
}

package cdev.helpers;

/**
 * Remapping helpers for the animation.
 */
public class Easing {
	/**
	 * Linear remap without clamping, so map(5, 0, 10, 0, 100) = 50. Equal istart and istop divide
	 * by zero.
	 */
	public static float map(float value, float istart, float istop, float ostart, float ostop) {
		return (value - istart) / (istop - istart) * (ostop - ostart) + ostart;
	}
}

/*
 * Static helpers for random numbers in a range, a plain mutable vector with a 2D distance, and
 * linear range mapping.
 */
package cdev.lines;

import java.util.Random;

@SuppressWarnings("WeakerAccess")
public class Helper {
	static final Random random = new Random();

	public static float r(float menor) {
		return(random.nextFloat() * menor);
	}

	public static int r(int menor) {
		return(random.nextInt(menor));
	}

	/**
	 * The upper bound is excluded, so r(5, 10) returns 5 to 9; maior must exceed menor or nextInt
	 * throws.
	 */
	public static int r(int menor, int maior) {
		return(menor + (random.nextInt(maior - menor)));
	}

	public static float r(float menor,float maior) {
		return(menor+(r(maior - menor)));
	}

	public static class Vector {
		public float x,y,z;
		public Vector() {
			x=0;
			y=0;
			z=0;
		}
		public Vector(float x, float y) {
			this.x = x;
			this.y = y;
			z = 0;
		}
		public Vector(double x, double y) {
			this.x = (float)x;
			this.y = (float)y;
			z = 0;
		}
	}

	public static float vectorDistance(Vector a, Vector b) {
		return((float) Math.sqrt((a.y - b.y) * (a.y - b.y) + (a.x - b.x) * (a.x - b.x)));// via pitagoras
	}

	/**
	 * Linear remap: map(5, 0, 10, 0, 100) = 5 / 10 * 100 + 0 = 50; equal in_min and in_max divide
	 * by zero.
	 */
	public static float map(float x, float in_min, float in_max, float out_min, float out_max) {
		return (x - in_min) / (in_max - in_min) * (out_max - out_min) + out_min;
	}
}

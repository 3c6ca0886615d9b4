package cdev.helpers;

import java.util.Random;

/**
 * Two-dimensional simplex noise. The seed shuffles the permutation table, so one seed always gives
 * the same field; values are continuous and lie in [-1, 1].
 */
public class SimplexNoise {
	private static final double F2 = 0.5 * (Math.sqrt(3) - 1);
	private static final double G2 = (3 - Math.sqrt(3)) / 6;
	private static final int[][] GRADIENTS = {
			{1, 1}, {-1, 1}, {1, -1}, {-1, -1},
			{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

	private final int[] perm = new int[512];

	public SimplexNoise(long seed) {
		int[] p = new int[256];
		for (int i = 0; i < 256; i++) {
			p[i] = i;
		}
		Random random = new Random(seed);
		for (int i = 255; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = p[i];
			p[i] = p[j];
			p[j] = t;
		}
		for (int i = 0; i < 512; i++) {
			perm[i] = p[i & 255];
		}
	}

	public double noise(double x, double y) {
		// Skew the input to find the simplex cell, then unskew back to the cell's origin.
		double s = (x + y) * F2;
		int i = (int) Math.floor(x + s);
		int j = (int) Math.floor(y + s);
		double t = (i + j) * G2;
		double x0 = x - (i - t);
		double y0 = y - (j - t);
		// The lower or upper triangle of the cell decides the middle corner.
		int i1 = x0 > y0 ? 1 : 0;
		int j1 = 1 - i1;
		double x1 = x0 - i1 + G2;
		double y1 = y0 - j1 + G2;
		double x2 = x0 - 1 + 2 * G2;
		double y2 = y0 - 1 + 2 * G2;
		int ii = i & 255;
		int jj = j & 255;
		double n = corner(perm[ii + perm[jj]], x0, y0)
				+ corner(perm[ii + i1 + perm[jj + j1]], x1, y1)
				+ corner(perm[ii + 1 + perm[jj + 1]], x2, y2);
		// 70 scales the sum of the three corner contributions to [-1, 1].
		return Math.max(-1, Math.min(1, 70 * n));
	}

	private static double corner(int hash, double x, double y) {
		double t = 0.5 - x * x - y * y;
		if (t < 0) {
			return 0;
		}
		int[] g = GRADIENTS[hash & 7];
		t *= t;
		return t * t * (g[0] * x + g[1] * y);
	}
}

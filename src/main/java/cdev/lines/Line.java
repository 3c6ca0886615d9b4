/*
 * Animates one wandering line. The head follows simplex noise sampled at slowly advancing offsets,
 * and each later point is dragged to stay within one segment length of the point before it. The
 * static w, h and sf must be set before any Line is built, because construction reads them; update
 * then runs once per frame.
 */
package cdev.lines;

import cdev.helpers.Easing;
import cdev.helpers.SimplexNoise;
import cdev.mypreferences.MyPreferencesHelper;

@SuppressWarnings("UnusedReturnValue,WeakerAccess")
public class Line {
	public static int lineLength = 5, lineSpeed = 10;
	public static float w = 0, h = 0, sf = 0;
	public static boolean touched = false;
	public static float touchStart = 0, touchEnd = 0, touchX = 0, touchY = 0;

	public Point[] points; // pontos
	public int segments; // tamanho

	/**
	 * Read once per instance at construction, so sf must be set first.
	 */
	public float segmentLength = sf * 2;
	public float seed;

	public float shiftX, shiftY;
	public float posX, posY, posLocal;
	public float shift, shiftLocal;

	public long lastFrameTime;
	public float deltaTime;
	public static SimplexNoise noise = new SimplexNoise(0);

	public boolean extraColor = MyPreferencesHelper.r(100) < 20;
	public int extraColorFactor = MyPreferencesHelper.r(0, 100),
			randomThick = 5,
			randomInnerThick = 4,
			thick = MyPreferencesHelper.r(1, 4);

	public float x, y;

	public Line() {
		seed = MyPreferencesHelper.r(1000);
		shift = Easing.map(MyPreferencesHelper.r(), 0, 1, lineSpeed * 0.00005f, lineSpeed * 0.0003f);
		shiftLocal = shift;
		segments = MyPreferencesHelper.r(5, lineLength * 5 + 1);
		init();
	}

	public void init() {
		// With w=1080, h=1920 and shift 0.001, shiftX stays 0.001 and shiftY becomes 0.001 / 1.778
		// ≈ 0.0005625; a zero w or h divides by zero.
		if(h > w) {
			shiftX = shift;
			shiftY = shift / (h / w);
		} else {
			shiftX = shift / (w / h);
			shiftY = shift;
		}
		posLocal = posX = posY = 0;
		getCurrentXY();
		points = new Point[segments];
		for(int i = 0; i < segments; i++) {
			points[i] = new Point(x, y);
		}
		lastFrameTime = System.currentTimeMillis();
		// All points start on the head, so five large jumps spread the tail out before the first
		// frame.
		for(int i = 0; i < 5; i++) {
			posLocal += shiftLocal * 500;
			posX += shiftX * 300;
			posY += shiftY * 300;
			update();
		}
	}

	public void update() {
		deltaTime = (float) (System.currentTimeMillis() - lastFrameTime);
		lastFrameTime = System.currentTimeMillis();

		posLocal += shiftLocal;
		posX += shiftX;
		posY += shiftY;
		getCurrentXY();

		points[0].x = x;
		points[0].y = y;

		// Runs head to tail, so each point is pulled toward its predecessor's already-moved
		// position.
		for(int i = 0; i < segments - 1; i++) {
			dragSegment(i + 1, points[i].x, points[i].y);
		}
	}

	protected void getCurrentXY() {
		// Second coordinates 0 and 9999 give x and y separate noise tracks.
		x = (float) noise.noise(seed + posX / 10, 0);
		y = (float) noise.noise(seed + posY / 10, 9999);
		x = Easing.map(x, -1, 1, -sf * 20, w + sf * 20);
		y = Easing.map(y, -1, 1, -sf * 20, h + sf * 20);
		// posLocal is not divided by 10, so this jitter of up to 20 sf per axis moves faster than
		// the base path.
		x += Easing.map((float) noise.noise(seed + posLocal, 99), -1, 1, -sf * 20, sf * 20);
		y += Easing.map((float) noise.noise(seed + posLocal, 999999), -1, 1, -sf * 20, sf * 20);
	}

	public void dragSegment(int i, float xin, float yin) {
		float dx = xin - points[i].x, dy = yin - points[i].y;
		float dist = pointsDistance(xin, yin, points[i].x, points[i].y);
        // Closer points stay put. For example, with the predecessor at (10,0), the point at (0,0)
        // and segmentLength 4, the angle is 0 and the point moves to (6,0).
        if(dist>=segmentLength) {
            float angle = (float) Math.atan2(dy, dx);
            points[i].x = xin - (float) Math.cos(angle) * segmentLength;
            points[i].y = yin - (float) Math.sin(angle) * segmentLength;
        }
	}

	public float pointsDistance(float x1, float y1, float x2, float y2) {
		float xs = x1 - x2, ys = y1 - y2;
		return((float) Math.sqrt((xs * xs) + (ys * ys)));
	}

	public class Point {
		public float x = 0, y = 0;
		public Point() {}
		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}

/*
 * Tests MyEngine's line drawing on a 1000×1000 bitmap. Each test starts from one straight
 * horizontal line, changes a setting, draws and samples pixels to check colours and stroke edges.
 * Other tests cover the random-thickness bounds, the shape helpers, Line.dragSegment, and
 * SimplexNoise's repeatability, range and continuity. The settings are static fields of MyEngine,
 * so the @Before method rewrites the ones it sets before every test, and earlier changes to those
 * do not carry over.
 */
package cdev.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cdev.helpers.SimplexNoise;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyEngineTest {
	/**
	 * Three opaque colours that differ from each other, so a sampled pixel shows which paint
	 * reached it.
	 */
	static final int BACKGROUND = 0xFF202020, LINES = 0xFFFFFFFF, EXTRA = 0xFF00FF00;
	// 1000 x 1000 gives sf = 10: a thickness of 10 is 100 px, so the outer stroke reaches 50 px from the line.
	Bitmap frame = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
	MyEngine engine;

	@Before
	public void oneStraightLine() {
		MyEngine.backgroundColor = BACKGROUND;
		MyEngine.linesColor = LINES;
		MyEngine.extraColor = EXTRA;
		MyEngine.linesThick = 10;
		MyEngine.linesInnerThick = 5;
		MyEngine.extraColorRatio = 0;
		MyEngine.tail = false;
		MyEngine.shadow = MyEngine.transparency = MyEngine.lockInnerThick = false;
		MyEngine.randomThick = MyEngine.randomInnerThick = false;
		MyEngine.showThinLines = false;
		// Setting linesCount to 1 keeps the checks to the single line built below.
		engine = new MyEngine(1000, 1000);
		engine.linesCount = 1;
		Line line = engine.lines[0];
		// Nine points 75 px apart make eight segments spanning 600 px. extraColorFactor 50 is
		// compared against extraColorRatio in the inner-stroke test.
		line.segments = 9;
		line.points = new Line.Point[9];
		line.extraColorFactor = 50;
		// A horizontal line at y = 500 from x = 200 to 800, head first.
		for (int i = 0; i < 9; i++) line.points[i] = line.new Point(200 + 75 * i, 500);
		// draw() then paints straight into frame, which the helper below samples.
		engine.setCanvas(new Canvas(frame));
	}

	/**
	 * Draws one frame and returns one pixel; later asserts in the same test read frame directly to
	 * sample that same frame again.
	 */
	int draw(int x, int y) {
		engine.draw();
		return frame.getPixel(x, y);
	}

	@Test
	public void innerStrokeColorFollowsExtraRatio() {
		// With ratio 0 the inner stroke shows the background colour. The outer stroke reaches 50
		// px from the line, so y 540 is LINES and y 560 is beyond it.
		assertEquals(BACKGROUND, draw(300, 500));
		assertEquals(LINES, frame.getPixel(300, 540));
		assertEquals(BACKGROUND, frame.getPixel(300, 560));
		// A ratio of 51 is above the line's factor of 50, and the inner stroke turns EXTRA.
		MyEngine.extraColorRatio = 51;
		assertEquals(EXTRA, draw(300, 500));
	}

	@Test
	public void tailLeavesTheLastPointsOutlinedOnly() {
		// x 725 is the eighth point, in the last segment. With tail on, its centre shows the outer
		// colour because no inner stroke covers it there, while x 300 near the head keeps the
		// background inner stroke.
		assertEquals(BACKGROUND, draw(725, 500));
		MyEngine.tail = true;
		assertEquals(LINES, draw(725, 500));
		assertEquals(BACKGROUND, frame.getPixel(300, 500));
	}

	@Test
	public void innerStrokeStaysNarrowerThanOuter() {
		// Inner 12 exceeds outer 10, yet its edge falls between 43 and 47 px, inside the 50 px
		// outer edge. With lock on, inner 9 gives an edge between 38 and 42 px instead of the 45
		// px that 9 × 10 would give.
		MyEngine.linesInnerThick = 12;
		assertEquals(LINES, draw(300, 547));
		assertEquals(BACKGROUND, frame.getPixel(300, 543));
		MyEngine.linesInnerThick = 9;
		MyEngine.lockInnerThick = true;
		assertEquals(LINES, draw(300, 542));
		assertEquals(BACKGROUND, frame.getPixel(300, 538));
	}

	@Test
	public void randomThicknessIsUsedAndStaysInBounds() {
		// The per-line value 3 replaces linesThick 10, so the outer half-width is 15 px: y 540 is
		// background and y 512 is inside the stroke.
		MyEngine.randomThick = true;
		engine.lines[0].randomThick = 3;
		assertEquals(BACKGROUND, draw(300, 540));
		assertEquals(LINES, frame.getPixel(300, 512));
		MyEngine.linesThick = 8;
		MyEngine.linesThickMin = 6;
		MyEngine.linesInnerThickMin = 9;
		// Fifty draws must all fall in [linesThickMin, linesThick] = [6, 8], and inner values in
		// [1, 5] even though linesInnerThickMin is 9.
		for (int i = 0; i < 50; i++) {
			engine.generateRandomThickness();
			assertTrue(engine.lines[0].randomThick >= 6 && engine.lines[0].randomThick <= 8);
			assertTrue(engine.lines[0].randomInnerThick >= 1 && engine.lines[0].randomInnerThick <= 5);
		}
		// Below the fallback bounds of 5 and 1 the thickness itself is the lower bound.
		MyEngine.linesThick = 3;
		MyEngine.linesInnerThick = 0;
		engine.generateRandomThickness();
		assertEquals(3, engine.lines[0].randomThick);
		assertEquals(0, engine.lines[0].randomInnerThick);
	}

	@Test
	public void shadowAndTransparency() {
		// y 553 is 3 px past the outer edge, so it is background without shadow and changed once
		// shadow is on.
		assertEquals(BACKGROUND, draw(300, 553));
		MyEngine.shadow = true;
		assertNotEquals(BACKGROUND, draw(300, 553));
		MyEngine.shadow = false;
		MyEngine.transparency = true;
		// With transparency the stroke blends with the background, so the pixel at y 540 matches
		// neither colour.
		int blended = draw(300, 540);
		assertTrue(blended != LINES && blended != BACKGROUND);
	}

	@Test
	public void shapesDrawAroundTheirCentre() {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(0xFFFF0000);
		p.setStrokeWidth(3);
		// Paint keeps its default FILL style, so the square and triangle are solid. The square
		// reaches about 20 px from the centre: (32, 68) is inside it and (27, 50) outside.
		engine.drawSquare(c, 50, 50, 20, p);
		assertEquals(0xFFFF0000, b.getPixel(32, 68));
		assertEquals(0, b.getPixel(27, 50));

		b.eraseColor(0);
		engine.drawTriangle(c, 50, 50, 20, p);
		assertEquals(0xFFFF0000, b.getPixel(50, 33));
		assertEquals(0xFFFF0000, b.getPixel(64, 58));
		assertEquals(0, b.getPixel(50, 27));
		assertEquals(0, b.getPixel(36, 40));

		b.eraseColor(0);
		engine.drawCross(c, 50, 50, 20, p);
		assertEquals(0xFFFF0000, b.getPixel(35, 35));
		assertEquals(0xFFFF0000, b.getPixel(64, 35));
		assertEquals(0, b.getPixel(50, 38));
	}

	@Test
	public void dragSegmentKeepsPointsOneSegmentBehind() {
		Line line = engine.lines[0];
		// Dragging point 1 from (275, 500) toward (400, 500) leaves it segmentLength 20 behind the
		// target, at (380, 500). A second target only 15 px away is within one segment, so the
		// point stays put.
		assertEquals(20, line.segmentLength, 0);
		line.dragSegment(1, 400, 500);
		assertEquals(380, line.points[1].x, 0.01);
		assertEquals(500, line.points[1].y, 0.01);
		line.dragSegment(1, 380, 515);
		assertEquals(380, line.points[1].x, 0.01);
		assertEquals(500, line.points[1].y, 0.01);
	}

	@Test
	public void simplexNoiseIsBoundedRepeatableAndContinuous() {
		// Two generators with seed 0 must agree exactly, while seed 1 must differ in total by more
		// than 100. 2000 samples check the range, a spread past ±0.5, and a change under 0.01 for
		// an x step of 0.001.
		SimplexNoise a = new SimplexNoise(0), b = new SimplexNoise(0), other = new SimplexNoise(1);
		double min = 1, max = -1, differs = 0;
		for (int i = 0; i < 2000; i++) {
			double x = i * 0.37, y = i * 0.11, n = a.noise(x, y);
			min = Math.min(min, n);
			max = Math.max(max, n);
			assertEquals(n, b.noise(x, y), 0);
			differs += Math.abs(n - other.noise(x, y));
			assertTrue(Math.abs(a.noise(x + 0.001, y) - n) < 0.01);
		}
		assertTrue(min >= -1 && max <= 1);
		assertTrue(min < -0.5 && max > 0.5);
		assertTrue(differs > 100);
	}
}

/*
 * Drives MyWallpaperService's engine through WallpaperHost on a 360×640 bitmap and advances the
 * paused main looper by set times. The tests check that frames are drawn only while the engine is
 * visible and that lines move. They also check that preference changes reach the engine right
 * after commit() and which keys rebuild which arrays. Touch handling is checked through Line's
 * static touch state and the engine's kept touch-down times, read by reflection.
 */
package cdev.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cdev.mypreferences.MyPreferencesHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Advances the looper clock by millis and runs every message due in that span, so callbacks
	 * the engine schedules run as if that time had passed.
	 */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Samples every second pixel in each direction, a quarter of all pixels; for 360 × 640 that is
	 * 180 × 320, the samples figure used below.
	 */
	static int count(Bitmap frame, int color) {
		int n = 0;
		for (int y = 0; y < frame.getHeight(); y += 2)
			for (int x = 0; x < frame.getWidth(); x += 2)
				if (frame.getPixel(x, y) == color) n++;
		return n;
	}

	@Test
	public void rendersMovingLinesWhileVisible() {
		WallpaperHost host = new WallpaperHost(360, 640);
		host.engine.onVisibilityChanged(true);
		run(500);
		// More than 50 frames in 500 ms means more than one frame per 10 ms of looper time.
		assertTrue(host.frames > 50);
		int background = MyPreferencesHelper.decodeColor("0.65217394_0.34848484_0.25882354");
		int samples = 180 * 320;
		// The default background must cover over a third of the samples, and the other two colours
		// must each appear in more than 100 samples.
		assertTrue(count(host.frame, background) > samples / 3);
		assertTrue(count(host.frame, MyPreferencesHelper.decodeColor("0.9807693_0.76150626_0.9372549")) > 100);
		assertTrue(count(host.frame, MyEngine.backgroundDarkColor) > 100);

		Line line = host.myEngine().lines[0];
		float x = line.points[0].x, y = line.points[0].y;
		Bitmap before = host.frame.copy(Bitmap.Config.ARGB_8888, false);
		// After 5 more ms the head must have moved more than 0 and less than 5 px, and the frame
		// must differ from the copy taken before.
		run(5);
		float step = (float) Math.hypot(line.points[0].x - x, line.points[0].y - y);
		assertTrue(step > 0 && step < 5);
		assertFalse(before.sameAs(host.frame));

		// While hidden, no frame is drawn for 500 ms; once visible again drawing resumes, and
		// after onDestroy it stops.
		host.engine.onVisibilityChanged(false);
		int frames = host.frames;
		run(500);
		assertEquals(frames, host.frames);
		host.engine.onVisibilityChanged(true);
		run(100);
		assertTrue(host.frames > frames);
		host.engine.onDestroy();
		frames = host.frames;
		run(500);
		assertEquals(frames, host.frames);
	}

	@Test
	public void followsSettingsLive() {
		WallpaperHost host = new WallpaperHost(360, 640);
		host.engine.onVisibilityChanged(true);
		run(100);
		sp.edit().putString("color_0", "0_1_1").putBoolean("enable_thin_lines", false).commit();
		// 5 ms after the commit, more than a third of the samples must be 0xFFFF0000 and none
		// backgroundDarkColor, which must now be 0xFFE60000.
		run(5);
		assertTrue(count(host.frame, 0xFFFF0000) > 180 * 320 / 3);
		assertEquals(0, count(host.frame, MyEngine.backgroundDarkColor));
		assertEquals(0xFFE60000, MyEngine.backgroundDarkColor);
	}

	@Test
	public void touchesReachEngineAndKeepLastThreeDownTimes() throws InterruptedException {
		WallpaperHost host = new WallpaperHost(360, 640);
		long[] downs = new long[5];
		// Four touch-downs at x 0, 10, 20 and 30, 3 ms apart, each preceded by a wall-clock
		// reading; touchX must end at the last one, 30.
		for (int i = 0; i < 4; i++) {
			downs[i] = System.currentTimeMillis();
			long t = SystemClock.uptimeMillis();
			host.engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10 * i, 20, 0));
			Thread.sleep(3);
		}
		assertTrue(Line.touched);
		assertEquals(30, Line.touchX, 0);
		long t = SystemClock.uptimeMillis();
		// ACTION_UP clears Line.touched but still updates the touch position, so touchY becomes
		// 60.
		host.engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 60, 0));
		assertFalse(Line.touched);
		assertEquals(60, Line.touchY, 0);
		downs[4] = System.currentTimeMillis();
		// t1 is the newest touch-down, t3 the oldest of the last three.
		for (int i = 1; i <= 3; i++) {
			long kept = ReflectionHelpers.getField(host.engine, "t" + i);
			assertTrue(kept >= downs[4 - i] && kept < downs[5 - i]);
		}
	}

	@Test
	public void onlyTheirKeysRebuildLinesThinLinesAndThicknesses() {
		WallpaperHost host = new WallpaperHost(360, 640);
		MyEngine engine = host.myEngine();
		Line[] lines = engine.lines;
		ThinLine[] thin = engine.thinLines;
		// -1 marks the line so the checks below can see whether thicknesses were generated again.
		lines[0].randomThick = -1;

		// Changing tail only updates the static: both arrays stay the same and the marker
		// survives.
		sp.edit().putBoolean("tail", false).commit();
		assertSame(lines, engine.lines);
		assertSame(thin, engine.thinLines);
		assertEquals(-1, lines[0].randomThick);
		assertFalse(MyEngine.tail);

		// line_thick regenerates thicknesses but keeps the same lines array.
		sp.edit().putInt("line_thick", 12).commit();
		assertSame(lines, engine.lines);
		assertNotEquals(-1, lines[0].randomThick);
		assertEquals(12, MyEngine.linesThick);

		sp.edit().putBoolean("random_thick", true).commit();
		assertTrue(MyEngine.randomThick);

		// line_length rebuilds lines and leaves thinLines as it was; thin_lines_count then
		// rebuilds thinLines at the new length.
		sp.edit().putInt("line_length", 2).commit();
		assertNotSame(lines, engine.lines);
		assertEquals(2, Line.lineLength);
		assertSame(thin, engine.thinLines);

		sp.edit().putInt("thin_lines_count", 4).commit();
		assertNotSame(thin, engine.thinLines);
		assertEquals(4, engine.thinLines.length);
	}
}

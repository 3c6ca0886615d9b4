/*
 * Runs the app headless under Robolectric and writes two PNG snapshots into OUT. The first is the
 * settings activity's decor view drawn into a bitmap. The second is the wallpaper engine's frame
 * after one simulated second of the main looper. main runs the single JUnit test through JUnitCore
 * and turns its result into the process exit code. The test then tears the engine down and prints
 * how many frames were drawn while it was hidden.
 */
package cdev.lines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app the way Android would, with Robolectric as the host: opens the settings screen
 * and runs the wallpaper's engine on a bitmap-backed surface for about a second. Pictures go to
 * target/pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Launcher {
	static final File OUT = new File("target/pictures");

	public static void main(String[] args) {
		// The property has to be set before runClasses, because the Robolectric runner reads it
		// while it sets up the Android environment.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Every failure's trace is printed first, and the exit status is 0 only when the test
		// passed, so a calling script can check the outcome.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws IOException {
		OUT.mkdirs();

		Activity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		// Runs the work still posted on the paused main looper, so the decor view has its laid-out
		// size before createBitmap, which throws on a zero width or height.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = settings.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		System.out.println("Settings screen: " + save(screen, "settings.png"));

		WallpaperHost host = new WallpaperHost(1080, 1920);
		WallpaperService.Engine engine = host.engine;
		// idleFor advances the looper clock by one second and runs whatever callbacks fall due;
		// host.frames counts the canvases locked in that time.
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Wallpaper frame: " + save(host.frame, "wallpaper.png") + " (" + host.frames + " frames drawn in 1 s)");

		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 960, 0));
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(host.holder);
		engine.onDestroy();
		// The count is taken after the teardown calls, so the printed difference is the frames
		// drawn during one more second after hiding and destroy.
		int drawn = host.frames;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Frames after hiding: " + (host.frames - drawn) + "; last touch at " + Line.touchX + ", " + Line.touchY);
	}

	/**
	 * Writes the bitmap as PNG, where the quality of 100 has no effect, and overwrites any file of
	 * the same name. It returns the absolute path for printing.
	 */
	static String save(Bitmap bitmap, String name) throws IOException {
		File file = new File(OUT, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}

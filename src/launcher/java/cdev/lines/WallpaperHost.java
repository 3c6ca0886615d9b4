package cdev.lines;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's side of a live wallpaper under Robolectric: creates MyWallpaperService, takes its
 * engine and gives it a surface of the given size whose canvas draws into a bitmap.
 */
public class WallpaperHost {
	public final Bitmap frame;
	public final WallpaperService.Engine engine;
	public final BaseSurfaceHolder holder;
	public int frames = 0;

	public WallpaperHost(int width, int height) {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
		holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		holder.mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				frames++;
				return new Canvas(frame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	public MyEngine myEngine() {
		return ReflectionHelpers.getField(engine, "myEngine");
	}
}

/*
 * Runs a live wallpaper whose frames are drawn by a MyEngine sized to the surface. Each surface
 * change builds a new MyEngine, registers the engine as a preferences listener and replays every
 * setting through onSharedPreferenceChanged with a null key. While the wallpaper is visible,
 * draw() renders one frame and posts the update Runnable to run again after 5 ms. Hiding the
 * wallpaper, destroying the surface or destroying the engine removes the pending callback, which
 * ends this loop. Touches are forwarded to MyEngine, and most style settings are static fields of
 * MyEngine and Line, so every instance shares them.
 */
package cdev.lines;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cdev.mypreferences.MyPreferencesHelper;

public class MyWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    private class MyWallpaperEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        private boolean visible = false;
        private Handler handler = new Handler();
        private Canvas c = null;
        private SurfaceHolder holder = null;
        private MyEngine myEngine = null;

        /**
         * Swallowing the exception keeps the service alive. draw() then never reaches its
         * reschedule, so the next frame is posted here while visible.
         */
        private Runnable update = new Runnable() {
            @Override
            public void run() {
                try {
                    draw();
                } catch (Exception e) {
                    if (visible) {
                        handler.postDelayed(update, 5);
                    }
                }
            }
        };

        @Override
        public void onVisibilityChanged(boolean v) {
            // Becoming visible calls draw() directly to restart the loop; hiding removes the
            // pending frame so nothing is drawn while off-screen.
            visible = v;
            if (visible) {
                draw();
            } else {
                handler.removeCallbacks(update);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            System.gc();

            // set myEngine
            myEngine = new MyEngine(width, height);
            // on create preferences
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            // on Shared Preference Change
            sp.registerOnSharedPreferenceChangeListener(this);
            // A null key makes onSharedPreferenceChanged take every branch, so the new MyEngine
            // gets colors, thickness values and freshly generated lines before its first frame.
            onSharedPreferenceChanged(
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), null);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the loop before the surface goes away; a frame posted afterwards would try to
            // lock a canvas on a destroyed surface.
            this.visible = false;
            handler.removeCallbacks(update);
        }

        @Override
        public void onTouchEvent(MotionEvent e) {
            super.onTouchEvent(e);

            myEngine.touch(e);

            // Only touch-downs shift the timestamps, so t1 is the newest and t2 and t3 the two
            // before it; moves and releases leave them unchanged.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {

                // remember the times of the last three touch-downs
                t3 = t2;
                t2 = t1;
                t1 = System.currentTimeMillis();
            }
        }

        long t1 = 0, t2 = 0, t3 = 0;

        public void onDestroy() {
            super.onDestroy();
            this.visible = false;
            handler.removeCallbacks(update);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Scales each RGB channel by factor and keeps alpha. For example, red 200 at factor 0.9
         * becomes Math.round(180.0) = 180, and a channel pushed above 255 by a factor over 1 is
         * capped at 255.
         */
        public int manipulateColor(int color, float factor) {
            int a = Color.alpha(color);
            int r = Math.round(Color.red(color) * factor);
            int g = Math.round(Color.green(color) * factor);
            int b = Math.round(Color.blue(color) * factor);
            return Color.argb(a, Math.min(r, 255), Math.min(g, 255),
                    Math.min(b, 255));
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Preferences can change before the first surface exists; onSurfaceChanged later
            // replays them with a null key, so returning early loses nothing.
            if (myEngine == null)
                return;

            // background color
            int bc = MyPreferencesHelper.decodeColor(sharedPreferences.getString("color_0",
                    "0.65217394_0.34848484_0.25882354"));
            myEngine.backgroundColor = bc;
            // The dark background is recomputed from color_0 on every call as that color scaled to
            // 90 percent, so it follows the chosen background.
            myEngine.backgroundDarkColor = manipulateColor(bc, 0.9f);
            // lines colors
            myEngine.linesColor = MyPreferencesHelper.decodeColor(sharedPreferences.getString("color_1",
                    "0.9807693_0.76150626_0.9372549"));
            myEngine.extraColor = MyPreferencesHelper.decodeColor(sharedPreferences.getString("color_2",
                    "0.6491228_0.35849056_0.20784314"));
            myEngine.updatePaints();

            // tail
            MyEngine.tail = sharedPreferences.getBoolean("tail", true);

            // line shadow
            MyEngine.shadow = sharedPreferences.getBoolean("shadow", false);

            // transparent
            MyEngine.transparency = sharedPreferences.getBoolean("transparency", false);

            MyEngine.lockInnerThick = sharedPreferences.getBoolean("lock_inner_thick", false);

            // line thickness
            MyEngine.linesThick = sharedPreferences.getInt("line_thick", 10);
            MyEngine.linesInnerThick = sharedPreferences.getInt("line_inner_thick", 8);
            MyEngine.linesThickMin = sharedPreferences.getInt("line_thick_min", 5);
            MyEngine.linesInnerThickMin = sharedPreferences.getInt("line_inner_thick_min", 1);
            MyEngine.extraColorRatio = sharedPreferences.getInt("extra_ratio", 20);

            // if key is empty or line length, speed or count changed:
            // regenerate the lines
            if (key == null
                    || key.equals("")
                    || (key.equals("line_length")
                    || key.equals("line_speed")
                    || key.equals("lines_count")
            )) {
                // reload line numbers
                myEngine.linesCount = sharedPreferences.getInt("lines_count", 15);
                // lineLength and lineSpeed are static on Line, so they apply to every line
                // generated afterwards; thickness is regenerated right after generateLines so the
                // new set of lines gets values.
                Line.lineLength = sharedPreferences.getInt("line_length", 5);
                Line.lineSpeed = sharedPreferences.getInt("line_speed", 10);
                // generate
                myEngine.generateLines();
                myEngine.generateRandomThickness();
            }

            // take care of line thins and count of them
            MyEngine.showThinLines = sharedPreferences.getBoolean("enable_thin_lines", true);

            // reload if thin line count changed
            if (key == null || key.equals("") || key.equals("thin_lines_count")) {
                myEngine.thinLinesCount = sharedPreferences.getInt("thin_lines_count", 15);
                myEngine.generateThinLines();
            }

            // taking care of random thickness ones
            if (key == null || key.equals("") ||
                    key.equals("random_thick") ||
                    key.equals("random_inner_thick") ||
                    key.equals("line_thick") ||
                    key.equals("line_inner_thick") ||
                    key.equals("line_thick_min") ||
                    key.equals("line_inner_thick_min")
            ) {
                // The random flags are read only here, so when key is null the first branch
                // generates thickness with the previous flags and this call regenerates it with
                // the reloaded ones.
                MyEngine.randomThick = sharedPreferences.getBoolean("random_thick", false);
                MyEngine.randomInnerThick = sharedPreferences.getBoolean("random_inner_thick", false);
                // generate thickness on random ones for lines
                myEngine.generateRandomThickness();
            }

        }

        private void draw() {
            holder = getSurfaceHolder();
            try {
                c = holder.lockCanvas();
                // lockCanvas can return null when the surface is not ready; that frame is skipped,
                // but the loop still reschedules below.
                if (c != null && myEngine != null) {
                    // set canvas first
                    myEngine.setCanvas(c);
                    // update and draw
                    myEngine.update();
                    myEngine.draw();
                }
            } finally {
                if (c != null) {
                    // Unlocking in finally releases the canvas even when MyEngine throws, so the
                    // update Runnable can catch the exception and keep the loop going.
                    holder.unlockCanvasAndPost(c);
                }
            }

            // Removing first keeps at most one frame pending, so calling draw() from
            // onVisibilityChanged while a frame is queued does not start a second loop.
            handler.removeCallbacks(update);
            if (visible) {
                handler.postDelayed(update, 5);
            }
        }
    }
}

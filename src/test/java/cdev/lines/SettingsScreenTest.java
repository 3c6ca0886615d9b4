/*
 * Robolectric tests of the settings activity. They check that the manifest exposes the activity
 * both to the launcher and as the wallpaper's settings screen, and that every expected preference
 * exists with its stored default. They also check the header buttons, the profile grid, wallpaper
 * activation and the share entry. Each test opens a fresh activity through open() and reaches
 * header and grid views by position, so the tests rely on the child order they assert. Values are
 * read back from the default SharedPreferences.
 */
package cdev.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cdev.mypreferences.ColorsDatabase;
import cdev.mypreferences.ColorsProfileView;
import cdev.mypreferences.MyColorPreference;
import cdev.mypreferences.MySeekBarPreference;
import cdev.mypreferences.MyStepSeekBarPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * The colour keys must map to MyColorPreference, and the boolean keys to any
	 * TwoStatePreference.
	 */
	static final String[] COLOR_KEYS = {"color_0", "color_1", "color_2"};
	static final String[] BOOLEAN_KEYS = {"tail", "shadow", "transparency", "lock_inner_thick",
			"enable_thin_lines", "random_thick", "random_inner_thick"};
	// Each int key with the default that MyWallpaperService reads it with.
	static final Object[][] INT_KEYS = {{"line_thick", 10}, {"line_inner_thick", 8}, {"line_thick_min", 5},
			{"line_inner_thick_min", 1}, {"extra_ratio", 20}, {"lines_count", 15}, {"line_length", 5},
			{"line_speed", 10}, {"thin_lines_count", 15}};

	/**
	 * setup() takes the activity through create, start, post-create and resume and makes its
	 * window visible before any view is looked up.
	 */
	MySettingsActivity open() {
		return Robolectric.buildActivity(MySettingsActivity.class).setup().get();
	}

	MyColorPreference color(MySettingsActivity a, String key) {
		return (MyColorPreference) a.findPreference(key);
	}

	@Test
	public void opensFromLauncherAndWallpaperWithEveryKey() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		List<ResolveInfo> launchers = pm.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cdev.lines"), 0);
		// queryIntentActivities resolves against the manifest Robolectric loads, so the first
		// launcher match must be the settings activity.
		assertEquals(MySettingsActivity.class.getName(), launchers.get(0).activityInfo.name);
		ResolveInfo service = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE)
				.setPackage("cdev.lines"), PackageManager.GET_META_DATA).get(0);
		// The wallpaper service must require BIND_WALLPAPER, and its metadata, parsed through
		// WallpaperInfo, must name MySettingsActivity as its settings activity.
		assertEquals("android.permission.BIND_WALLPAPER", service.serviceInfo.permission);
		assertEquals(MySettingsActivity.class.getName(),
				new WallpaperInfo(RuntimeEnvironment.getApplication(), service).getSettingsActivity());

		MySettingsActivity a = open();
		// Exactly one list header is expected, and 22 profile tiles in the grid container.
		assertEquals(1, a.getListView().getHeaderViewsCount());
		assertEquals(22, ((ViewGroup) a.findViewById(R.id.color_profiles_container)).getChildCount());
		for (String key : COLOR_KEYS) assertTrue(key, a.findPreference(key) instanceof MyColorPreference);
		for (String key : BOOLEAN_KEYS) assertTrue(key, a.findPreference(key) instanceof TwoStatePreference);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		for (Object[] key : INT_KEYS) {
			Preference p = a.findPreference((String) key[0]);
			assertTrue(p instanceof MySeekBarPreference || p instanceof MyStepSeekBarPreference);
			// The fallback of -1 would fail against each default, so the check only passes if
			// every value was actually stored.
			assertEquals(key[0].toString(), key[1], sp.getInt((String) key[0], -1));
		}
		// Colours are stored as three underscore-separated floats; this exact string must be the
		// stored default for color_0.
		assertEquals("0.65217394_0.34848484_0.25882354", sp.getString("color_0", ""));
	}

	@Test
	public void headerButtonsSwapAndCopyColors() {
		MySettingsActivity a = open();
		List<Button> buttons = new ArrayList<>();
		// Buttons are gathered depth-first from the first list child, so their indices follow the
		// view-tree order named below.
		collectButtons(a.getListView().getChildAt(0), buttons);
		String c0 = color(a, "color_0").getStringColor(), c1 = color(a, "color_1").getStringColor(),
				c2 = color(a, "color_2").getStringColor();
		// Order in the header: set wallpaper, then 0->1, swap 0/1, 1->0, then 1->2, swap 1/2, 2->1.
		buttons.get(2).performClick();
		assertEquals(c1, color(a, "color_0").getStringColor());
		assertEquals(c0, color(a, "color_1").getStringColor());
		// After the swap color_0 holds c1 and color_1 holds c0, so copying 0 to 1 sets color_1
		// back to c1.
		buttons.get(1).performClick();
		assertEquals(c1, color(a, "color_1").getStringColor());
		buttons.get(5).performClick();
		assertEquals(c2, color(a, "color_1").getStringColor());
		assertEquals(c1, color(a, "color_2").getStringColor());
		// color_2 holds c1 after the second swap, so copying 2 to 1 leaves color_1 at c1. color_2
		// is then reset to c2 so the next copy makes a visible change.
		buttons.get(6).performClick();
		assertEquals(c1, color(a, "color_1").getStringColor());
		color(a, "color_2").setStringColor(c2);
		buttons.get(4).performClick();
		assertEquals(c1, color(a, "color_2").getStringColor());
		// color_0 is reset to c0 first, so the 1-to-0 copy shows as a change to c1.
		color(a, "color_0").setStringColor(c0);
		buttons.get(3).performClick();
		assertEquals(c1, color(a, "color_0").getStringColor());
	}

	/**
	 * Walks the view tree depth-first, visiting each child in index order.
	 */
	static void collectButtons(View v, List<Button> out) {
		if (v instanceof Button) out.add((Button) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectButtons(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profilesApplyDeleteAndSave() {
		MySettingsActivity a = open();
		LinearLayout grid = a.findViewById(R.id.color_profiles_container);
		// Newest first: the last default profile leads the grid.
		ColorsProfileView first = (ColorsProfileView) grid.getChildAt(0);
		// The first tile is drawn into its own bitmap at its laid-out size. NATIVE graphics mode
		// makes the sampled pixels reflect real rendering.
		Bitmap tile = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
		first.draw(new Canvas(tile));
		// A corner pixel, the centre pixel and a pixel near the bottom-right must each show the
		// colour expected in that region of the tile.
		assertEquals(0xFF2B2D42, tile.getPixel(2, 2));
		assertEquals(0xFFEF394E, tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2));
		assertEquals(0xFF222435, tile.getPixel(tile.getWidth() - 3, tile.getHeight() - 3));

		// Clicking the second tile writes its three colours to color_0, color_1 and color_2 in
		// that order.
		grid.getChildAt(1).performClick();
		assertEquals(0xFF8D99AE, color(a, "color_0").getColor());
		assertEquals(0xFF2B2D42, color(a, "color_1").getColor());
		assertEquals(0xFFEF394E, color(a, "color_2").getColor());

		int id = first.getId();
		// A long click opens a confirmation dialog, and pressing its positive button deletes the
		// profile. idle() then runs the posted work, and one tile must be gone.
		first.performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21, grid.getChildCount());
		// initialize() is overridden with an empty body so the database is only read here.
		ColorsDatabase db = new ColorsDatabase(a) {
			@Override
			public void initialize() {
			}
		};
		assertNull(db.getColorProfile(id));

		((ViewGroup) grid.getParent().getParent()).getChildAt(1).performClick();
		assertEquals(22, grid.getChildCount());
		int newId = grid.getChildAt(0).getId();
		assertNotEquals(id, newId);
		assertEquals(0xFF8D99AE, db.getColorProfile(newId).colors[0]);
		assertEquals(0xFFEF394E, db.getColorProfile(newId).colors[2]);
		db.close();
	}

	@Test
	public void activateShowsPreviewOrToastsOnFailure() {
		MySettingsActivity a = open();
		// Called with a null view. The started intent must ask for a preview of this app's
		// wallpaper service.
		a.activateThisWallpaper(null);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
		assertEquals(new ComponentName("cdev.lines", "cdev.lines.MyWallpaperService"), started.getParcelableExtra(
				"android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the second call takes the failure path and must show the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.activateThisWallpaper(null);
		assertTrue(ShadowToast.showedCustomToast(
				"Something went wrong. You must set this live wallpaper on your own.", cdev.mypreferences.R.id.text));
	}

	@Test
	public void shareOpensChooser() {
		MySettingsActivity a = open();
		ListView list = a.getListView();
		// The share entry is the adapter's last item; performItemClick passes it to the list's
		// click listener with that row's view.
		int share = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(share, null, list), share, share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=cdev.lines"));
	}
}

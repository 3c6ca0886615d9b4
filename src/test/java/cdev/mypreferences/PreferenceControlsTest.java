/*
 * Robolectric tests that build the settings activity, inflate individual preference rows, move
 * their seek bars and check both the int written to the default SharedPreferences and the status
 * text on the row. Further tests cover a list preference label, how a color profile view draws its
 * attributes, and the profile rules of the colors database. Each activity test calls open() first,
 * because row() reads the activity field that open() sets.
 */
package cdev.mypreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import cdev.lines.MySettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferenceControlsTest {
	MySettingsActivity activity;
	SharedPreferences sp;

	MySettingsActivity open() {
		activity = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		return activity;
	}

	/**
	 * A null convert view makes the preference build a new row, parented to the activity's list.
	 */
	View row(Preference p) {
		ListView list = activity.getListView();
		return p.getView(null, list);
	}

	/**
	 * Expects the seek bar to be the first child of the seekbar_container group.
	 */
	static SeekBar seekBar(View row) {
		return (SeekBar) ((ViewGroup) row.findViewById(R.id.seekbar_container)).getChildAt(0);
	}

	static String status(View row) {
		return ((TextView) row.findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void seekBarsPersistTheirInts() {
		open();
		View lines = row(activity.findPreference("lines_count"));
		assertEquals("15", status(lines));
		// Progress 29 is expected to persist as 30, so the stored value is offset from the bar
		// position rather than equal to it.
		seekBar(lines).setProgress(29);
		assertEquals(30, sp.getInt("lines_count", 0));
		assertEquals("30", status(lines));
		assertEquals("Few", ((TextView) lines.findViewById(R.id.left_info)).getText().toString());

		View speed = row(activity.findPreference("line_speed"));
		assertEquals("Normal", status(speed));
		Object[] checked = new Object[1];
		// The lambda writes into a one-slot array to capture the proposed value, and it returns
		// true so the change is still accepted.
		activity.findPreference("line_speed").setOnPreferenceChangeListener((p, v) -> (checked[0] = v) != null);
		// On this step bar, position 3 maps to the stored value 15 and the label "Fast".
		seekBar(speed).setProgress(3);
		assertEquals(15, checked[0]);
		assertEquals(15, sp.getInt("line_speed", 0));
		assertEquals("Fast", status(speed));
	}

	@Test
	public void seekBarClampsAndSnapsToInterval() {
		open();
		MySeekBarPreference ratio = (MySeekBarPreference) activity.findPreference("extra_ratio");
		View row = row(ratio);
		SeekBar bar = seekBar(row);
		// Snapping goes to the nearest step of five: 13 rounds up to 15, and 12 rounds down to 10.
		bar.setProgress(13);
		assertEquals(15, sp.getInt("extra_ratio", 0));
		assertEquals("15%", status(row));
		bar.setProgress(12);
		assertEquals(10, sp.getInt("extra_ratio", 0));
		// The listener is called directly with values outside the bar's range: 140 clamps to 100,
		// and below, -3 clamps to 5.
		ratio.onProgressChanged(bar, 140, true);
		assertEquals(100, sp.getInt("extra_ratio", 0));
		MySeekBarPreference thick = (MySeekBarPreference) activity.findPreference("line_thick");
		thick.onProgressChanged(seekBar(row(thick)), -3, true);
		assertEquals(5, sp.getInt("line_thick", 0));

		// A listener that returns false vetoes the change, so the stored 100 stays in place.
		ratio.setOnPreferenceChangeListener((p, v) -> false);
		bar.setProgress(50);
		assertEquals(100, sp.getInt("extra_ratio", 0));

		// A maximum off the interval: the top of the bar stays at it.
		ratio.setOnPreferenceChangeListener(null);
		ReflectionHelpers.setField(ratio, "g_max", 103);
		// The bar's own max must match, or progress 103 could not be reached.
		bar.setMax(103);
		bar.setProgress(103);
		assertEquals(103, sp.getInt("extra_ratio", 0));
	}

	@Test
	public void stepSeekBarShowsFirstEntryForUnknownValue() {
		// The value is seeded before open() so the preference reads it when it binds; 7 is not one
		// of the step values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("line_speed", 7).commit();
		open();
		View speed = row(activity.findPreference("line_speed"));
		assertEquals("Very slow", status(speed));
		assertEquals(0, seekBar(speed).getProgress());
	}

	@Test
	public void listPreferenceShowsChosenLabel() {
		open();
		// The seekbar layout is borrowed only because it holds the status view that status()
		// reads.
		MyListPreference list = new MyListPreference(activity, Robolectric.buildAttributeSet().build());
		list.setLayoutResource(R.layout.preference_seekbar);
		list.setEntries(new String[]{"Slow", "Fast"});
		list.setEntryValues(new String[]{"5", "15"});
		View row = list.getView(null, activity.getListView());
		// The value is set after the row already exists, so the status text is expected to update
		// in place.
		list.setValue("15");
		assertEquals("Fast", status(row));
	}

	/**
	 * Native graphics mode is needed for draw() to write real pixels into the bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void colorProfileViewReadsItsAttributes() {
		ColorProfileView view = new ColorProfileView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.cellsColor, "#FFFF0000")
				.addAttribute(R.attr.backgroundColor, "#FF0000FF")
				.addAttribute(R.attr.colorProfileId, "7").build());
		assertEquals(7, view.getColorProfileId());
		view.layout(0, 0, 100, 100);
		Bitmap tile = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(tile));
		// The centre pixel shows the cells color and a pixel near the left edge shows the
		// background.
		assertEquals(0xFFFF0000, tile.getPixel(50, 50));
		assertEquals(0xFF0000FF, tile.getPixel(10, 50));
	}

	@Test
	public void colorsDatabaseRules() {
		// initialize is overridden to seed two profiles, and the test expects them to be present
		// before its first query.
		ColorsDatabase db = new ColorsDatabase(RuntimeEnvironment.getApplication()) {
			@Override
			public void initialize() {
				newProfile(new int[]{1, 2, 3});
				newProfile(new int[]{4, 5, 6});
			}
		};
		List<ColorsDatabase.ColorProfile> all = db.getAllProfiles();
		assertEquals(2, all.size());
		// The three given colors are expected back padded with zeros to ten entries.
		assertArrayEquals(new int[]{4, 5, 6, 0, 0, 0, 0, 0, 0, 0}, all.get(1).colors);

		int[] eleven = new int[11];
		Arrays.fill(eleven, 9);
		// Eleven colors are accepted; the new id is expected to be 3, after the two seeded
		// profiles.
		int id = db.newProfile(eleven);
		assertEquals(3, id);
		assertEquals(9, db.getColorProfile(id).colors[9]);
		// An id with no row returns null rather than throwing.
		assertNull(db.getColorProfile(42));
		db.delete(all.get(0).id);
		assertNull(db.getColorProfile(all.get(0).id));
		assertEquals(2, db.getAllProfiles().size());
		db.close();
	}
}

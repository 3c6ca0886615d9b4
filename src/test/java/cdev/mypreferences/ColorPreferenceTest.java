/*
 * Robolectric tests of MyColorPreference's row and dialogs in the settings activity. They cover
 * the hue, saturation and value sliders, the ring-and-square picker dialog, the hex keypad dialog,
 * clipboard copy and paste, and the tooltip beside the colour circle. They also cover
 * MyPreferencesHelper's parsing of colour strings. row() builds a preference's view outside the
 * list and lays it out at the list's width, so slider geometry is real. Stored colours are read as
 * three underscore-separated floats through hsv().
 */
package cdev.mypreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cdev.lines.MySettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {
	/**
	 * JUnit creates one instance per test method, so each test gets a freshly set-up activity.
	 */
	MySettingsActivity activity = Robolectric.buildActivity(MySettingsActivity.class).setup().get();

	/** The row that the settings list shows for a preference, laid out at the list's width. */
	View row(String key) {
		ListView list = activity.getListView();
		// getView(null, list) creates a row that is not attached to the list, so measure and
		// layout are done here to give it real sizes.
		View row = activity.findPreference(key).getView(null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	MyColorPreference pref(String key) {
		return (MyColorPreference) activity.findPreference(key);
	}

	/**
	 * DOWN, MOVE and UP at mid-height share one down time, so the view sees a single drag from
	 * fromX to toX.
	 */
	static void drag(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/**
	 * The string is not checked; fewer than three parts throw.
	 */
	static float[] hsv(String stored) {
		String[] parts = stored.split("_");
		return new float[]{Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2])};
	}

	@Test
	public void slidersPersistHueSaturationValue() {
		View row = row("color_0");
		float dp = activity.getResources().getDisplayMetrics().density;
		MyPaletteView palette = row.findViewById(R.id.palette);
		// The hue track lies between 20 dp insets, so x = 20 dp + fraction × bar. With width 300
		// px at density 2, bar is 220 and 0.25 maps to x 95. Each drag starts at the thumb's
		// current position.
		float bar = palette.getWidth() - 40 * dp;
		drag(palette, 20 * dp + palette.getValue() * bar, 20 * dp + 0.25f * bar);
		assertEquals(0.25f, hsv(pref("color_0").getStringColor())[0], 0.01f);

		MySVView saturation = row.findViewById(R.id.saturation);
		MySVView value = row.findViewById(R.id.value);
		// The saturation and value tracks use 10 dp insets instead of 20 dp.
		float svBar = saturation.getWidth() - 20 * dp;
		drag(saturation, 10 * dp + saturation.getValue() * svBar, 10 * dp + 0.75f * svBar);
		drag(value, 10 * dp + value.getValue() * svBar, 10 * dp + svBar);
		float[] stored = hsv(pref("color_0").getStringColor());
		assertEquals(0.75f, stored[1], 0.01f);
		assertEquals(1f, stored[2], 0.01f);
		// The wallpaper reads the same string back as a colour.
		assertEquals(Color.HSVToColor(new float[]{stored[0] * 360, stored[1], stored[2]}),
				MyPreferencesHelper.decodeColor(pref("color_0").getStringColor()));
		// The hex label must show the colour's RGB as six uppercase digits, with alpha masked off.
		assertEquals(String.format("#%06X", 0xFFFFFF & pref("color_0").getColor()),
				((TextView) row.findViewById(R.id.hex)).getText().toString());
	}

	@Test
	public void pickerDialogSetsColorOnDone() {
		// Clicking the circle opens ColorPickerDialog; idle() runs posted work so getLatestDialog
		// returns it.
		row("color_1").findViewById(R.id.colorcircle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		ColorPickerView picker = dialog.findViewById(R.id.picker);
		long t = SystemClock.uptimeMillis();
		// Drag the hue dot a quarter turn clockwise, to the right side of the ring (hue 90).
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.dotX, picker.dotY, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, picker.ringCX + picker.ringR, picker.ringCY, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, picker.ringCX + picker.ringR, picker.ringCY, 0));
		// Then press the middle of the square: saturation and value one half.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.ringCX, picker.ringCY, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, picker.ringCX, picker.ringCY, 0));
		// Done must store the picked hue, saturation and value and dismiss the dialog.
		dialog.findViewById(R.id.done).performClick();

		float[] stored = hsv(pref("color_1").getStringColor());
		assertEquals(0.25f, stored[0], 0.01f);
		assertEquals(0.5f, stored[1], 0.01f);
		assertEquals(0.5f, stored[2], 0.01f);
		assertFalse(dialog.isShowing());
	}

	HexColorDialog openHex() {
		row("color_2").findViewById(R.id.hex).performClick();
		return (HexColorDialog) ShadowDialog.getLatestDialog();
	}

	static void type(HexColorDialog dialog, int... keys) {
		for (int key : keys) dialog.findViewById(key).performClick();
	}

	@Test
	public void hexKeypadSetsSixDigitColor() {
		HexColorDialog dialog = openHex();
		View back = dialog.findViewById(R.id.back);
		// A long press on back clears the entry. After seven digits, one deletion and a 0, the
		// label must read FF8000, so the entry holds at most six digits.
		back.performLongClick();
		type(dialog, R.id.add_f, R.id.add_f, R.id.add_8, R.id.add_0, R.id.add_0, R.id.add_1, R.id.add_2);
		back.performClick();
		type(dialog, R.id.add_0);
		assertEquals("FF8000", ((TextView) dialog.findViewById(R.id.hex)).getText().toString());
		dialog.findViewById(R.id.done).performClick();
		// The stored colour gets full alpha: 0xFFFF8000.
		assertEquals(0xFFFF8000, pref("color_2").getColor());
	}

	@Test
	public void hexKeypadIgnoresFewerThanSixDigits() {
		String before = pref("color_2").getStringColor();
		HexColorDialog dialog = openHex();
		// One deletion leaves fewer than six digits, so Done must close the dialog without
		// changing the stored colour.
		dialog.findViewById(R.id.back).performClick();
		dialog.findViewById(R.id.done).performClick();
		assertEquals(before, pref("color_2").getStringColor());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void copyAndPasteThroughClipboard() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		row("color_0").findViewById(R.id.copy).performClick();
		// Copy writes "#" plus six uppercase hex digits; paste below accepts six digits without
		// the "#".
		assertEquals("#2B2D42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(ShadowToast.showedCustomToast("Colour copied to the clipboard", R.id.text));

		clipboard.setPrimaryClip(ClipData.newPlainText("", "336699"));
		row("color_1").findViewById(R.id.paste).performClick();
		assertEquals(0xFF336699, pref("color_1").getColor());
		assertTrue(ShadowToast.showedCustomToast("Colour pasted from the clipboard", R.id.text));

		String before = pref("color_1").getStringColor();
		// Text that is not a colour leaves the stored value unchanged and shows a different toast.
		clipboard.setPrimaryClip(ClipData.newPlainText("", "not a colour"));
		row("color_1").findViewById(R.id.paste).performClick();
		assertEquals(before, pref("color_1").getStringColor());
		assertTrue(ShadowToast.showedCustomToast("The clipboard holds no colour", R.id.text));
	}

	@Test
	public void tooltipShowsLeftOfCircleForThreeSeconds() {
		MyColorPreference pref = pref("color_0");
		pref.showColorPickerTooltip();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The tooltip is expected as the decor's last child, since show() adds it on top.
		View tip = decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(tip instanceof MyTooltipView);
		assertEquals("Tap to open the colour picker", ((TextView) tip).getText().toString());
		assertEquals(activity.getColor(R.color.colorText), ((TextView) tip).getCurrentTextColor());
		assertTrue(tip.isShown());
		int[] tipAt = new int[2], circleAt = new int[2];
		tip.getLocationInWindow(tipAt);
		// List child 2 is taken as color_0's row. The tooltip's right edge must meet the circle's
		// left edge, as LEFT placement computes.
		activity.getListView().getChildAt(2).findViewById(R.id.colorcircle).getLocationInWindow(circleAt);
		assertEquals(circleAt[0], tipAt[0] + tip.getWidth());

		// The tooltip must still be the last child at 2900 ms and gone by 3100 ms, which brackets
		// a three-second auto-hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(tip, decor.getChildAt(decor.getChildCount() - 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNotEquals(tip, decor.getChildAt(decor.getChildCount() - 1));
	}

	@Test
	public void decodeColorRules() {
		// "0.5_1_1" decodes to 0xFF00FFFF, while too few parts or a non-number decode to black.
		// Validity accepts extra parts beyond three but rejects fewer or non-numeric ones.
		assertEquals(0xFF00FFFF, MyPreferencesHelper.decodeColor("0.5_1_1"));
		assertEquals(Color.BLACK, MyPreferencesHelper.decodeColor("0.5_1"));
		assertEquals(Color.BLACK, MyPreferencesHelper.decodeColor("red_1_1"));
		assertTrue(MyPreferencesHelper.isStringColorValid("0.5_1_1_extra"));
		assertFalse(MyPreferencesHelper.isStringColorValid("0.5_1"));
		assertFalse(MyPreferencesHelper.isStringColorValid("0.5_x_1"));
	}
}

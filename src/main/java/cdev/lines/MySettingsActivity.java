/*
 * Settings screen for the wallpaper. It shows the XML preference list under a header, keeps two
 * colors decoded from preferences through a change listener, and manages saved three-color
 * profiles in a ColorsDatabase, shown as tappable swatches. onCreate must set the content view and
 * build the database before loadColorProfiles reads both. Tapping a swatch copies its colors into
 * the three color preferences, and long-pressing asks before deleting it. The public View-taking
 * methods swap or copy colors, save the current set as a profile, or open the system live
 * wallpaper picker.
 */
package cdev.lines;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cdev.mypreferences.ColorsDatabase;
import cdev.mypreferences.ColorsProfileView;
import cdev.mypreferences.MyColorPreference;
import cdev.mypreferences.MyPreferencesHelper;

import java.util.List;

public class MySettingsActivity extends PreferenceActivity	implements SharedPreferences.OnSharedPreferenceChangeListener,View.OnClickListener,View.OnLongClickListener{
	/**
	 * Assigned in onCreate; onClick, onLongClick, addNewProfile and loadColorProfiles all read it.
	 */
	private ColorsDatabase db = null;
	/**
	 * Re-decoded from the color_0 and color_1 preference strings on each preference change, then
	 * handed to a background thread in onPause.
	 */
	int accentColor = 0, baseColor = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before loadColorProfiles, which looks up the profile container in this layout.
		setContentView(R.layout.preference_screen);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);

		// Add header
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent; the list view then shows it above the preferences.
		View header = inflater.inflate(R.layout.preference_header, null);
		getListView().addHeaderView(header);

		getListView().setSelector(getResources().getDrawable(R.drawable.listview_item_background));

		getListView().setVerticalFadingEdgeEnabled(false);
		getListView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		// The listener only fires on later changes, so this direct call loads the current colors
		// now; the key argument is not read, so null does no harm.
		onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), null); // call manually to load the colors

		// Expects a preference with key "share" in the XML; findPreference returns null otherwise.
		final Preference shareButton = findPreference("share");
		shareButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Any failure to start the chooser is swallowed, and the click is reported as
				// handled either way.
				try {
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Lines Live Wallpaper");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Let me recommend you this live wallpaper:\n" +
							"https://play.google.com/store/apps/details?id=cdev.lines");
					startActivity(Intent.createChooser(shareIntent, "Share"));
				} catch (Exception ignored) {
				}
				return true;
			}
		});

		// The anonymous subclass supplies preset profiles through initialize, with 22 calls to
		// newProfile, each passing one three-color set.
		db = new ColorsDatabase(this) {
			@Override
			public void initialize() {
				newProfile(new int[]{0x2A2A2A, 0x9A9A9A, 0x383838});
				newProfile(new int[]{0x7BB2D6, 0x275266, 0x92D7FF});
				newProfile(new int[]{0xA2D67B, 0x3F6627, 0xB5FF92}); // bleached sage green
				newProfile(new int[]{0xD6CD7B, 0x666027, 0xFFF892});
				newProfile(new int[]{0xD67B7B, 0x662727, 0xFF9292});
				newProfile(new int[]{0xD67BAC, 0x662748, 0xFF92CE});
				newProfile(new int[]{0xC17BD6, 0x5C2766, 0xF392FF});
				newProfile(new int[]{0xA77BD6, 0x452766, 0xC792FF});
				newProfile(new int[]{0x7B87D6, 0x272C66, 0x9592FF});
				newProfile(new int[]{0x24273E, 0x616FFF, 0x1D2033});
				newProfile(new int[]{0x243E2A, 0x61FF92, 0x1D3323});
				newProfile(new int[]{0x3E3524, 0xFFC461, 0x332C1D});
				newProfile(new int[]{0x3E2724, 0xFF6861, 0x331E1D}); // pastel orangered
				newProfile(new int[]{0xA77BD6, 0x452766, 0xEB8DFF}); // more pinkish purple
				newProfile(new int[]{0x7B88D6, 0x272C66, 0xFFE692});
				newProfile(new int[]{0x1FD0FD, 0x01143E, 0x1BB8E0});
				newProfile(new int[]{0x24004D, 0xF4B100, 0x2F065E});
				newProfile(new int[]{0xA44EF7, 0x411E62, 0xF74EC6});
				newProfile(new int[]{0x1D59FD, 0x00143E, 0x19E091});
				newProfile(new int[]{0xE6395C, 0x331219, 0xE98939});
				newProfile(new int[]{0x8D99AE, 0x2B2D42, 0xEF394E});
				newProfile(new int[]{0x2B2D42, 0xEF394E, 0x222435});
			}
		};

		// Runs only after db is assigned and the layout is set, because it reads both.
		loadColorProfiles();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A missing key falls back to this fixed encoded default before decodeColor turns it into
		// an int.
		final String color0 = sharedPreferences.getString("color_0", "0.1010101_0.80487806_0.16078432");
		accentColor = MyPreferencesHelper.decodeColor(color0);

		final String color1 = sharedPreferences.getString("color_1", "0.08764368_0.9098039_1.0");
		baseColor = MyPreferencesHelper.decodeColor(color1);
	}


	private void actionLauncherSupport(final int accentColor,final int baseColor) {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the preference store stops calling back into
		// a destroyed activity.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() { // xunxo pra funcionar no action launcher
		super.onPause();
		// Copied into final locals, so the thread gets the values as of this pause even if the
		// fields change later.
		final int finalAccentColor = accentColor;
		final int finalBaseColor = baseColor;
		new Thread() {
			@Override
			public void run() {
				actionLauncherSupport(finalAccentColor, finalBaseColor);
			}
		}.start();
	}

	// Swap colors 0 and 1
	public void swapColors0And1(View v) {
		final MyColorPreference accent = (MyColorPreference) findPreference("color_0");
		final MyColorPreference base = (MyColorPreference) findPreference("color_1");
		// Holds the accent string before it is overwritten; without it, both preferences would end
		// up with the base color.
		final String str = accent.getStringColor();
		accent.setStringColor(base.getStringColor());
		base.setStringColor(str);
	}

	public void copyColor0To1(View v) {
		final MyColorPreference accent = (MyColorPreference) findPreference("color_0");
		final MyColorPreference base = (MyColorPreference) findPreference("color_1");
		base.setStringColor(accent.getStringColor());
	}

	public void copyColor1To0(View v) {
		final MyColorPreference accent = (MyColorPreference) findPreference("color_0");
		final MyColorPreference base = (MyColorPreference) findPreference("color_1");
		accent.setStringColor(base.getStringColor());
	}

	// Swap colors 1 and 2
	public void swapColors1And2(View v) {
		final MyColorPreference base = (MyColorPreference) findPreference("color_1");
		final MyColorPreference back = (MyColorPreference) findPreference("color_2");
		// Same temporary-swap pattern, here between color_1 and color_2.
		final String str = base.getStringColor();
		base.setStringColor(back.getStringColor());
		back.setStringColor(str);
	}

	public void copyColor1To2(View v) {
		final MyColorPreference base = (MyColorPreference) findPreference("color_1");
		final MyColorPreference back = (MyColorPreference) findPreference("color_2");
		back.setStringColor(base.getStringColor());
	}

	public void copyColor2To1(View v) {
		final MyColorPreference base = (MyColorPreference) findPreference("color_1");
		final MyColorPreference back = (MyColorPreference) findPreference("color_2");
		base.setStringColor(back.getStringColor());
	}

	// View.OnClickListener
	public void activateThisWallpaper(View v) {
		try {
			//to register in home screen - activate automatically the wallpaper chooser
			ComponentName wallpaperComponent = new ComponentName(getPackageName(), getPackageName() + ".MyWallpaperService");

			// The component is built from getPackageName() plus ".MyWallpaperService", so the
			// service class must carry that name within this package.
			Intent activateWallpaperIntent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
			activateWallpaperIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", wallpaperComponent);

	        /* Passing the component of the wallpaper service opens the preview of this wallpaper directly,
	           so the user does not have to look for it in the list. */
			startActivityForResult(activateWallpaperIntent, 0);
		} catch (Exception e) {
			// Reached when the intent cannot be started, for example when no activity handles the
			// action.
			MyPreferencesHelper.toast(getApplicationContext(), "Something went wrong. You must set this live wallpaper on your own.");
		}
	}

	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 60 dp at density 2.625 gives 157.5, which rounds to 158.
		return Math.round(dp * density);
	}

	/** ******************
	 *       Profiles      *
	 *********************/

	private void loadColorProfiles() {
		List<ColorsDatabase.ColorProfile> profiles = db.getAllProfiles();

		LinearLayout grid = (LinearLayout) findViewById(R.id.color_profiles_container);
		// Clears existing swatches so that calling this again does not duplicate them.
		grid.removeAllViews();

		for (ColorsDatabase.ColorProfile profile : profiles) {
			// Each view is inserted at index 0, so the last profile in the list shows first;
			// addNewProfile uses the same index, so new profiles also appear at the front.
			grid.addView(createColorsProfileView(profile.colors, profile.id), 0);
		}
	}

	private ColorsProfileView createColorsProfileView(int[] colors, int id) {
		ColorsProfileView colorsProfileView = new ColorsProfileView(this);
		// The view id equals the database id, which lets the delete handler find this swatch with
		// grid.findViewById(id).
		colorsProfileView.setId(id);

		colorsProfileView.setColors(colors); // Needed

		colorsProfileView.setColorsCount(3); // Needed

		colorsProfileView.setColorProfileId(id);

		colorsProfileView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(60), dpToPx(60)));
		colorsProfileView.setOnClickListener(this);
		colorsProfileView.setOnLongClickListener(this);

		// CPTAG_VIEW marks the view as a profile swatch for both click handlers; CPTAG_ID holds
		// the database id they load or delete.
		colorsProfileView.setTag(R.id.CPTAG_VIEW, "color_profile");
		colorsProfileView.setTag(R.id.CPTAG_ID, id);

		return colorsProfileView;
	}

	public void addNewProfile(View v) {
		// Store the current three colors as a new profile and show it at the front of the list

		MyColorPreference colorPreference;
		colorPreference = (MyColorPreference) findPreference("color_0");
		int color0 = colorPreference.getColor();
		colorPreference = (MyColorPreference) findPreference("color_1");
		int color1 = colorPreference.getColor();
		colorPreference = (MyColorPreference) findPreference("color_2");
		int color2 = colorPreference.getColor();

		// The returned id becomes the new swatch's view id and tag, so it can be loaded or deleted
		// like the swatches from loadColorProfiles.
		int rowId = db.newProfile(new int[]{color0, color1, color2});

		// %08X prints each color as eight hex digits, alpha included.
		Log.d("cdev", "addNewProfile: color0 #" + String.format("%08X", color0) + " color1 #" + String.format("%08X", color1)
		+ " color2 #" + String.format("%08X", color2));

		// Add it to the grid
		LinearLayout grid = (LinearLayout) findViewById(R.id.color_profiles_container);
		grid.addView(createColorsProfileView(new int[]{color0, color1, color2}, rowId), 0);
	}

	@Override
	public void onClick(View v) {
		// Only swatches carry this tag, so clicks from any other view that uses this listener are
		// ignored.
		if (v.getTag(R.id.CPTAG_VIEW) != null) {
			// Load color profile to the preferences
			int id = (int) v.getTag(R.id.CPTAG_ID);

			// Colors are copied in order: index 0 to color_0, 1 to color_1 and 2 to color_2.
			ColorsDatabase.ColorProfile colorProfile = db.getColorProfile(id);

			MyColorPreference color0Preference = (MyColorPreference) findPreference("color_0");
			color0Preference.setColor(colorProfile.colors[0]);
			MyColorPreference color1Preference = (MyColorPreference) findPreference("color_1");
			color1Preference.setColor(colorProfile.colors[1]);
			MyColorPreference color2Preference = (MyColorPreference) findPreference("color_2");
			color2Preference.setColor(colorProfile.colors[2]);


			Log.d("COLOR", "color_0: " + color0Preference.getStringColor());
			Log.d("COLOR", "color_1: " + color1Preference.getStringColor());
			Log.d("COLOR", "color_2: " + color2Preference.getStringColor());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The row and swatch are removed only if the user taps Yes; No just closes the dialog.
		if (v.getTag(R.id.CPTAG_VIEW) != null) {
			// Delete color profile
			final int id = (int) v.getTag(R.id.CPTAG_ID);

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Deletes the database row first, then removes the swatch found by the
							// view id that createColorsProfileView set to the same value.
							db.delete(id);

							LinearLayout grid = (LinearLayout) findViewById(R.id.color_profiles_container);
							View view = grid.findViewById(id);
							grid.removeView(view);

							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you really want to delete this color profile?").setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();
		}

		// Reports every long press as handled, including those on views without the profile tag.
		return true;
	}
}

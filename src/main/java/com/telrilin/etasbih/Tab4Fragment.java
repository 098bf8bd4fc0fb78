/*
 * Settings screen, though it is an Activity. It opens its own database adapter, reads the stored
 * settings and applies the matching theme before inflating. It then fills the checkboxes, spinners
 * and theme radio group from those values. Nothing is written to the database here: Done packs the
 * choices into a result Intent with RESULT_OK, and Cancel returns RESULT_CANCELED. Spinner
 * positions and radio buttons are turned into stored values through parallel arrays.
 */
package com.telrilin.etasbih;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class Tab4Fragment extends AppCompatActivity {

	/**
	 * Spinner position i stands for IDLE_TIMES[i], both when the spinner is filled and when the
	 * result is sent, so the spinner's entries must be in this order.
	 */
	private static final int[] IDLE_TIMES = { 0, 30, 60, 120, 300 };
	private static final int[] FONT_SIZES = { 100, 125, 150, 175, 200, 225, 250 };
	/**
	 * Parallel to THEME_IDS by index; the gray button is stored as "BLACK_THEME".
	 */
	private static final String[] THEMES = { "BLUE_THEME", "GREEN_THEME", "WOOD_THEME", "PINK_THEME", "BLACK_THEME" };
	private static final int[] THEME_IDS = { R.id.theme_blue, R.id.theme_green, R.id.theme_wood, R.id.theme_pink, R.id.theme_gray };

	private eTasbihDbAdapter mHelper;
	private String bTheme = null;
	private boolean bDarkMode = true;

	private CheckBox chkVibrate, chkVibrateAll, chkSounds, chkTasbih, chkEnglish, chkDarkMode;
	private Spinner spinIdle, spinFontSize;
	private RadioGroup radioTheme;

	public void setHelper(eTasbihDbAdapter helper) {
		mHelper = helper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the started instance is not the one given a helper, so it opens its own
		mHelper = new eTasbihDbAdapter(this);
		// The adapter must be open before the settings are loaded and read.
		mHelper.open();
		mHelper.loadSettingValues();
		bDarkMode = mHelper.getParamBooleanValue("DARK_MODE");
		bTheme = mHelper.getParamValue("THEME");

		// API levels above 20 are Lollipop and later, where the window can draw the system bar
		// backgrounds.
		if (Build.VERSION.SDK_INT > 20) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

		// setTheme has to run before super.onCreate and setContentView so that the views inflate
		// with it. Example: "green_theme" with dark mode off matches case-insensitively and gives
		// LightAppThemeGreen; any unknown name falls through to gray.
		if (bTheme.equalsIgnoreCase("BLUE_THEME")) {
			setTheme(bDarkMode ? R.style.AppThemeBlue : R.style.LightAppThemeBlue);
		} else if (bTheme.equalsIgnoreCase("GREEN_THEME")) {
			setTheme(bDarkMode ? R.style.AppThemeGreen : R.style.LightAppThemeGreen);
		} else if (bTheme.equalsIgnoreCase("WOOD_THEME")) {
			setTheme(bDarkMode ? R.style.AppThemeWood : R.style.LightAppThemeWood);
		} else if (bTheme.equalsIgnoreCase("PINK_THEME")) {
			setTheme(bDarkMode ? R.style.AppThemePink : R.style.LightAppThemePink);
		} else {
			setTheme(bDarkMode ? R.style.AppThemeGray : R.style.LightAppThemeGray);
		}
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		setContentView(R.layout.etasbih_settings_layout);
		chkVibrate = (CheckBox) findViewById(R.id.chk_alert_vibrate);
		chkVibrateAll = (CheckBox) findViewById(R.id.chk_alert_vibrate_all);
		chkSounds = (CheckBox) findViewById(R.id.chk_alert_sounds);
		chkTasbih = (CheckBox) findViewById(R.id.chk_alert_tasbih);
		chkEnglish = (CheckBox) findViewById(R.id.chk_english_phrases);
		chkDarkMode = (CheckBox) findViewById(R.id.chk_dark_mode);
		spinIdle = (Spinner) findViewById(R.id.spin_idle_detection);
		spinFontSize = (Spinner) findViewById(R.id.spin_font_size);
		radioTheme = (RadioGroup) findViewById(R.id.radio_theme);

		chkVibrate.setChecked(mHelper.getParamBooleanValue("ALERT_VIBRATE"));
		chkVibrateAll.setChecked(mHelper.getParamBooleanValue("ALERT_VIBRATE_ALL"));
		chkSounds.setChecked(mHelper.getParamBooleanValue("ALERT_SOUNDS"));
		chkTasbih.setChecked(mHelper.getParamBooleanValue("ALERT_TASBIH"));
		chkEnglish.setChecked(mHelper.getParamBooleanValue("ENGLISH_PHRASES"));
		chkDarkMode.setChecked(bDarkMode);
		// Example: a stored value of 60 selects position 2, while 45 is not in the list and
		// selects position 0.
		spinIdle.setSelection(indexOf(IDLE_TIMES, mHelper.getParamIntValue("IDLE_DETECTION")));
		spinFontSize.setSelection(indexOf(FONT_SIZES, mHelper.getParamIntValue("FONT_SIZE")));

		// any other theme name is shown as gray, as the layouts do
		int nTheme = THEMES.length - 1;
		// The loop does not stop at a match, but theme names are distinct, so at most one index
		// matches. Example: "black_theme" gives index 4, which checks R.id.theme_gray.
		for (int i = 0; i < THEMES.length; i++) {
			if (THEMES[i].equalsIgnoreCase(bTheme)) {
				nTheme = i;
			}
		}
		radioTheme.check(THEME_IDS[nTheme]);

		// light mode: dark status bar icons (M and later)
		if (!bDarkMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Without this flag the status bar icons stay light and are hard to see on a light
			// theme.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	// values not in the list show the first choice
	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_setting_items, menu);
		// Icons are tinted right after inflating so that they follow the current theme's
		// colorIcon.
		menuOptionTheme(R.id.menu_done, menu);
		menuOptionTheme(R.id.menu_cancel, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void menuOptionTheme(int resourceId, Menu menu) {
		MenuItem item = menu.findItem(resourceId);
		if (item != null) {
			item.setIcon(getTintedDrawableIcon(item.getIcon(), R.attr.colorIcon));
		}
	}

	public Drawable getTintedDrawableIcon(Drawable icon, int nColorId) {
		// SRC_IN keeps the icon's shape and fills it with the resolved color.
		icon.setColorFilter(getColor(this, nColorId), PorterDuff.Mode.SRC_IN);
		return icon;
	}

	/**
	 * Resolves the attribute in the given context's theme, following references. For a color
	 * attribute, data then holds the ARGB value.
	 */
	public int getColor(Context context, int id) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(id, typedValue, true);
		return typedValue.data;
	}

	// eTasbih.onActivityResult (request 1) stores these in the settings table
	public void sendResult() {
		// getCheckedRadioButtonId returns -1 when no button is checked, nothing matches, and the
		// default index 0 sends "BLUE_THEME".
		int nTheme = 0;
		for (int i = 0; i < THEME_IDS.length; i++) {
			if (THEME_IDS[i] == radioTheme.getCheckedRadioButtonId()) {
				nTheme = i;
			}
		}

		Intent data = new Intent();
		data.putExtra("ALERT_VIBRATE", chkVibrate.isChecked());
		data.putExtra("ALERT_VIBRATE_ALL", chkVibrateAll.isChecked());
		data.putExtra("ALERT_SOUNDS", chkSounds.isChecked());
		data.putExtra("ALERT_TASBIH", chkTasbih.isChecked());
		data.putExtra("ENGLISH_PHRASES", chkEnglish.isChecked());
		data.putExtra("DARK_MODE", chkDarkMode.isChecked());
		// Example: spinner position 3 sends IDLE_TIMES[3], which is 120.
		data.putExtra("IDLE_DETECTION", IDLE_TIMES[spinIdle.getSelectedItemPosition()]);
		data.putExtra("FONT_SIZE", FONT_SIZES[spinFontSize.getSelectedItemPosition()]);
		data.putExtra("THEME", THEMES[nTheme]);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_done:
			sendResult();
			break;
		case R.id.menu_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, unknown ids included, so super is never consulted.
		return true;
	}
}

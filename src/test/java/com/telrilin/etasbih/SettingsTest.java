/*
 * Checks the settings screen that the app starts for a result. Done stores the theme, font size,
 * idle detection and English phrases, and the app uses them. Cancel leaves the stored and current
 * theme unchanged. openSettings captures the started intent with request code 1 and builds
 * Tab4Fragment as an activity from it. Each test then hands the result back to the app itself.
 */
package com.telrilin.etasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SettingsTest extends AppTestBase {

	/**
	 * The started intent goes back through the array so the caller can reply with it later.
	 */
	private static Tab4Fragment openSettings(eTasbih app, IntentForResult[] started) {
		app.selectItem(eTasbih.CMD_SETTINGS);
		started[0] = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(1, started[0].requestCode);
		return Robolectric.buildActivity(Tab4Fragment.class, started[0].intent).setup().get();
	}

	private static String firstPhrase(eTasbih app) {
		ListView list = (ListView) app.findViewById(R.id.list_phrase);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void doneStoresSettingsSwitchesLanguageAndRestartsInNewTheme() {
		eTasbih app = launch().get();
		String arabic = firstPhrase(app);
		IntentForResult[] started = new IntentForResult[1];
		Tab4Fragment settings = openSettings(app, started);

		((CheckBox) settings.findViewById(R.id.chk_english_phrases)).setChecked(true);
		((Spinner) settings.findViewById(R.id.spin_font_size)).setSelection(2);
		((Spinner) settings.findViewById(R.id.spin_idle_detection)).setSelection(3);
		((RadioGroup) settings.findViewById(R.id.radio_theme)).check(R.id.theme_green);
		// Spinner index 2 must be stored as font size 150 and index 3 as idle detection 120, as
		// the asserts below check.
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Passes the settings activity's result intent to the app as if it had returned.
		shadowOf(app).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		idle();

		eTasbihDbAdapter db = new eTasbihDbAdapter(app).open();
		db.loadSettingValues();
		assertEquals("GREEN_THEME", db.getParamValue("THEME"));
		assertEquals(150, db.getParamIntValue("FONT_SIZE"));
		assertEquals(120, db.getParamIntValue("IDLE_DETECTION"));
		assertTrue(db.getParamBooleanValue("ENGLISH_PHRASES"));
		// eTasbih.getInstance() is read rather than app, since applying the result may leave a
		// newer instance showing. English phrases change the first row's text.
		assertFalse(arabic.equals(firstPhrase(eTasbih.getInstance())));

		// the restarted app reads the new theme and shows its settings again
		eTasbih restarted = launch().get();
		assertEquals("GREEN_THEME", restarted.getCurrentTheme());
		assertEquals(150, restarted.getFontSize());
		// The restarted app reopens settings with the green theme already checked, reusing the
		// same array.
		assertEquals(R.id.theme_green, ((RadioGroup) openSettings(restarted, started).findViewById(R.id.radio_theme)).getCheckedRadioButtonId());
	}

	@Test
	public void cancelKeepsOldValues() {
		eTasbih app = launch().get();
		IntentForResult[] started = new IntentForResult[1];
		Tab4Fragment settings = openSettings(app, started);
		((RadioGroup) settings.findViewById(R.id.radio_theme)).check(R.id.theme_pink);
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancel));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		// Cancel returns no data.
		shadowOf(app).receiveResult(started[0].intent, Activity.RESULT_CANCELED, null);

		eTasbihDbAdapter db = new eTasbihDbAdapter(app).open();
		db.loadSettingValues();
		// WOOD_THEME stays stored and shown, as it was before the dialog.
		assertEquals("WOOD_THEME", db.getParamValue("THEME"));
		assertEquals("WOOD_THEME", app.getCurrentTheme());
	}
}

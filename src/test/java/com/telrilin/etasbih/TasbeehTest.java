package com.telrilin.etasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The tasbeeh screen (Tab2Fragment, eTasbihView): counting, menus, alerts, record and replay,
 * screen modes and keys. The app's own classes are instrumented, so their clock is Robolectric's
 * and time is moved with SystemClock and the main looper.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.telrilin.etasbih"})
public class TasbeehTest extends AppTestBase {

	// ---- helpers ----

	static void layout(eTasbih app) {
		View screen = app.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
	}

	static eTasbihView counter(eTasbih app) {
		return (eTasbihView) app.findViewById(R.id.etasbihview);
	}

	static void tap(eTasbih app) {
		eTasbihView v = counter(app);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void taps(eTasbih app, int n) {
		for (int i = 0; i < n; i++)
			tap(app);
	}

	/** Lets time pass on the app's clock, running the screen's timer on the way. */
	static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void key(eTasbih app, int code) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	static Menu actionMenu(eTasbih app) {
		return ((Toolbar) app.findViewById(R.id.action_bar)).getMenu();
	}

	static Menu topMenu(eTasbih app) {
		return ((Toolbar) app.findViewById(R.id.toolbartop)).getMenu();
	}

	static Menu bottomMenu(eTasbih app) {
		return ((Toolbar) app.findViewById(R.id.toolbarex)).getMenu();
	}

	static boolean shown(Menu menu, int id) {
		return menu.findItem(id).isVisible();
	}

	/** Taps a menu item the user can see. */
	static void click(Menu menu, int id) {
		assertTrue(shown(menu, id));
		menu.performIdentifierAction(id, 0);
		idle();
	}

	static void answer(String number) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String drawerCount(eTasbih app, int row) {
		ListView list = drawer(app);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.subtitle)).getText().toString();
	}

	/** What the counter view draws: its texts (count, rounds, timer, daily or remaining count,
	 * phrase) and the colour of each rectangle it fills. */
	static class Drawn {
		final List<String> texts = new ArrayList<>();
		final List<Integer> rects = new ArrayList<>();
	}

	static Drawn drawn(eTasbih app) {
		final Drawn drawn = new Drawn();
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(Rect r, Paint paint) {
				drawn.rects.add(paint.getColor());
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.texts.add(text);
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				drawn.texts.add(text.subSequence(start, end).toString().trim());
			}

			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				drawn.texts.add(new String(text, index, count).trim());
			}

			@Override
			public void drawTextRun(CharSequence text, int start, int end, int cs, int ce, float x, float y, boolean rtl, Paint paint) {
				drawn.texts.add(text.subSequence(start, end).toString().trim());
			}

			@Override
			public void drawTextRun(char[] text, int index, int count, int ci, int cc, float x, float y, boolean rtl, Paint paint) {
				drawn.texts.add(new String(text, index, count).trim());
			}
		};
		counter(app).draw(canvas);
		return drawn;
	}

	static List<String> texts(eTasbih app) {
		return drawn(app).texts;
	}

	/** Draws the whole window into a bitmap, as the screen shows it. */
	static void screenshot(eTasbih app) {
		layout(app);
		app.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
	}

	static eTasbihDbAdapter db(eTasbih app) {
		eTasbihDbAdapter db = new eTasbihDbAdapter(app).open();
		db.loadSettingValues();
		return db;
	}

	/** The vibration since the previous call, 0 when none. */
	static class Vibrations {
		final Vibrator vibrator;

		Vibrations(eTasbih app) {
			vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.cancel();
		}

		long last() {
			long ms = shadowOf(vibrator).isVibrating() ? shadowOf(vibrator).getMilliseconds() : 0;
			vibrator.cancel();
			return ms;
		}
	}

	/** Starts the app and counts the phrase the user taps in the phrase list. */
	static eTasbih startPhrase(int position) {
		eTasbih app = launch().get();
		ListView phrases = (ListView) app.findViewById(R.id.list_phrase);
		phrases.performItemClick(null, position, position);
		idle();
		settle(app);
		return app;
	}

	/** Lays out the counting screen and lets a second pass, drawing the screen on the way: the
	 * drawer ends its closing (it moves as it is drawn), and the app's clock, which starts near 0,
	 * gets past the keys' 500 ms guard. */
	static void settle(eTasbih app) {
		layout(app);
		idle();
		pass(1000);
		screenshot(app);
		idle();
	}

	// ---- jobs ----

	@Test
	public void tapsCountAndSaveCountTimeHistoryAndDrawerCount() {
		eTasbih app = startPhrase(0);
		long phrase = app.getActivePhraseId();
		assertTrue(phrase > 0);
		assertEquals(app.getString(R.string.label2), drawer(app).getAdapter().getItem(2));

		pass(3000);
		taps(app, 4);

		HashMap<String, Long> last = db(app).getLastPhraseDetails();
		assertEquals(phrase, (long) last.get("id"));
		assertEquals(4L, (long) last.get("count"));
		assertTrue(last.get("elapsed") >= 3000);
		assertEquals(app.getActiveHistoryId(), (long) last.get("history_id"));
		assertEquals(4, db(app).getTasbihDailyValue(phrase));
		assertEquals("4", drawerCount(app, 2));
		// count, time on the screen (open 4 s) and the day's count
		assertEquals("[4, 00:00:04, 4]", texts(app).subList(0, 3).toString());

		// a tap on the 20 px edge does not count
		long t = SystemClock.uptimeMillis();
		counter(app).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(4L, (long) db(app).getLastPhraseDetails().get("count"));
	}

	@Test
	public void subtractTakesOneAndResetAsksFirst() {
		eTasbih app = startPhrase(0);
		long phrase = app.getActivePhraseId();
		taps(app, 3);

		click(actionMenu(app), R.id.menu_subtract);
		assertEquals(2L, (long) db(app).getLastPhraseDetails().get("count"));
		assertEquals(2, db(app).getTasbihDailyValue(phrase));
		assertEquals("2", drawerCount(app, 2));

		// reset pauses and asks; "no" keeps the count
		click(actionMenu(app), R.id.menu_reset);
		assertTrue(shown(actionMenu(app), R.id.menu_play));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.reset_tasbih_confirm), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2L, (long) db(app).getLastPhraseDetails().get("count"));

		click(actionMenu(app), R.id.menu_reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0L, (long) db(app).getLastPhraseDetails().get("count"));
		assertEquals("0", drawerCount(app, 2));
		assertTrue(shown(actionMenu(app), R.id.menu_pause));
		assertFalse(shown(actionMenu(app), R.id.menu_play));
		tap(app);
		assertEquals(1L, (long) db(app).getLastPhraseDetails().get("count"));
		// count, time, and the day's count, which a reset keeps
		assertEquals("[1, 00:00:00, 3]", texts(app).subList(0, 3).toString());
	}

	@Test
	public void stepAndTargetFromTopToolbar() {
		eTasbih app = startPhrase(0);
		Vibrations vibrations = new Vibrations(app);

		click(topMenu(app), R.id.menu_custom_step);
		answer("3");
		click(topMenu(app), R.id.menu_target);
		answer("5");
		taps(app, 4);

		HashMap<String, Long> last = db(app).getLastPhraseDetails();
		assertEquals(12L, (long) last.get("count"));
		assertEquals(3L, (long) last.get("step"));
		assertEquals(5L, (long) last.get("target"));
		assertEquals(12, db(app).getTasbihDailyValue(app.getActivePhraseId()));
		// 12 with a target of 5 shows 2, and 2 rounds done
		assertEquals("[2, 2]", texts(app).subList(0, 2).toString());
		assertEquals(0L, vibrations.last());

		// 15 is a multiple of the target: the count rounds to 0 and the alert plays
		tap(app);
		assertEquals(500L, vibrations.last());
		assertEquals("[0, 3]", texts(app).subList(0, 2).toString());
		assertEquals(15L, (long) db(app).getLastPhraseDetails().get("count"));

		// a reset goes back to a step of 1, on the screen as in the history
		click(actionMenu(app), R.id.menu_reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		tap(app);
		last = db(app).getLastPhraseDetails();
		assertEquals(1L, (long) last.get("count"));
		assertEquals(1L, (long) last.get("step"));
		assertEquals(5L, (long) last.get("target"));
	}

	@Test
	public void groupOfTwoPhrasesCountsEachInTurn() {
		eTasbih app = launch().get();
		eTasbihDbAdapter db = db(app);
		long alpha = db.editTasbihPhrase(0, "Alpha");
		long beta = db.editTasbihPhrase(0, "Beta");
		long group = db.editTasbihGroup(0, "Pair");
		db.setGroupPhrase(group, alpha, 0, 2);
		db.setGroupPhrase(group, beta, 0, 3);

		// the app starts again and lists the new group
		app = launch().get();
		drawer(app).performItemClick(null, 1, 1);
		idle();
		ExpandableListView groups = (ExpandableListView) app.findViewById(R.id.list_group);
		int pos = 0;
		for (Cursor row = (Cursor) groups.getExpandableListAdapter().getGroup(0); !"Pair".equals(row.getString(row.getColumnIndexOrThrow("name"))); )
			row = (Cursor) groups.getExpandableListAdapter().getGroup(++pos);
		groups.expandGroup(pos);
		groups.performItemClick(null, pos + 1, 0);
		idle();
		settle(app);
		Vibrations vibrations = new Vibrations(app);

		assertEquals(group, app.getActiveGroupId());
		assertTrue(texts(app).contains("Alpha"));
		tap(app);
		assertEquals(alpha, app.getActivePhraseId());
		List<String> shown = texts(app);
		assertTrue(shown.toString(), shown.contains("Alpha") && shown.contains("1"));

		// the second tap ends Alpha's 2: the alert for an item's end, and Beta comes
		tap(app);
		assertEquals(200L, vibrations.last());
		assertEquals(beta, app.getActivePhraseId());
		shown = texts(app);
		assertTrue(shown.toString(), shown.contains("Beta") && shown.contains("3"));

		// three more end the round of 5: the count rounds, one round done, Alpha again
		taps(app, 3);
		assertEquals(500L, vibrations.last());
		shown = texts(app);
		assertTrue(shown.toString(), shown.contains("Alpha"));
		assertEquals("[0, 1]", shown.subList(0, 2).toString());
		assertEquals(alpha, app.getActivePhraseId());

		Cursor history = db.fetchAlleTasbihGroupHistory(false);
		assertEquals(1, history.getCount());
		assertEquals(5, history.getInt(history.getColumnIndexOrThrow(eTasbihDbAdapter.KEY_COUNT)));
		assertEquals("5", drawerCount(app, 2));
	}

	@Test
	public void alertTogglesInBottomToolbarAreStoredAndUsed() {
		eTasbih app = startPhrase(0);
		final int[] sounds = new int[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds[0]++);
		Vibrations vibrations = new Vibrations(app);

		tap(app);
		assertEquals(1, sounds[0]);
		assertEquals(0L, vibrations.last());

		click(bottomMenu(app), R.id.menu_every_sound);
		click(bottomMenu(app), R.id.menu_every_x_sound);
		click(bottomMenu(app), R.id.menu_every_vibrate);
		assertEquals(200L, vibrations.last());
		click(bottomMenu(app), R.id.menu_every_x_vibrate);
		assertEquals(0L, vibrations.last());

		eTasbihDbAdapter db = db(app);
		assertFalse(db.getParamBooleanValue("ALERT_TASBIH"));
		assertFalse(db.getParamBooleanValue("ALERT_SOUNDS"));
		assertTrue(db.getParamBooleanValue("ALERT_VIBRATE_ALL"));
		assertFalse(db.getParamBooleanValue("ALERT_VIBRATE"));

		// now every tap vibrates and none sounds
		sounds[0] = 0;
		tap(app);
		assertEquals(0, sounds[0]);
		assertEquals(70L, vibrations.last());

		// the tick comes back when switched on again
		click(bottomMenu(app), R.id.menu_every_sound);
		assertEquals(1, sounds[0]);
		assertTrue(db(app).getParamBooleanValue("ALERT_TASBIH"));
	}

	@Test
	public void recordTimesThreeCountsAndReplaysThem() {
		eTasbih app = startPhrase(0);
		long phrase = app.getActivePhraseId();
		Menu menu = actionMenu(app);

		click(menu, R.id.menu_record);
		assertTrue(shown(menu, R.id.menu_stop));
		assertFalse(shown(menu, R.id.menu_record));
		SystemClock.sleep(1500);
		tap(app);
		SystemClock.sleep(1200);
		tap(app);
		SystemClock.sleep(800);
		tap(app);

		// the record is the mean of the last two gaps (Robolectric's frame after the first count
		// takes 15 ms of its clock), and the replay starts at once: a count each time a record's
		// length has passed (the screen's timer ticks every 100 ms)
		assertEquals(1000, db(app).getPhraseRecord(phrase), 10);
		assertTrue(shown(menu, R.id.menu_repeat));
		assertTrue(shown(topMenu(app), R.id.menu_minimize));
		pass(2500);
		assertEquals(5L, (long) db(app).getLastPhraseDetails().get("count"));

		click(menu, R.id.menu_pause);
		pass(3000);
		assertEquals(5L, (long) db(app).getLastPhraseDetails().get("count"));
		click(menu, R.id.menu_play);
		pass(2500);
		assertEquals(7L, (long) db(app).getLastPhraseDetails().get("count"));

		click(menu, R.id.menu_stop);
		assertTrue(shown(menu, R.id.menu_record));
		pass(3000);
		assertEquals(7L, (long) db(app).getLastPhraseDetails().get("count"));

		// "repeat to 100" stops at the hundred
		taps(app, 88);
		click(menu, R.id.menu_repeat_100);
		pass(10000);
		assertEquals(100L, (long) db(app).getLastPhraseDetails().get("count"));
		assertTrue(shown(menu, R.id.menu_play));

		// "repeat" goes on from there
		click(menu, R.id.menu_repeat);
		pass(2500);
		assertEquals(102L, (long) db(app).getLastPhraseDetails().get("count"));
		assertEquals(102, db(app).getTasbihDailyValue(phrase));

		// opened again from the list, the phrase offers its replay
		drawer(app).performItemClick(null, 0, 0);
		idle();
		((ListView) app.findViewById(R.id.list_phrase)).performItemClick(null, 0, 0);
		idle();
		assertEquals(phrase, app.getActivePhraseId());
		assertTrue(shown(menu, R.id.menu_repeat_100));
		assertTrue(shown(topMenu(app), R.id.menu_minimize));
		click(menu, R.id.menu_repeat_100);
		pass(1500);
		assertEquals(103L, (long) db(app).getLastPhraseDetails().get("count"));
	}

	@Test
	public void idleTimePausesCounting() {
		eTasbih app = startPhrase(0);
		taps(app, 2);
		assertEquals(60, app.getIdleTime());

		pass(59000);
		screenshot(app);
		assertTrue(shown(actionMenu(app), R.id.menu_pause));

		pass(2000);
		screenshot(app);
		assertTrue(shown(actionMenu(app), R.id.menu_play));
		assertFalse(shown(actionMenu(app), R.id.menu_subtract));
		assertTrue(db(app).getLastPhraseDetails().get("elapsed") >= 60000);
		tap(app);
		assertEquals(2L, (long) db(app).getLastPhraseDetails().get("count"));

		// the day's time holds the minute counted, not the time paused
		pass(100000);
		click(actionMenu(app), R.id.menu_play);
		tap(app);
		assertEquals(3L, (long) db(app).getLastPhraseDetails().get("count"));
		Cursor day = db(app).fetchAlleTasbihHistoryDaily(false);
		assertTrue(day.getLong(day.getColumnIndexOrThrow("elapsed")) < 100000);
	}

	@Test
	public void blackScreenAndFullScreenDrawAndBackLeavesThem() {
		eTasbih app = startPhrase(0);
		taps(app, 2);
		View top = app.findViewById(R.id.toolbartop);
		View bottom = app.findViewById(R.id.toolbarex);

		// black screen: all black, taps count unseen
		click(topMenu(app), R.id.menu_invisible);
		assertEquals(app.getString(R.string.blackscreen_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSupportActionBar().isShowing());
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		screenshot(app);
		tap(app);
		assertEquals(3L, (long) db(app).getLastPhraseDetails().get("count"));
		Drawn shown = drawn(app);
		assertEquals("[]", shown.texts.toString());
		assertEquals("[" + Color.BLACK + "]", shown.rects.toString());

		key(app, KeyEvent.KEYCODE_BACK);
		assertTrue(app.getSupportActionBar().isShowing());
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals("3", texts(app).get(0));

		// black screen with counter: the count shows where the finger is, on black
		click(topMenu(app), R.id.menu_invisible_counter);
		screenshot(app);
		tap(app);
		shown = drawn(app);
		assertEquals("[4, 4]", shown.texts.toString());
		assertEquals("[" + Color.BLACK + "]", shown.rects.toString());
		key(app, KeyEvent.KEYCODE_BACK);
		assertTrue(app.getSupportActionBar().isShowing());

		// full screen: the counting screen alone
		click(topMenu(app), R.id.menu_fullscreen);
		assertEquals(app.getString(R.string.fullscreen_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSupportActionBar().isShowing());
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		screenshot(app);
		assertEquals("4", texts(app).get(0));
		key(app, KeyEvent.KEYCODE_BACK);
		assertTrue(app.getSupportActionBar().isShowing());
		assertEquals(View.VISIBLE, top.getVisibility());
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
	}

	@Test
	public void extraToolbarsHideAndShow() {
		eTasbih app = startPhrase(0);
		View top = app.findViewById(R.id.toolbartop);
		View bottom = app.findViewById(R.id.toolbarex);
		assertEquals(View.VISIBLE, top.getVisibility());

		click(actionMenu(app), R.id.menu_hide_settings);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		assertFalse(shown(actionMenu(app), R.id.menu_hide_settings));
		assertFalse(db(app).getParamBooleanValue("EXTRA_TOOLBAR"));

		click(actionMenu(app), R.id.menu_show_settings);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertTrue(shown(actionMenu(app), R.id.menu_hide_settings));
		assertTrue(db(app).getParamBooleanValue("EXTRA_TOOLBAR"));
	}

	@Test
	public void bottomToolbarModeThemeFlowerAndFontAreStored() {
		eTasbih app = startPhrase(0);
		taps(app, 3);

		click(bottomMenu(app), R.id.menu_without_flower);
		assertTrue(shown(bottomMenu(app), R.id.menu_with_flower));
		assertFalse(shown(bottomMenu(app), R.id.menu_without_flower));
		assertTrue(db(app).getParamBooleanValue("WITH_FLOWER"));
		click(bottomMenu(app), R.id.font_4);
		assertEquals(175, db(app).getParamIntValue("FONT_SIZE"));
		assertEquals(175, app.getFontSize());

		// dark mode restarts the app on the same count
		assertFalse(app.getDarkMode());
		click(bottomMenu(app), R.id.menu_dark_mode);
		assertTrue(db(app).getParamBooleanValue("DARK_MODE"));
		eTasbih dark = eTasbih.getInstance();
		assertTrue(dark != app);
		assertTrue(dark.getDarkMode());
		assertEquals(eTasbih.CMD_TASBEEH, dark.getSelectItem());
		layout(dark);
		idle();
		assertTrue(shown(bottomMenu(dark), R.id.menu_light_mode));
		assertTrue(shown(bottomMenu(dark), R.id.menu_with_flower));
		assertTrue(texts(dark).contains("3"));

		click(bottomMenu(dark), R.id.color_green);
		assertEquals("GREEN_THEME", db(dark).getParamValue("THEME"));
		eTasbih green = eTasbih.getInstance();
		assertTrue(green != dark);
		assertEquals("GREEN_THEME", green.getCurrentTheme());
		assertEquals(eTasbih.CMD_TASBEEH, green.getSelectItem());
		screenshot(green);
	}

	@Test
	public void volumeKeysCountWhenSwitchedOnAndHeadsetKeyCounts() {
		eTasbih app = startPhrase(0);
		taps(app, 2);

		// off: the volume keys leave the count alone
		assertTrue(shown(topMenu(app), R.id.menu_volume_keys));
		assertFalse(shown(topMenu(app), R.id.menu_unvolume_keys));
		key(app, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(2L, (long) db(app).getLastPhraseDetails().get("count"));

		click(topMenu(app), R.id.menu_volume_keys);
		assertTrue(app.getUseVolumeKeys());
		assertTrue(shown(topMenu(app), R.id.menu_unvolume_keys));
		assertFalse(shown(topMenu(app), R.id.menu_volume_keys));
		key(app, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(3L, (long) db(app).getLastPhraseDetails().get("count"));
		// a second press within 500 ms does not count
		SystemClock.sleep(300);
		key(app, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(3L, (long) db(app).getLastPhraseDetails().get("count"));
		SystemClock.sleep(300);
		key(app, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(4L, (long) db(app).getLastPhraseDetails().get("count"));
		SystemClock.sleep(600);
		key(app, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(3L, (long) db(app).getLastPhraseDetails().get("count"));
		assertEquals(3, db(app).getTasbihDailyValue(app.getActivePhraseId()));
		SystemClock.sleep(600);
		key(app, KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(4L, (long) db(app).getLastPhraseDetails().get("count"));

		// switched off again, the menu shows the way back on
		click(topMenu(app), R.id.menu_unvolume_keys);
		assertFalse(app.getUseVolumeKeys());
		assertTrue(shown(topMenu(app), R.id.menu_volume_keys));
		SystemClock.sleep(600);
		key(app, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(4L, (long) db(app).getLastPhraseDetails().get("count"));
	}
}

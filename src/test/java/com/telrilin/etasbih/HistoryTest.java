/*
 * Most tests first call counted, which launches the app, counts on the tasbeeh screen, writes
 * older sessions through the adapter and fills the fields with ids and names. They then move
 * between screens with open, which taps a drawer row (0 phrases, 1 groups, 3 phrase history, 4
 * group history, 5 statistics), and read lists back through rows as "date|text|…" strings.
 * Expected dates come from day and label, both computed from the current clock, so rows written N
 * days ago match the app's labels on any day. The statistics view's chart and its redraw handler
 * are private and read through reflection. Every screen change, menu pick or dialog button is
 * followed by idle so that fragment changes settle before the next check.
 */
package com.telrilin.etasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * History of phrases and groups (Tab3Fragment) and statistics of a phrase (Tab8Fragment,
 * eTasbihStatisticView), on counts made on the tasbeeh screen and on earlier days written through
 * the app's adapter.
 */
public class HistoryTest extends AppTestBase {
	/**
	 * Set by counted or by a test that launches the app itself; every helper reads the app through
	 * it.
	 */
	private eTasbih app;
	/**
	 * Adapter of the fragment shown at launch; it writes the earlier sessions and reads stored
	 * ones back.
	 */
	private eTasbihDbAdapter db;
	/**
	 * Phrase A is row 0 of the phrase list, phrase B row 1 and group G the third group, filled by
	 * countPhraseA, counted and countGroup.
	 */
	private long idA, idB, idG;
	private String nameA, nameB, nameG;

	/**
	 * Today: phrase A counted 5, phrase B 4 times by 3 (12), group G (rounds of 99) 100. Earlier,
	 * each with its day row: A 33 two days ago (session 101, 01:02:03), B 7 ten days ago (102,
	 * 00:01:00), A 20, 40 and 50 at 30, 100 and 400 days ago (103-105); G 66 three days ago (101).
	 */
	private void counted() {
		// The fragment shown at launch must be an eTasbihFragment. A is counted first, so its
		// session is the older of today's two and is listed after B's.
		app = launch().get();
		db = ((eTasbihFragment) shown()).getHelper();
		countPhraseA();

		open(0);
		ListView phrases = (ListView) app.findViewById(R.id.list_phrase);
		idB = phrases.getItemIdAtPosition(1);
		nameB = name(phrases.getItemAtPosition(1));
		// B is started directly. Its history row later reads 4×3 over 12, so the 3 passed here is
		// the factor that turns four taps into 12.
		app.startTasbih(idB, 0, nameB, 0, 0, 0, false, 3, 0);
		idle();
		count(4);

		// 100 counts in a group whose rounds are 99 make one full round plus 1.
		countGroup(100);

		// 3723000 ms is 1 h 2 min 3 s, shown as 01:02:03, and 60000 ms is one minute.
		earlier(idA, 101, 33, 3723000, 2);
		earlier(idB, 102, 7, 60000, 10);
		earlier(idA, 103, 20, 0, 30);
		earlier(idA, 104, 40, 0, 100);
		earlier(idA, 105, 50, 0, 400);
		// G's earlier session reuses history id 101 because group history is a table separate from
		// phrase history.
		db.addTableData(eTasbihDbAdapter.SQLITE_TABLE_GROUP_HISTORY, new String[] {"history_id", "group_id", "tasbih_count", "elapsed", "created_date"},
				new String[] {"101", "" + idG, "66", "60000", day(3) + "100000"});
	}

	/** Taps the first phrase of the list and counts it 5 times on the tasbeeh screen. */
	private void countPhraseA() {
		// The phrase list must be on screen. Tapping row 0 opens the tasbeeh screen on A.
		ListView phrases = (ListView) app.findViewById(R.id.list_phrase);
		idA = phrases.getItemIdAtPosition(0);
		nameA = name(phrases.getItemAtPosition(0));
		phrases.performItemClick(null, 0, idA);
		idle();
		count(5);
	}

	/** Opens the groups, taps the first phrase of the third group and counts. */
	private void countGroup(int times) {
		open(1);
		ExpandableListView groups = (ExpandableListView) app.findViewById(R.id.list_group);
		// With no group expanded, flat position 2 is the third group, and its item is a cursor on
		// that group's row.
		Cursor group = (Cursor) groups.getItemAtPosition(2);
		idG = group.getLong(group.getColumnIndexOrThrow("_id"));
		nameG = name(group);
		// After the group is expanded, flat position 3 is its first child, and tapping a child
		// starts the whole group.
		groups.expandGroup(2);
		groups.performItemClick(null, 3, 0);
		idle();
		count(times);
	}

	/** A session of a phrase on an earlier day and its day row. */
	private void earlier(long phraseId, int historyId, int count, long elapsed, int daysAgo) {
		String[] fields = {"history_id", "phrase_id", "tasbih_count", "elapsed", "created_date"};
		// The session row is stamped 10:00:00 on its day (yyyyMMdd followed by 100000), while its
		// daily row holds the date alone under the same history id.
		db.addTableData(eTasbihDbAdapter.SQLITE_TABLE_HISTORY, fields, new String[] {"" + historyId, "" + phraseId, "" + count, "" + elapsed, day(daysAgo) + "100000"});
		db.addTableData(eTasbihDbAdapter.SQLITE_TABLE_HISTORY_DAILY, fields, new String[] {"" + historyId, "" + phraseId, "" + count, "" + elapsed, day(daysAgo)});
	}

	private void count(int times) {
		// Works only while the tasbeeh screen is shown, because the shown fragment is cast to
		// Tab2Fragment.
		for (int i = 0; i < times; i++)
			((Tab2Fragment) shown()).incTasbih();
	}

	private Fragment shown() {
		return app.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void open(int drawerRow) {
		// idle lets the fragment transaction started by the drawer finish before anything is read.
		drawer(app).performItemClick(null, drawerRow, drawerRow);
		idle();
	}

	private void menu(int id) {
		// Selects an options item by id through the activity, as a tap in the menu would.
		app.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private void tap(int listId, int position) {
		ListView list = (ListView) app.findViewById(listId);
		// Taps like a real click, passing the row's own id.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Long-presses a row and picks open (0), statistics (1) or delete (2) in its context menu. */
	private AlertDialog longPress(int listId, int position, int item) {
		ListView list = (ListView) app.findViewById(listId);
		// List children are indexed from the first visible row, so the position is shifted; the
		// check fails if no context menu opens.
		assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
		// The context menu appears as an AlertDialog list titled with the row's name, and callers
		// check that title.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		menu.getListView().performItemClick(null, item, item);
		idle();
		return menu;
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void confirm(int button) {
		// Clicks one button of the latest dialog, for example BUTTON_POSITIVE to confirm a delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Back once the drawer has finished closing (its animation does not run under Robolectric). */
	private void back() {
		((DrawerLayout) app.findViewById(R.id.drawer_layout)).closeDrawer(drawer(app), false);
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static String name(Object row) {
		Cursor cursor = (Cursor) row;
		// History and group list rows are cursors, and their name column holds the shown name.
		return cursor.getString(cursor.getColumnIndexOrThrow("name"));
	}

	private static String day(int daysAgo) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
		// yyyyMMdd matches the date stored in created_date and the chart's day values, which the
		// tests parse as numbers. Calendar.add crosses month and year ends, so 400 days back lands
		// on the right calendar day.
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	private static String label(int daysAgo) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
		// dd.MM.yyyy is how the history lists label days before today; today's rows use the today
		// string instead.
		return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
	}

	private String today() {
		return app.getString(R.string.today);
	}

	private String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	/** Each row as its date label (empty when hidden) and the texts of the given views, split by "|". */
	private List<String> rows(int listId, int... ids) {
		ListView list = (ListView) app.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView date = (TextView) row.findViewById(R.id.updated);
			// Only the first row of each day shows its date; later rows of that day give an empty
			// label, as the second of today's rows does.
			String s = date.getVisibility() == View.VISIBLE ? date.getText().toString() : "";
			for (int id : ids)
				s += "|" + ((TextView) row.findViewById(id)).getText();
			rows.add(s);
		}
		return rows;
	}

	private String drawerCount(int row) {
		// The drawer row's subtitle, which for the history rows shows the stored total.
		View view = drawer(app).getAdapter().getView(row, null, drawer(app));
		return ((TextView) view.findViewById(R.id.subtitle)).getText().toString();
	}

	/** The days of the statistics view's chart. */
	private eTasbihStat chart() throws Exception {
		// The field is declared on StatisticView, so it is looked up there and then read from the
		// view found by id.
		Field field = StatisticView.class.getDeclaredField("mGroupExpand");
		field.setAccessible(true);
		return (eTasbihStat) field.get(app.findViewById(R.id.etasbihstatview));
	}

	/** Whether the statistics view's refresh loop has its next round queued. */
	private static boolean refreshing(View view) throws Exception {
		Field field = eTasbihStatisticView.class.getDeclaredField("mRedrawHandler");
		field.setAccessible(true);
		// hasMessages(0) checks for a queued message whose what is 0.
		return ((Handler) field.get(view)).hasMessages(0);
	}

	/** Draws the statistics view into a bitmap and returns the texts drawn. */
	private List<String> drawStatistics() {
		View view = app.findViewById(R.id.etasbihstatview);
		final List<String> texts = new ArrayList<String>();
		// The bitmap takes the view's laid-out size, and createBitmap rejects a width or height of
		// 0. The overridden drawText records every string and still draws it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		view.draw(canvas);
		return texts;
	}

	@Test
	public void phraseHistoryListsSessionsNewestFirstWithTotalsAndTapContinuesSession() {
		counted();
		open(3);

		assertTrue(shown() instanceof Tab3Fragment);
		// Newest first: B today, then A today with its date hidden, then the earlier sessions by
		// date, each with count and elapsed time.
		assertEquals(Arrays.asList(
				today() + "|" + nameB + "|4×3\n12|00:00:00",
				"|" + nameA + "|5|00:00:00",
				label(2) + "|" + nameA + "|33|01:02:03",
				label(10) + "|" + nameB + "|7|00:01:00",
				label(30) + "|" + nameA + "|20|00:00:00",
				label(100) + "|" + nameA + "|40|00:00:00",
				label(400) + "|" + nameA + "|50|00:00:00"),
				rows(R.id.list_phrase, R.id.name, R.id.tasbih_count, R.id.elapsed));
		// Phrase totals are 12+5+33+7+20+40+50 = 167 and 01:02:03 + 00:01:00 = 01:03:03. The
		// overall header adds group history: 167+166 = 333 and one more minute, 01:04:03.
		assertEquals("167", text(R.id.header_count_phrase));
		assertEquals("01:03:03", text(R.id.header_elapsed_phrase));
		assertEquals("333", text(R.id.header_count));
		assertEquals("01:04:03", text(R.id.header_elapsed));
		// Drawer rows 3 and 4 show the phrase total and the group total, 100+66 = 166.
		assertEquals("167", drawerCount(3));
		assertEquals("166", drawerCount(4));

		// Row 2 is A's session 101 from two days ago; tapping continues it, so one more count
		// stores 34.
		tap(R.id.list_phrase, 2);
		assertEquals(101, ((Tab2Fragment) shown()).getActiveHistoryId());
		count(1);
		Cursor session = db.fetchTasbihHistoryById(101, false);
		assertEquals(34, session.getInt(session.getColumnIndexOrThrow("tasbih_count")));
	}

	@Test
	public void dailyHistoryShowsOneRowAPhraseADayAndTapReopensItsSession() {
		counted();
		open(3);
		menu(R.id.menu_show_daily);

		// The daily view swaps in a second list and holds one row per phrase and day.
		assertEquals(View.GONE, app.findViewById(R.id.list_phrase).getVisibility());
		assertEquals(View.VISIBLE, app.findViewById(R.id.list_phrase_daily).getVisibility());
		assertEquals(Arrays.asList(
				today() + "|" + nameB + "|12",
				"|" + nameA + "|5",
				label(2) + "|" + nameA + "|33",
				label(10) + "|" + nameB + "|7",
				label(30) + "|" + nameA + "|20",
				label(100) + "|" + nameA + "|40",
				label(400) + "|" + nameA + "|50"),
				rows(R.id.list_phrase_daily, R.id.name, R.id.tasbih_count));

		// Reopening session 101 from the daily list puts its extra count on today's daily row for
		// A, 5+1 = 6, now listed first. The session itself reaches 34 and moves to the top of the
		// normal list under today.
		tap(R.id.list_phrase_daily, 2);
		assertEquals(101, ((Tab2Fragment) shown()).getActiveHistoryId());
		count(1);
		open(3);
		assertEquals(Arrays.asList(today() + "|" + nameA + "|6", "|" + nameB + "|12", label(2) + "|" + nameA + "|33"),
				rows(R.id.list_phrase_daily, R.id.name, R.id.tasbih_count).subList(0, 3));

		menu(R.id.menu_show_normal);
		assertEquals(View.VISIBLE, app.findViewById(R.id.list_phrase).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.list_phrase_daily).getVisibility());
		assertEquals(today() + "|" + nameA + "|34", rows(R.id.list_phrase, R.id.name, R.id.tasbih_count).get(0));
	}

	@Test
	public void groupHistoryShowsRoundsAndTapContinuesTheGroup() {
		counted();
		open(4);

		// Group history shows the group list and hides the phrase list and its header.
		assertEquals(View.VISIBLE, app.findViewById(R.id.list_group).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.list_phrase).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.header_layout_phrase).getVisibility());
		// The round column shows full rounds of 99 over the rest: 100 is 1 and +1, and 66 is 0 and
		// +66.
		assertEquals(Arrays.asList(
				today() + "|" + nameG + "|1\n+1|100|00:00:00",
				label(3) + "|" + nameG + "|0\n+66|66|00:01:00"),
				rows(R.id.list_group, R.id.name, R.id.tasbih_int_count, R.id.tasbih_count, R.id.elapsed));
		// The elapsed total comes from the earlier row alone, since today's group row shows
		// 00:00:00.
		assertEquals("166", text(R.id.header_count_group));
		assertEquals("00:01:00", text(R.id.header_elapsed_group));

		// Continuing the three-day-old session: 66+33 = 99 completes one round with nothing over,
		// so the row reads 1 with no second line. It moves to the top under today and keeps its
		// minute.
		tap(R.id.list_group, 1);
		assertEquals(101, ((Tab2Fragment) shown()).getActiveGroupHistoryId());
		assertEquals(idG, ((Tab2Fragment) shown()).getActiveGroupId());
		count(33);
		open(4);
		assertEquals(today() + "|" + nameG + "|1|99|00:01:00", rows(R.id.list_group, R.id.name, R.id.tasbih_int_count, R.id.tasbih_count, R.id.elapsed).get(0));
	}

	@Test
	public void longPressOpensTheSessionOrShowsItsStatistics() throws Exception {
		counted();
		open(3);
		// Row 3 is B ten days ago. Its chart spans from that day to today, 11 days, with a total
		// of 7+12.
		assertEquals(nameB, shadowOf(longPress(R.id.list_phrase, 3, 1)).getTitle().toString());
		assertTrue(shown() instanceof Tab8Fragment);
		assertEquals(11, chart().getItemCount());
		assertEquals(7 + 12, chart().getTotalCount());

		open(3);
		longPress(R.id.list_phrase, 2, 0);
		assertEquals(101, ((Tab2Fragment) shown()).getActiveHistoryId());

		open(3);
		menu(R.id.menu_show_daily);
		// In the daily list row 3 is B's day, and opening it reopens session 102.
		assertEquals(nameB, shadowOf(longPress(R.id.list_phrase_daily, 3, 0)).getTitle().toString());
		assertEquals(102, ((Tab2Fragment) shown()).getActiveHistoryId());

		open(4);
		assertEquals(nameG, shadowOf(longPress(R.id.list_group, 1, 0)).getTitle().toString());
		assertEquals(101, ((Tab2Fragment) shown()).getActiveGroupHistoryId());
	}

	@Test
	public void longPressDeleteAsksThenRemovesTheRow() {
		counted();
		open(3);
		// Row 3 is B's session 102. Cancel keeps all seven rows; confirm removes the session and
		// its daily row and takes 7 off the total, 167-7 = 160.
		longPress(R.id.list_phrase, 3, 2);
		assertEquals(app.getString(R.string.delete_confirm), dialogMessage());
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(7, rows(R.id.list_phrase).size());

		longPress(R.id.list_phrase, 3, 2);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, rows(R.id.list_phrase).size());
		assertEquals(0, db.fetchTasbihHistoryById(102, false).getCount());
		assertEquals(6, rows(R.id.list_phrase_daily).size());
		assertEquals("160", text(R.id.header_count_phrase));

		// the session still open on the tasbeeh screen (B today) is cleared there with its row
		assertEquals(2, app.getActiveHistoryId());
		longPress(R.id.list_phrase, 0, 2);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, app.getActiveHistoryId());

		menu(R.id.menu_show_daily);
		// Deleting a daily row removes only that row: the daily list drops to four while the
		// session list stays at five.
		longPress(R.id.list_phrase_daily, 3, 2);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, rows(R.id.list_phrase_daily).size());
		assertEquals(5, rows(R.id.list_phrase).size());

		open(4);
		// Deleting today's group row, which is the active group session, leaves the row from three
		// days ago and clears the active group history id.
		longPress(R.id.list_group, 0, 2);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(label(3) + "|" + nameG), rows(R.id.list_group, R.id.name));
		assertEquals(0, app.getActiveGroupHistoryId());
	}

	@Test
	public void clearAllAsksThenEmptiesPhraseOrGroupHistory() {
		counted();
		open(3);
		menu(R.id.menu_clear_all);
		assertEquals(app.getString(R.string.clear_history_confirm), dialogMessage());
		// Clearing phrase history empties both phrase lists and ends the active phrase session,
		// but leaves group history and its active session until group history is cleared as well.
		confirm(DialogInterface.BUTTON_POSITIVE);

		assertEquals(0, rows(R.id.list_phrase).size());
		assertEquals(0, rows(R.id.list_phrase_daily).size());
		assertEquals("0", text(R.id.header_count_phrase));
		assertEquals(2, rows(R.id.list_group).size());
		assertEquals(0, app.getActiveHistoryId());
		assertTrue(app.getActiveGroupHistoryId() > 0);

		open(4);
		menu(R.id.menu_clear_all);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(R.id.list_group).size());
		assertEquals("0", text(R.id.header_count_group));
		assertEquals("0", text(R.id.header_count));
		assertEquals(0, app.getActiveGroupHistoryId());
	}

	@Test
	public void statisticsChartHoldsEveryDayAndEachPeriodItsTotal() throws Exception {
		counted();
		open(3);
		// Row 1 is A today, and its chart runs from A's oldest day, 400 days back, to today.
		longPress(R.id.list_phrase, 1, 1);

		eTasbihStat chart = chart();
		// Every day in that span is an item, 0 where nothing was counted, so the index is 400
		// minus days ago: 100 days ago is 300, 30 is 370, 2 is 398, yesterday 399. The total is
		// 50+40+20+33+5 = 148.
		assertEquals(401, chart.getItemCount());
		assertEquals(Long.parseLong(day(400)), chart.getItem(0).getMade());
		assertEquals(Long.parseLong(day(0)), chart.getItem(400).getMade());
		assertEquals(50, chart.getItem(0).getCount());
		assertEquals(40, chart.getItem(300).getCount());
		assertEquals(20, chart.getItem(370).getCount());
		assertEquals(33, chart.getItem(398).getCount());
		assertEquals(0, chart.getItem(399).getCount());
		assertEquals(5, chart.getItem(400).getCount());
		assertEquals(148, chart.getTotalCount());

		// the chart's header: total of the period shown / total of all days; last 7 days first
		String total = app.getString(R.string.header_name);
		// Period totals: the last 7 days give 33+5 = 38, the last 40 add 20 for 58, the last 365
		// add 40 for 98 and all days add 50 for 148. The view first shows the last 7 days.
		assertTrue(drawStatistics().contains(total + " 38 / 148"));
		menu(R.id.menu_show_all);
		assertTrue(drawStatistics().contains(total + " 148 / 148"));
		menu(R.id.menu_show_last_365days);
		assertTrue(drawStatistics().contains(total + " 98 / 148"));
		menu(R.id.menu_show_last_40days);
		assertTrue(drawStatistics().contains(total + " 58 / 148"));
		menu(R.id.menu_show_last_7days);
		assertTrue(drawStatistics().contains(total + " 38 / 148"));
	}

	@Test
	public void statisticsWithoutACountedPhraseGoesToHistoryWithAToast() {
		app = launch().get();
		// Row 5 opens statistics with no phrase chosen; only drawing the view sends the app to
		// history with a toast.
		open(5);
		assertTrue(shown() instanceof Tab8Fragment);

		drawStatistics();
		idle();
		assertTrue(shown() instanceof Tab3Fragment);
		assertEquals(app.getString(R.string.please_select_phrase), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backFromTasbeehShowsStatisticsAndBackFromStatisticsShowsHistory() throws Exception {
		app = launch().get();
		countPhraseA();

		// Back from a phrase's tasbeeh screen leads to that phrase's statistics, here charting A's
		// 5 counts.
		back();
		assertTrue(shown() instanceof Tab8Fragment);
		assertEquals(5, chart().getTotalCount());
		drawStatistics();
		eTasbihStatisticView stat = (eTasbihStatisticView) app.findViewById(R.id.etasbihstatview);
		stat.confirmReset();
		assertEquals(app.getString(R.string.reset_confirm), dialogMessage());
		confirm(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the reset dialog leaves the redraw loop queued; leaving by back removes the
		// queued round.
		assertTrue(refreshing(stat));

		back();
		assertTrue(shown() instanceof Tab3Fragment);
		assertFalse(refreshing(stat));
		assertEquals(View.VISIBLE, app.findViewById(R.id.list_phrase).getVisibility());

		// Back from a group's tasbeeh screen goes straight to history with the group list shown,
		// here holding the 3 counts.
		countGroup(3);
		back();
		assertTrue(shown() instanceof Tab3Fragment);
		assertEquals(View.VISIBLE, app.findViewById(R.id.list_group).getVisibility());
		assertEquals("3", text(R.id.header_count_group));
	}

	/** The chart counts its days whole also when a clock change takes an hour out of the span. */
	@Test
	public void statisticsChartEndsTodayWhenItsDaysSpanAClockChange() throws Exception {
		// The default zone becomes one now on daylight time and is restored in finally so that the
		// zone does not leak into other tests.
		TimeZone saved = TimeZone.getDefault();
		TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
		if (!zone.inDaylightTime(new Date()))
			zone = TimeZone.getTimeZone("Australia/Sydney");
		TimeZone.setDefault(zone);
		try {
			// the nearest earlier day on standard time
			int daysAgo = 0;
			Calendar calendar = Calendar.getInstance();
			// Each day is checked at noon, away from the night hour when clocks change, going back
			// to the first earlier day on standard time; the span from there to today then holds
			// one 23-hour day.
			calendar.set(Calendar.HOUR_OF_DAY, 12);
			do {
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				daysAgo++;
			} while (zone.inDaylightTime(calendar.getTime()));

			app = launch().get();
			db = ((eTasbihFragment) shown()).getHelper();
			countPhraseA();
			earlier(idA, 101, 20, 0, daysAgo);

			back();
			eTasbihStat chart = chart();
			// Items run from that day to today, daysAgo+1 in all with today last, and the total is
			// 20+5 = 25.
			assertEquals(daysAgo + 1, chart.getItemCount());
			assertEquals(Long.parseLong(day(0)), chart.getItem(daysAgo).getMade());
			assertEquals(25, chart.getTotalCount());
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}

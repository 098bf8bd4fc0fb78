/*
 * Exercises the phrase list: the seeded list and a tap that starts counting, adding through the
 * action bar's dialog, and the long-press menu. The menu covers edit, delete and open, plus the
 * start-from, target and step dialogs. Helpers find the shown screen as the fragment in
 * content_frame, find list positions by row id, and render rows to read their names. Dialogs are
 * driven through the latest dialog Robolectric recorded.
 */
package com.telrilin.etasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PhrasesTest extends AppTestBase {

	@Test
	public void phrasesListShowsSeededPhrasesAndTapStartsCounting() {
		eTasbih app = launch().get();
		long one = twoPhrases(app)[0];

		ListView list = phraseList(app);
		eTasbihDbAdapter db = db(app);
		// The list shows exactly as many rows as fetchAlleTasbihPhrase(false) returns, and the
		// first drawer entry's subtitle shows that number.
		assertEquals(visiblePhrases(db), list.getCount());
		assertTrue(list.getCount() > 2);
		assertEquals(eTasbih.formatNumber(list.getCount()), subtitle(app, 0));

		int pos = position(list, one);
		// Clicking with the row id opens the counting screen on that phrase.
		list.performItemClick(null, pos, one);
		idle();

		Tab2Fragment tasbih = tasbihScreen(app);
		assertEquals(one, tasbih.getActivePhraseId());
		assertEquals("Phrase one", tasbih.getPhraseText());
		// The cursor is read at its current row, which must be the tapped phrase's new history
		// row: count 0, step 1.
		Cursor h = db.fetchAlleTasbihHistory(false);
		assertEquals(one, h.getLong(0));
		assertEquals(0, h.getInt(h.getColumnIndexOrThrow("tasbih_count")));
		assertEquals(1, h.getInt(h.getColumnIndexOrThrow("step_by")));
	}

	@Test
	public void addPhraseStoresAndListsItAndEmptyTextStoresNothing() {
		eTasbih app = launch().get();
		// Drawer entry 0 opens the phrase list, where the add item is visible.
		drawer(app).performItemClick(null, 0, 0);
		idle();
		eTasbihDbAdapter db = db(app);
		int before = visiblePhrases(db);
		assertTrue(shadowOf(app).getOptionsMenu().findItem(R.id.menu_add).isVisible());

		long one = addPhrase(app, "Phrase one");
		long two = addPhrase(app, "Phrase two");
		assertEquals(before + 2, visiblePhrases(db));
		assertEquals("Phrase one", db.getPhraseText(one, false));
		assertEquals("Phrase two", db.getPhraseText(two, true));
		List<String> rows = rows(phraseList(app));
		assertEquals(before + 2, rows.size());
		// New phrases follow the existing rows in the order they were added.
		assertEquals("Phrase one", rows.get(before));
		assertEquals("Phrase two", rows.get(before + 1));
		assertEquals(eTasbih.formatNumber(before + 2), subtitle(app, 0));

		// Empty text adds nothing to the database or the list.
		addPhrase(app, "");
		assertEquals(before + 2, visiblePhrases(db));
		assertEquals(before + 2, phraseList(app).getCount());
	}

	@Test
	public void contextMenuOpensEditsAndDeletesOnlyOwnPhrases() {
		eTasbih app = launch().get();
		long[] own = twoPhrases(app);
		long one = own[0], two = own[1];
		eTasbihDbAdapter db = db(app);
		int count = visiblePhrases(db);
		Tab1Fragment phrases = phrasesScreen(app);
		ListView list = phraseList(app);

		// Position 0 is a seeded phrase. Edit and delete are refused with toasts, and the count of
		// phrases stays the same.
		phrases.onContextItemSelected(contextItem(R.id.context_edit, list, 0));
		assertEquals(app.getString(R.string.only_your_phrases_edit), ShadowToast.getTextOfLatestToast());
		phrases.onContextItemSelected(contextItem(R.id.context_delete, list, 0));
		assertEquals(app.getString(R.string.only_your_phrases_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(count, visiblePhrases(db));

		phrases.onContextItemSelected(contextItem(R.id.context_edit, list, position(list, one)));
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is an EditText already holding the phrase's current text.
		EditText input = (EditText) shadowOf(edit).getView();
		assertEquals("Phrase one", input.getText().toString());
		input.setText("Phrase one edited");
		click(edit, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Phrase one edited", db.getPhraseText(one, false));
		assertTrue(rows(phraseList(app)).contains("Phrase one edited"));

		// The list is looked up again so positions come from the list as it now stands.
		list = phraseList(app);
		phrases.onContextItemSelected(contextItem(R.id.context_delete, list, position(list, two)));
		// Cancelling the delete keeps the phrase. Confirming it makes getPhraseText return null
		// and drops the row.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Phrase two", db.getPhraseText(two, false));
		phrases.onContextItemSelected(contextItem(R.id.context_delete, list, position(list, two)));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(db.getPhraseText(two, false));
		assertEquals(count - 1, visiblePhrases(db));
		assertFalse(rows(phraseList(app)).contains("Phrase two"));

		list = phraseList(app);
		// Open loads the edited phrase into the counting screen.
		phrases.onContextItemSelected(contextItem(R.id.context_open, list, position(list, one)));
		idle();
		assertEquals(one, tasbihScreen(app).getActivePhraseId());
		assertEquals("Phrase one edited", tasbihScreen(app).getPhraseText());
	}

	@Test
	public void contextMenuStartsCountingFromTypedStartTargetAndStep() {
		eTasbih app = launch().get();
		long[] own = twoPhrases(app);
		long one = own[0], two = own[1];
		eTasbihDbAdapter db = db(app);

		Cursor h = startFromDialog(app, one, R.id.context_start_from, "25");
		assertEquals(25, h.getInt(h.getColumnIndexOrThrow("tasbih_count")));

		h = startFromDialog(app, two, R.id.context_target, "33");
		assertEquals(33, h.getInt(h.getColumnIndexOrThrow("target")));
		assertEquals(1, h.getInt(h.getColumnIndexOrThrow("step_by")));

		// A step of 3 on phrase one leaves its target at 0, since the target of 33 was set on
		// phrase two.
		h = startFromDialog(app, one, R.id.context_step_by, "3");
		assertEquals(3, h.getInt(h.getColumnIndexOrThrow("step_by")));
		assertEquals(0, h.getInt(h.getColumnIndexOrThrow("target")));

		// From count 0 with step 3, one tap stores 3.
		tap(app);
		h = db.fetchAlleTasbihHistory(false);
		assertEquals(3, h.getInt(h.getColumnIndexOrThrow("tasbih_count")));
	}

	/**
	 * Long-presses the phrase, picks the menu item, types the number and presses OK; the counting
	 * screen opens on the phrase. Returns the newest history row, which is the phrase's.
	 */
	private static Cursor startFromDialog(eTasbih app, long phraseId, int itemId, String number) {
		// Returns to the phrase list first, because each call ends on the counting screen.
		app.selectItem(eTasbih.CMD_PHRASES);
		idle();
		ListView list = phraseList(app);
		// The long press is stood in for by handing the fragment a menu item carrying the row's
		// menu info.
		phrasesScreen(app).onContextItemSelected(contextItem(itemId, list, position(list, phraseId)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertNotNull(input);
		input.setText(number);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(phraseId, tasbihScreen(app).getActivePhraseId());
		Cursor h = db(app).fetchAlleTasbihHistory(false);
		assertEquals(phraseId, h.getLong(0));
		return h;
	}

	/** Shows the phrases and adds two of the user's own. */
	static long[] twoPhrases(eTasbih app) {
		drawer(app).performItemClick(null, 0, 0);
		idle();
		return new long[] { addPhrase(app, "Phrase one"), addPhrase(app, "Phrase two") };
	}

	/** Adds a phrase or, in group mode, a group through the action bar's add item and its dialog. */
	static long addPhrase(eTasbih app, String text) {
		shadowOf(app).getOptionsMenu().performIdentifierAction(R.id.menu_add, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		eTasbihDbAdapter db = db(app);
		// getIsPhrase picks the phrase table or the group table to search for the new row.
		long id = lastId(app.getIsPhrase() ? db.fetchAlleTasbihPhrase(false) : db.fetchAlleTasbihGroup(false), text);
		db.close();
		return id;
	}

	static long lastId(Cursor c, String name) {
		long id = 0;
		// Scans every row and keeps the last match. With duplicate names the latest in cursor
		// order wins, and 0 means no match.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			if (name.equals(c.getString(c.getColumnIndexOrThrow("name"))))
				id = c.getLong(c.getColumnIndexOrThrow("_id"));
		}
		return id;
	}

	static void click(AlertDialog dialog, int button) {
		// Idles after the click so work posted by the dialog has run before the caller checks.
		dialog.getButton(button).performClick();
		idle();
	}

	static eTasbihDbAdapter db(eTasbih app) {
		// Opens a fresh adapter on the app's database for each call.
		return new eTasbihDbAdapter(app).open();
	}

	static int visiblePhrases(eTasbihDbAdapter db) {
		return db.fetchAlleTasbihPhrase(false).getCount();
	}

	static Tab1Fragment phrasesScreen(eTasbih app) {
		// Casts whatever fragment is in content_frame. A ClassCastException means the other screen
		// is shown.
		return (Tab1Fragment) app.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static Tab2Fragment tasbihScreen(eTasbih app) {
		return (Tab2Fragment) app.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static ListView phraseList(eTasbih app) {
		return (ListView) phrasesScreen(app).getView().findViewById(R.id.list_phrase);
	}

	/**
	 * Linear search by row id, returning -1 when the id is not listed.
	 */
	static int position(ListView list, long id) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemIdAtPosition(i) == id)
				return i;
		}
		return -1;
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	static String subtitle(eTasbih app, int entry) {
		ListView list = drawer(app);
		// Renders the drawer entry as a fresh view and reads its subtitle.
		View row = list.getAdapter().getView(entry, null, list);
		return ((TextView) row.findViewById(R.id.subtitle)).getText().toString();
	}

	static MenuItem contextItem(int id, ListView list, int position) {
		// Builds menu info with no target view but with the position and its row id, as a long
		// press on that row would give.
		return menuItem(id, new AdapterContextMenuInfo(null, position, list.getItemIdAtPosition(position)));
	}

	static MenuItem menuItem(int id, final ContextMenuInfo info) {
		// Overrides getMenuInfo, which a plain RoboMenuItem does not fill with the info the
		// fragment reads.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** Taps the middle of the counting view. */
	static void tap(eTasbih app) {
		View view = tasbihScreen(app).getView().findViewById(R.id.etasbihview);
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the view's integer centre. A view not laid out has zero size
		// and gets the touch at (0,0).
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
		idle();
	}
}

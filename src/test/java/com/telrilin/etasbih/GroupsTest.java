/*
 * Drives the groups screen, the group editor (Tab5Fragment) and the phrase picker (Tab6Fragment)
 * under Robolectric, and checks the rows shown against what the app's adapter reads from the
 * database. Most tests build groups with newGroup. It opens the groups screen from drawer row 1,
 * adds a group and fills it through pickPhrase, and the rows are then read back as "name|count"
 * strings by groupRow, childRows and rows. Activities started for a result never return on their
 * own here. Each helper builds the started activity from its intent and hands its result back with
 * receiveResult, so pickPhrase or closeEditor must finish before the caller's list shows the
 * change.
 */
package com.telrilin.etasbih;

import static com.telrilin.etasbih.PhrasesTest.addPhrase;
import static com.telrilin.etasbih.PhrasesTest.click;
import static com.telrilin.etasbih.PhrasesTest.contextItem;
import static com.telrilin.etasbih.PhrasesTest.db;
import static com.telrilin.etasbih.PhrasesTest.menuItem;
import static com.telrilin.etasbih.PhrasesTest.phrasesScreen;
import static com.telrilin.etasbih.PhrasesTest.subtitle;
import static com.telrilin.etasbih.PhrasesTest.tasbihScreen;
import static com.telrilin.etasbih.PhrasesTest.twoPhrases;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends AppTestBase {

	@Test
	public void groupsListShowsGroupsWithPhrasesAndCountsAndTapStartsGroup() {
		eTasbih app = launch().get();
		long[] phrases = twoPhrases(app);
		long one = newGroup(app, "Group one", phrases, 7, 5);
		long two = newGroup(app, "Group two", phrases, 3, 4);

		ExpandableListView list = groupList(app);
		eTasbihDbAdapter db = db(app);
		// The list holds every group row fetchAlleTasbihGroup returns, and drawer row 1's subtitle
		// shows that number as formatted by the app.
		assertEquals(db.fetchAlleTasbihGroup(false).getCount(), list.getExpandableListAdapter().getGroupCount());
		assertEquals(eTasbih.formatNumber(list.getExpandableListAdapter().getGroupCount()), subtitle(app, 1));
		// Group 0 exists before this test adds any group, and it already has phrases.
		assertTrue(list.getExpandableListAdapter().getChildrenCount(0) > 0);
		// A group row's count is the sum of its phrases' counts: 7+5 gives 12 for group one and
		// 3+4 gives 7 for group two.
		assertEquals("Group one|12", groupRow(list, group(list, one)));
		assertEquals(Arrays.asList("Phrase one|7", "Phrase two|5"), childRows(list, group(list, one)));
		assertEquals("Group two|7", groupRow(list, group(list, two)));

		// The group is expanded first so that its children get flat positions; child 1, the second
		// phrase, is then packed and converted to a flat position.
		int g = group(list, two);
		list.expandGroup(g);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 1));
		// Tapping one phrase of a group starts the whole group on the tasbeeh screen, and idle
		// lets the screen switch run.
		list.performItemClick(null, flat, phrases[1]);
		idle();

		assertEquals(two, tasbihScreen(app).getActiveGroupId());
		// The newest group history row is the group just started: column 0 holds its id, and
		// group_max holds its total, 3+4 = 7.
		Cursor h = db.fetchAlleTasbihGroupHistory(false);
		assertEquals(two, h.getLong(0));
		assertEquals(7, h.getInt(h.getColumnIndexOrThrow("group_max")));
	}

	@Test
	public void addGroupOpensItInGroupEditor() {
		eTasbih app = launch().get();
		// Drawer row 1 opens the groups screen, where the add item creates groups.
		drawer(app).performItemClick(null, 1, 1);
		idle();
		eTasbihDbAdapter db = db(app);
		int before = db.fetchAlleTasbihGroup(false).getCount();
		assertTrue(shadowOf(app).getOptionsMenu().findItem(R.id.menu_add).isVisible());

		for (String name : new String[] { "Group one", "Group two" }) {
			// addPhrase works on the groups screen too: the add action there creates a group and
			// returns its id.
			long id = addPhrase(app, name);
			assertEquals(name, db.getGroupText(id, false));
			// Each new group opens the editor at once, for a result with request code 3 and the
			// new id as GROUP_ID; the editor starts with the name filled in and no phrases.
			IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
			assertEquals(3, started.requestCode);
			assertEquals(Tab5Fragment.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(id, started.intent.getLongExtra("GROUP_ID", 0));
			Tab5Fragment editor = Robolectric.buildActivity(Tab5Fragment.class, started.intent).setup().get();
			assertEquals(name, ((TextView) editor.findViewById(R.id.name)).getText().toString());
			assertEquals(0, ((ListView) editor.findViewById(R.id.list_content)).getCount());
		}
		assertEquals(before + 2, db.fetchAlleTasbihGroup(false).getCount());
		ExpandableListView list = groupList(app);
		assertEquals(before + 2, list.getExpandableListAdapter().getGroupCount());
		// The new group lands last, and because it has no phrases its count text is empty rather
		// than 0.
		assertEquals("Group two|", groupRow(list, before + 1));
	}

	@Test
	public void groupEditorAddsPhrasesFromPickerAndGroupsListShowsThem() {
		eTasbih app = launch().get();
		long[] phrases = twoPhrases(app);
		drawer(app).performItemClick(null, 1, 1);
		idle();
		long id = addPhrase(app, "Group one");
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		Tab5Fragment editor = Robolectric.buildActivity(Tab5Fragment.class, started.intent).setup().get();

		// The editor's add item opens the picker for a result with request code 2.
		shadowOf(editor).getOptionsMenu().performIdentifierAction(R.id.menu_add, 0);
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		Tab6Fragment picker = Robolectric.buildActivity(Tab6Fragment.class, pick.intent).setup().get();
		assertEquals(app.getString(R.string.select_phrase), ((TextView) picker.findViewById(R.id.name)).getText().toString());
		// Pressing done with no phrase chosen only shows a toast repeating the picker's title, and
		// the picker stays open.
		shadowOf(picker).getOptionsMenu().performIdentifierAction(R.id.menu_done, 0);
		assertEquals(app.getString(R.string.select_phrase), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		// Each pick adds a row in the order picked, and the editor's count shows their sum, 7+5 =
		// 12.
		pickPhrase(editor, phrases[0], "7");
		pickPhrase(editor, phrases[1], "5");
		assertEquals("12", ((TextView) editor.findViewById(R.id.count)).getText().toString());
		assertEquals(Arrays.asList("Phrase one|7", "Phrase two|5"), rows((ListView) editor.findViewById(R.id.list_content)));
		// The editor writes to the database at once, before it is closed: column 0 of a group
		// phrase row is the phrase id and column 3 its count.
		Cursor c = db(app).fetchAlleTasbihGroupPhrases(id, false);
		assertEquals(2, c.getCount());
		assertEquals(phrases[0], c.getLong(0));
		assertEquals(7, c.getInt(3));

		// The groups list shows the new contents only after the editor's result reaches the app.
		closeEditor(app, editor, started);
		ExpandableListView list = groupList(app);
		assertEquals("Group one|12", groupRow(list, group(list, id)));
		assertEquals(Arrays.asList("Phrase one|7", "Phrase two|5"), childRows(list, group(list, id)));
	}

	@Test
	public void groupEditorMovesChangesAndDeletesPhrases() {
		eTasbih app = launch().get();
		long[] phrases = twoPhrases(app);
		long id = newGroup(app, "Group one", phrases, 7, 5);
		ExpandableListView groups = groupList(app);
		// Edit content in a user group's context menu opens the same editor, filled with the
		// group's phrases.
		phrasesScreen(app).onContextItemSelected(menuItem(R.id.context_edit_content, groupInfo(groups, id)));
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		Tab5Fragment editor = Robolectric.buildActivity(Tab5Fragment.class, started.intent).setup().get();
		ListView list = (ListView) editor.findViewById(R.id.list_content);
		eTasbihDbAdapter db = db(app);

		// Moving row 1 up swaps the rows and is stored at once, so the group's first stored phrase
		// becomes phrase two; moving row 0 down then swaps them back.
		editor.onContextItemSelected(contextItem(R.id.context_up, list, 1));
		assertEquals(Arrays.asList("Phrase two|5", "Phrase one|7"), rows(list));
		assertEquals(phrases[1], db.fetchAlleTasbihGroupPhrases(id, false).getLong(0));
		editor.onContextItemSelected(contextItem(R.id.context_down, list, 0));
		assertEquals(Arrays.asList("Phrase one|7", "Phrase two|5"), rows(list));

		// Change opens the picker preset with the row's phrase and count; once the picker's result
		// is handed back, the new count 9 replaces 7 in the same row.
		editor.onContextItemSelected(contextItem(R.id.context_change, list, 0));
		IntentForResult change = shadowOf(editor).getNextStartedActivityForResult();
		Tab6Fragment picker = Robolectric.buildActivity(Tab6Fragment.class, change.intent).setup().get();
		assertEquals("Phrase one", ((TextView) picker.findViewById(R.id.name)).getText().toString());
		assertEquals("7", ((EditText) picker.findViewById(R.id.count)).getText().toString());
		((EditText) picker.findViewById(R.id.count)).setText("9");
		shadowOf(picker).getOptionsMenu().performIdentifierAction(R.id.menu_done, 0);
		shadowOf(editor).receiveResult(change.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(Arrays.asList("Phrase one|9", "Phrase two|5"), rows(list));

		// Delete asks first, and only the positive button removes the row and its database entry,
		// leaving one phrase with count 9.
		editor.onContextItemSelected(contextItem(R.id.context_delete, list, 1));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Phrase one|9"), rows(list));
		Cursor c = db.fetchAlleTasbihGroupPhrases(id, false);
		assertEquals(1, c.getCount());
		assertEquals(9, c.getInt(3));

		closeEditor(app, editor, started);
		groups = groupList(app);
		// The group's count now follows its one remaining phrase, 9.
		assertEquals("Group one|9", groupRow(groups, group(groups, id)));
		assertEquals(Arrays.asList("Phrase one|9"), childRows(groups, group(groups, id)));
	}

	@Test
	public void groupContextMenuOpensRenamesEditsAndDeletesOnlyOwnGroups() {
		eTasbih app = launch().get();
		long[] phrases = twoPhrases(app);
		long one = newGroup(app, "Group one", phrases, 7, 5);
		long two = newGroup(app, "Group two", phrases, 3, 4);
		Tab1Fragment screen = phrasesScreen(app);
		ExpandableListView list = groupList(app);
		eTasbihDbAdapter db = db(app);
		int count = db.fetchAlleTasbihGroup(false).getCount();

		// The group at position 0 is treated as built in. Editing its name or its content and
		// deleting it each only show a toast, start no editor and leave the group count unchanged.
		long builtIn = list.getExpandableListAdapter().getGroupId(0);
		screen.onContextItemSelected(menuItem(R.id.context_edit_name, groupInfo(list, builtIn)));
		assertEquals(app.getString(R.string.only_your_phrases_group_edit), ShadowToast.getTextOfLatestToast());
		// The toast record is reset so that the next check proves edit content shows its own
		// toast, not the one left by edit name.
		ShadowToast.reset();
		screen.onContextItemSelected(menuItem(R.id.context_edit_content, groupInfo(list, builtIn)));
		assertEquals(app.getString(R.string.only_your_phrases_group_edit), ShadowToast.getTextOfLatestToast());
		screen.onContextItemSelected(menuItem(R.id.context_delete, groupInfo(list, builtIn)));
		assertEquals(app.getString(R.string.only_your_phrases_group_delete), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals(count, db.fetchAlleTasbihGroup(false).getCount());

		// Rename shows a dialog whose view is an EditText holding the current name; the positive
		// button stores the new name, and the row keeps its count of 7.
		screen.onContextItemSelected(menuItem(R.id.context_edit_name, groupInfo(list, two)));
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(edit).getView();
		assertEquals("Group two", input.getText().toString());
		input.setText("Group two renamed");
		click(edit, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Group two renamed", db.getGroupText(two, false));
		list = groupList(app);
		assertEquals("Group two renamed|7", groupRow(list, group(list, two)));
		// Renaming is done in place and starts no editor.
		assertNull(shadowOf(app).getNextStartedActivityForResult());

		screen.onContextItemSelected(menuItem(R.id.context_edit_content, groupInfo(list, two)));
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		assertEquals(two, started.intent.getLongExtra("GROUP_ID", 0));

		// Deleting a user group after the confirm removes its row and all of its phrase links, so
		// the list shrinks by one.
		screen.onContextItemSelected(menuItem(R.id.context_delete, groupInfo(list, two)));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(db.getGroupText(two, false));
		assertEquals(0, db.getGroupChildCount(two));
		assertEquals(count - 1, groupList(app).getExpandableListAdapter().getGroupCount());

		list = groupList(app);
		// Open starts the group on the tasbeeh screen, whose phrase text shows the group's name.
		screen.onContextItemSelected(menuItem(R.id.context_open, groupInfo(list, one)));
		idle();
		assertEquals(one, tasbihScreen(app).getActiveGroupId());
		assertEquals("Group one", tasbihScreen(app).getPhraseText());
	}

	/** Adds two phrases on the phrases screen. */
	/** Adds a group on the groups screen and fills it in the group editor. */
	private static long newGroup(eTasbih app, String name, long[] phrases, int first, int second) {
		// Drawer row 1 must be shown before addPhrase so that it adds a group; the first phrase
		// gets the count first and the second phrase the count second.
		drawer(app).performItemClick(null, 1, 1);
		idle();
		long id = addPhrase(app, name);
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		Tab5Fragment editor = Robolectric.buildActivity(Tab5Fragment.class, started.intent).setup().get();
		pickPhrase(editor, phrases[0], "" + first);
		pickPhrase(editor, phrases[1], "" + second);
		closeEditor(app, editor, started);
		return id;
	}

	/** In the group editor: add, pick the phrase in the phrase picker, type the count, done. */
	private static void pickPhrase(Tab5Fragment editor, long phraseId, String count) {
		shadowOf(editor).getOptionsMenu().performIdentifierAction(R.id.menu_add, 0);
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		Tab6Fragment picker = Robolectric.buildActivity(Tab6Fragment.class, pick.intent).setup().get();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.list_content);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Only the children of expanded groups are searched. A phrase inside a collapsed group
			// is never clicked, and the RESULT_OK check below then fails.
			for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
				if (adapter.getChildId(g, c) == phraseId) {
					// A child view built by the adapter goes with the click, and the flat position
					// comes from the packed child position, as with a real tap.
					View row = adapter.getChildView(g, c, false, null, list);
					list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), phraseId);
				}
			}
		}
		((EditText) picker.findViewById(R.id.count)).setText(count);
		shadowOf(picker).getOptionsMenu().performIdentifierAction(R.id.menu_done, 0);
		// The picker must finish with RESULT_OK; its result intent is then handed to the editor
		// under the picker's intent, as on a real return.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** Leaves the group editor with cancel and hands its result to the app. */
	private static void closeEditor(eTasbih app, Tab5Fragment editor, IntentForResult started) {
		// Cancel still finishes the editor with RESULT_OK, because the phrase changes were stored
		// as they were made. The app then receives that result, and idle lets it refresh the
		// groups list.
		shadowOf(editor).getOptionsMenu().performIdentifierAction(R.id.menu_cancel, 0);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		idle();
	}

	private static ExpandableListView groupList(eTasbih app) {
		// The groups list lives in the same fragment as the phrases list, under list_group.
		return (ExpandableListView) phrasesScreen(app).getView().findViewById(R.id.list_group);
	}

	/**
	 * Maps a group id to its position by scanning the adapter; it returns -1 when the id is
	 * absent, as after a delete.
	 */
	private static int group(ExpandableListView list, long id) {
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (list.getExpandableListAdapter().getGroupId(g) == id)
				return g;
		}
		return -1;
	}

	private static ExpandableListContextMenuInfo groupInfo(ExpandableListView list, long id) {
		// Builds the context menu info a long press on the group row would give: no target view,
		// the group's packed position and its id.
		return new ExpandableListContextMenuInfo(null, ExpandableListView.getPackedPositionForGroup(group(list, id)), id);
	}

	private static String text(View row) {
		// Joins name and count with "|", for example "Group one|12"; an empty count text gives
		// "Group two|".
		return ((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.count)).getText();
	}

	private static String groupRow(ExpandableListView list, int g) {
		return text(list.getExpandableListAdapter().getGroupView(g, false, null, list));
	}

	private static List<String> childRows(ExpandableListView list, int g) {
		List<String> rows = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(g); c++) {
			// Each child view is built fresh with no view to reuse, and only the last child is
			// flagged as last, as the list itself would do.
			rows.add(text(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list)));
		}
		return rows;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Renders every adapter row fresh, so the result reflects the adapter's current data
			// rather than views already on screen.
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}
}

/*
 * Robolectric UI tests for the backup account and restore screens. They drive eTasbih through its
 * drawer and buttons against the local server started by AppTestBase. The helpers find the current
 * fragment, fill and click its views, poll until a screen or toast appears, and dump the data
 * tables as one string to compare. The tests cover registering, logout and re-login, the session
 * surviving a relaunch, a restore after confirmation, a declined or missing backup, network
 * failures and form validation.
 */
package com.telrilin.etasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import publisher.PublisherServer;

public class BackupTest extends AppTestBase {

	/**
	 * tables() concatenates these in this fixed order, so two dumps are equal only if every listed
	 * table matches.
	 */
	private static final String[] TABLES = { "tasbih_table_phrases", "tasbih_table_group", "tasbih_table_group_phrases",
			"tasbih_table_history", "tasbih_table_group_history", "tasbih_table_history_daily" };

	static Fragment screen(eTasbih app) {
		return app.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Returns whatever fragment is shown when the wait ends, even if the type never matched, so a
	 * timeout surfaces in the caller's next cast or assertion.
	 */
	static Fragment waitFor(eTasbih app, Class<?> type) {
		idleUntil(() -> screen(app) != null && screen(app).getClass() == type);
		return screen(app);
	}

	static void fill(Fragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the listener at once, but a network request it starts still needs idling.
	 */
	static void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	static void waitForToast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens a separate adapter for each dump and closes it, so the app's own adapter is left
	 * alone.
	 */
	static String tables(eTasbih app) {
		eTasbihDbAdapter db = new eTasbihDbAdapter(app).open();
		String dump = "";
		for (String table : TABLES) {
			dump += db.getTableData(table);
		}
		db.close();
		return dump;
	}

	/** From the drawer's backup entry: the login screen, its link to register, and a new account. */
	static Fragment register(eTasbih app, String email) {
		// Position 6, passed as both position and id, is the backup entry; when no one is logged
		// in it opens the login form.
		drawer(app).performItemClick(null, 6, 6);
		click(waitFor(app, LoginActivity.class), R.id.btnLinkToRegisterScreen);
		Fragment f = waitFor(app, RegisterActivity.class);
		fill(f, R.id.name, "Ali");
		fill(f, R.id.email, email);
		fill(f, R.id.password, "secret");
		click(f, R.id.btnRegister);
		// A successful register makes LoginActivity select the backup screen, which is
		// Tab7Fragment.
		return waitFor(app, Tab7Fragment.class);
	}

	static int row(eTasbih app, String phrase) {
		ListView list = (ListView) app.findViewById(R.id.list_phrase);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view is built for each position only to read its name text; -1 means the
			// phrase is not listed.
			if (phrase.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the phrase at position of the phrase list and counts once with the volume key. */
	static void countOnce(eTasbih app, int position) {
		ListView list = (ListView) app.findViewById(R.id.list_phrase);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
		// Volume keys must be enabled first, or the key press does not count.
		app.useVolumeKeys(true);
		app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
	}

	@Test
	public void registerFromBackupEntryShowsAccountOnBackupScreen() {
		eTasbih app = launch().get();
		Fragment backup = register(app, "new@example.org");

		assertEquals("Ali", text(backup, R.id.name));
		assertEquals("new@example.org", text(backup, R.id.email));
		HashMap<String, String> user = new eTasbihDbAdapter(app).open().getUserDetails();
		assertEquals("Ali", user.get("name"));
		assertEquals("new@example.org", user.get("email"));
		// uid and created_at come from the server reply, not from the form.
		assertFalse(user.get("uid").isEmpty());
		assertFalse(user.get("created_at").isEmpty());
	}

	@Test
	public void logoutThenLoginRefusesWrongPasswordAndSessionOutlivesRestart() {
		eTasbih app = launch().get();
		click(register(app, "back@example.org"), R.id.btnLogout);
		Fragment login = waitFor(app, LoginActivity.class);
		// Logout deletes the stored user row.
		assertTrue(new eTasbihDbAdapter(app).open().getUserDetails().isEmpty());

		fill(login, R.id.email, "back@example.org");
		fill(login, R.id.password, "wrong");
		click(login, R.id.btnLogin);
		// The server's error_msg is toasted as it stands.
		waitForToast("Wrong email or password");
		// An extra idle lets any late callback run before checking that the screen did not change.
		idle();
		assertEquals(LoginActivity.class, screen(app).getClass());

		fill(login, R.id.password, "secret");
		click(login, R.id.btnLogin);
		assertEquals("back@example.org", text(waitFor(app, Tab7Fragment.class), R.id.email));

		// after a restart the backup entry opens the backup screen, not the login screen
		eTasbih again = launch().get();
		drawer(again).performItemClick(null, 6, 6);
		idle();
		assertEquals(Tab7Fragment.class, screen(again).getClass());
		assertEquals("Ali", text(screen(again), R.id.name));
	}

	@Test
	public void restoreAfterConfirmationBringsBackTheBackedUpRows() {
		eTasbih app = launch().get();
		// menu_add opens an AlertDialog whose view is the EditText for the new phrase.
		app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("My phrase");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Counting once writes rows to the history tables, so the backup holds more than the
		// phrase list.
		countOnce(app, row(app, "My phrase"));

		Fragment backup = register(app, "data@example.org");
		String backedUp = tables(app);
		click(backup, R.id.btnBackup);
		// Formatting with "" gives the toast's fixed prefix, and whatever follows it is the
		// created_at value that the restore question later repeats.
		String made = String.format(app.getString(R.string.backup_created_successfully), "");
		idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(made));
		String createdAt = ShadowToast.getTextOfLatestToast().substring(made.length());
		assertFalse(createdAt.isEmpty());

		// change the data: delete the phrase added before the backup, count another one
		drawer(app).performItemClick(null, 0, 0);
		idle();
		// Supplies the position that a long press on the row would give the context menu.
		final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, row(app, "My phrase"), 0);
		((Tab1Fragment) screen(app)).onContextItemSelected(new RoboMenuItem(R.id.context_delete) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		// The delete asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(-1, row(app, "My phrase"));
		countOnce(app, 0);
		// The data must now differ from the snapshot, or the restore check below would prove
		// nothing.
		assertNotEquals(backedUp, tables(app));

		drawer(app).performItemClick(null, 6, 6);
		backup = waitFor(app, Tab7Fragment.class);
		click(backup, R.id.btnRestore);
		View confirm = backup.getView().findViewById(R.id.restore_confirm_panel);
		idleUntil(() -> confirm.getVisibility() == View.VISIBLE);
		assertEquals(String.format(app.getString(R.string.restore_confirmation), createdAt), text(backup, R.id.txt_question));
		// The checks that follow need no idling, so the confirmed restore completes within the
		// click.
		click(backup, R.id.btn_restore_yes);

		assertEquals(app.getString(R.string.restored_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, confirm.getVisibility());
		assertEquals(backedUp, tables(app));
		drawer(app).performItemClick(null, 0, 0);
		idle();
		assertTrue(row(app, "My phrase") >= 0);
	}

	@Test
	public void restoreWithoutBackupOrAnsweredNoChangesNothing() {
		eTasbih app = launch().get();
		Fragment backup = register(app, "none@example.org");
		View confirm = backup.getView().findViewById(R.id.restore_confirm_panel);
		click(backup, R.id.btnRestore);
		// No backup exists yet for this new account, so the confirmation panel never appears.
		waitForToast("No backup found for this account");
		assertEquals(View.GONE, confirm.getVisibility());

		click(backup, R.id.btnBackup);
		idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Backup created"));
		drawer(app).performItemClick(null, 0, 0);
		idle();
		countOnce(app, 0);
		drawer(app).performItemClick(null, 6, 6);
		backup = waitFor(app, Tab7Fragment.class);
		String changed = tables(app);
		View panel = backup.getView().findViewById(R.id.restore_confirm_panel);
		click(backup, R.id.btnRestore);
		idleUntil(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Answering no only hides the panel, and the changed tables stay as they were.
		click(backup, R.id.btn_restore_no);

		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(changed, tables(app));
	}

	@Test
	public void failedRestoreShowsItsErrorAndIsDroppedOnceTheScreenIsGone() throws Exception {
		ActivityController<eTasbih> controller = launch();
		Fragment backup = register(controller.get(), "late@example.org");
		// The shared server is stopped here and restarted in finally, so later tests still find
		// it.
		server.stop(0);
		try {
			// a server that takes the connection and never answers: Volley's timeout has no message
			try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
				click(backup, R.id.btnRestore);
				// The latest dialog is the progress dialog that the restore click showed.
				Dialog progress = ShadowDialog.getLatestDialog();
				idleUntil(() -> !progress.isShowing());
				assertFalse(progress.isShowing());
				// The timeout's null message reaches the toast as the text "null".
				assertEquals("null", ShadowToast.getTextOfLatestToast());
			}
			// nothing listens now, and the refusal arrives after the system has ended the activity
			click(backup, R.id.btnRestore);
			// The activity is destroyed before idling, so the error callback arrives with the
			// fragment detached and must not fail.
			controller.pause().stop().destroy();
			idle();
			assertEquals(null, backup.getActivity());
		} finally {
			// Port 443 is free again after the silent socket closes, so the server can bind it
			// anew.
			server = PublisherServer.start(443);
		}
	}

	@Test
	public void loginAndRegisterRefuseEmptyFieldsAndTakenEmail() {
		eTasbih app = launch().get();
		click(register(app, "taken@example.org"), R.id.btnLogout);
		Fragment login = waitFor(app, LoginActivity.class);
		fill(login, R.id.email, "taken@example.org");
		// An empty password fails the local check, so the toast appears without any idling or
		// request.
		fill(login, R.id.password, "");
		click(login, R.id.btnLogin);
		assertEquals(app.getString(R.string.login_enter_credentials), ShadowToast.getTextOfLatestToast());

		click(login, R.id.btnLinkToRegisterScreen);
		Fragment reg = waitFor(app, RegisterActivity.class);
		fill(reg, R.id.name, "Other");
		fill(reg, R.id.email, "taken@example.org");
		fill(reg, R.id.password, "");
		click(reg, R.id.btnRegister);
		assertEquals(app.getString(R.string.register_enter_details), ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.password, "other");
		click(reg, R.id.btnRegister);
		// The server refuses an email that is already registered.
		waitForToast("An account with this email already exists");
		idle();
		assertEquals(RegisterActivity.class, screen(app).getClass());
		// A refused register stores no user row.
		assertTrue(new eTasbihDbAdapter(app).open().getUserDetails().isEmpty());

		click(reg, R.id.btnLinkToLoginScreen);
		waitFor(app, LoginActivity.class);
		assertEquals(LoginActivity.class, screen(app).getClass());
	}
}

/*
 * Checks how the app handles the publisher's answers at start: a newer release, a news item, a
 * phrase catalogue with drawer buttons, and a server that does not answer. Each test reloads the
 * static PublisherServer.DATA properties from the default data file, then overlays its own keys
 * with set. Only then does it start the app through start.
 */
package com.telrilin.etasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;

import publisher.PublisherServer;

public class NewsTest extends AppTestBase {

	/** Each test starts from the data file and sets its own release, news and catalogue. */
	@Before
	public void readDataFile() throws Exception {
		// DATA is static, so clearing it first keeps keys set by an earlier test from leaking into
		// this one.
		PublisherServer.DATA.clear();
		try (Reader in = Files.newBufferedReader(PublisherServer.DEFAULT_DATA)) {
			PublisherServer.DATA.load(in);
		}
	}

	/**
	 * Takes alternating keys and values. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	static void set(String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			PublisherServer.DATA.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	/** Starts the app and waits until both start requests (run one after the other) have answered. */
	static eTasbih start() {
		eTasbih app = launch().get();
		AtomicBoolean done = new AtomicBoolean();
		// The serial executor runs tasks in order, so this marker task sets the flag only after
		// the queued start requests have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		idleUntil(done::get);
		// Runs the main-thread work those requests posted, so the views show their results.
		idle();
		return app;
	}

	static String text(eTasbih app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	static List<String> phrases(eTasbih app) {
		ListView list = (ListView) app.findViewById(R.id.list_phrase);
		List<String> names = new ArrayList<String>();
		// Builds a fresh row view for each adapter position and reads its name. This needs no
		// layout of the list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	@Test
	public void newerReleaseShowsUpdateNoticeThatOpensTheStore() {
		set("release.number", "492", "release.name", "4.92");
		eTasbih app = start();

		View panel = app.findViewById(R.id.update_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The notice text is the info_update format filled with the release name, here "4.92".
		assertEquals(String.format(app.getString(R.string.info_update), "4.92"), text(app, R.id.txt_update));
		assertEquals(app.getString(R.string.update_now), text(app, R.id.btn_donate));
		app.findViewById(R.id.btn_donate).performClick();
		assertEquals(eTasbih.GOOGLE_URL, shadowOf(app).getNextStartedActivity().getDataString());
		// Opening the store also hides the panel.
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void newsShowsWithItsButtonOnlyUntilItsIdIsSeen() {
		set("news.id", "5", "news.title", "New sets are here", "news.url", "http://publisher.example/news/5",
				"news.button", "Read");
		eTasbih app = start();

		assertEquals(View.VISIBLE, app.findViewById(R.id.update_panel).getVisibility());
		assertEquals("New sets are here", text(app, R.id.txt_update));
		assertEquals("Read", text(app, R.id.btn_donate));
		app.findViewById(R.id.btn_donate).performClick();
		// The news link gets a key query parameter appended, so only its prefix is checked.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://publisher.example/news/5?key="));
		eTasbihDbAdapter db = new eTasbihDbAdapter(app).open();
		db.loadSettingValues();
		// Clicking the news stores its id as LAST_NEWS_ID, and the second start below then keeps
		// the panel hidden.
		assertEquals(5, db.getParamIntValue("LAST_NEWS_ID"));

		eTasbih again = start();
		assertEquals(View.GONE, again.findViewById(R.id.update_panel).getVisibility());
	}

	@Test
	public void catalogueUpdatesNewerPhrasesAndAddsDrawerButtonThatOpensItsLink() {
		set("phrase.1.uid", "200", "phrase.1.name", "Newer text", "phrase.1.name_eng", "Newer text", "phrase.1.version", "3",
				"phrase.2.uid", "201", "phrase.2.name", "Same version", "phrase.2.name_eng", "Same version", "phrase.2.version", "0",
				"button.1.id", "1", "button.1.name", "Our site", "button.1.url", "http://publisher.example/site",
				"button.1.notify", "7", "button.1.drawable", "ic_today_white_24dp",
				"button.2.id", "0", "button.2.name", "No id", "button.2.url", "http://publisher.example/none");
		eTasbih app = start();

		assertTrue(phrases(app).contains("Newer text"));
		// Phrase 200 at version 3 is listed and stored. Phrase 201 at version 0 is not listed.
		assertFalse(phrases(app).contains("Same version"));
		eTasbihDbAdapter db = new eTasbihDbAdapter(app).open();
		assertEquals(3, db.getPhraseVersionByUniqueId(200));
		assertEquals("Newer text", db.getPhraseText(db.getPhraseIdByUniqueId(200), true));

		ListView drawer = drawer(app);
		// Ten entries are the nine standard ones plus one. Only the button with a non-zero id is
		// added, at position 9, and clicking it opens its url.
		assertEquals(10, drawer.getAdapter().getCount());
		assertEquals("Our site", drawer.getAdapter().getItem(9));
		drawer.performItemClick(null, 9, 9);
		assertEquals("http://publisher.example/site", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void unreachableServerLeavesAppAsItWas() throws Exception {
		set("release.number", "492", "phrase.1.uid", "200", "phrase.1.name", "Newer text", "phrase.1.name_eng", "Newer text",
				"phrase.1.version", "3", "button.1.id", "1", "button.1.name", "Our site", "button.1.url", "http://publisher.example/site");
		// Stops the server at once. The finally block starts it again on port 443 so later tests
		// have it.
		server.stop(0);
		try {
			eTasbih app = start();

			assertEquals(View.GONE, app.findViewById(R.id.update_panel).getVisibility());
			assertFalse(phrases(app).contains("Newer text"));
			assertEquals(0, new eTasbihDbAdapter(app).open().getPhraseVersionByUniqueId(200));
			// Nine drawer entries mean no button from the catalogue was added.
			assertEquals(9, drawer(app).getAdapter().getCount());
		} finally {
			server = PublisherServer.start(443);
		}
	}
}

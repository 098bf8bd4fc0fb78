/*
 * Checks that a recorded replay keeps counting after the counting screen is minimized. Three
 * headset-key presses are recorded, the minimize item is used and the activity is paused and
 * stopped, and time is let pass. The newest foreground service start must then carry a title and
 * count extras that its notification shows, with the count above the first start's. Resuming stops
 * that service. After a second minimize the activity is destroyed, and the stored count must still
 * rise as time passes.
 */
package com.telrilin.etasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class MinimizeTest extends AppTestBase {

	/**
	 * Creates the service with the given intent and delivers one start command. It returns the
	 * notification last put in the foreground, which is null if none was posted.
	 */
	private static Notification runService(Intent intent) {
		ForegroundService service = Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1).get();
		return shadowOf(service).getLastForegroundNotification();
	}

	/** The counter's clock is the wall clock and its timer a main-looper message: both move. */
	static void pass(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void minimizedReplayCountsInForegroundNotificationUntilResume() throws Exception {
		ActivityController<eTasbih> controller = launch();
		eTasbih app = controller.get();
		ListView phrases = (ListView) app.findViewById(R.id.list_phrase);
		phrases.performItemClick(null, 0, phrases.getItemIdAtPosition(0));
		idle();

		// record three counts a second apart
		app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_record));
		for (int i = 0; i < 3; i++) {
			// Each press waits 600 ms first, so the recorded presses fall 600 ms apart.
			pass(600);
			app.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		}

		((Toolbar) app.findViewById(R.id.toolbartop)).getMenu().performIdentifierAction(R.id.menu_minimize, 0);
		controller.pause().stop();
		// Eight 400 ms steps give the replay 3.2 s of both clocks while the activity is stopped.
		for (int i = 0; i < 8; i++)
			pass(400);

		Intent first = shadowOf(app).getNextStartedService();
		assertEquals(ForegroundService.class.getName(), first.getComponent().getClassName());
		Intent last = first;
		// Drains the queue of started services and keeps the newest intent, which holds the latest
		// count in its extras.
		for (Intent next = first; next != null; next = shadowOf(app).getNextStartedService())
			last = next;
		Notification notification = runService(last);
		assertNotNull(notification);
		assertEquals(eTasbih.CHANNEL_ID, notification.getChannelId());
		assertEquals(last.getStringExtra("inputMain"), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(last.getStringExtra("inputExtra"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The count extra is a number in text form. It must have grown between the first and the
		// last start.
		assertTrue(Integer.parseInt(last.getStringExtra("inputExtra")) > Integer.parseInt(first.getStringExtra("inputExtra")));

		controller.restart().resume();
		// Returning to the screen must send a stop request to the foreground service.
		assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// minimized again, the system ends the activity: the replay goes on counting
		((Toolbar) app.findViewById(R.id.toolbartop)).getMenu().performIdentifierAction(R.id.menu_minimize, 0);
		controller.pause().stop().destroy();
		// A separate adapter is opened because the activity is destroyed after the next step.
		eTasbihDbAdapter db = new eTasbihDbAdapter(app).open();
		// The count is read before time passes, so the later comparison shows counting with no
		// activity alive.
		long count = db.getLastPhraseDetails().get("count");
		for (int i = 0; i < 8; i++)
			pass(400);
		assertTrue(db.getLastPhraseDetails().get("count") > count);
	}
}

/*
 * Checks a first launch: the first-time loading toast, the drawer open with nine entries and Share
 * last, and that Share starts a chooser whose wrapped send intent's text holds the store link.
 */
package com.telrilin.etasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void startSeedsDatabaseAndOpensDrawerWithNineEntriesAndShare() {
		eTasbih app = launch().get();

		assertEquals(app.getString(R.string.first_time_loading), ShadowToast.getTextOfLatestToast());
		ListView list = drawer(app);
		assertTrue(((DrawerLayout) app.findViewById(R.id.drawer_layout)).isDrawerOpen(list));
		assertEquals(9, list.getAdapter().getCount());
		// Index 8 is the last of the nine entries.
		assertEquals(app.getString(R.string.share), list.getAdapter().getItem(8));

		list.performItemClick(null, 8, 8);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(eTasbih.GOOGLE_APP_URL));
	}
}

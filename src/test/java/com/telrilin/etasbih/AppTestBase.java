package com.telrilin.etasbih;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

import publisher.PublisherServer;

/**
 * Starts eTasbih from its launcher intent, with the publisher's stand-in running on 127.0.0.1:443.
 * The app and the stand-in share the JVM's own TLS: the stand-in's TLS fails with Conscrypt's
 * providers put first.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PublisherServer.start(443);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static ActivityController<eTasbih> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.telrilin.etasbih", "com.telrilin.etasbih.eTasbih");
		ActivityController<eTasbih> controller = Robolectric.buildActivity(eTasbih.class, intent).setup();
		idle();
		return controller;
	}

	/** Lets background work (AsyncTask, Volley) finish and runs what it posted to the main looper. */
	static void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds (a server answer has arrived), for at most ten seconds. */
	static void idleUntil(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
	}

	static ListView drawer(eTasbih app) {
		return (ListView) app.findViewById(R.id.listview_drawer);
	}
}

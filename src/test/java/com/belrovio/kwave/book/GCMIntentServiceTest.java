/*
 * Checks GCMIntentService on an unregistration and on a push message. Robolectric only records the
 * services a receiver starts. So runService() idles the main looper, checks that the recorded
 * start targets GCMIntentService and runs it by hand. await() then polls, up to 200 times at 25
 * ms, for the result that arrives asynchronously.
 */
package com.belrovio.kwave.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrovio.kwave.book.manager.AppUtils;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** Hands the intent that GCMBroadcastReceiver started on to the service, as Android does. */
	void runService() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}

	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void unregisteringForgetsTheStoredRegistration() throws Exception {
		// clearcache is set as well, to show that unregistering empties gcmregisterid and leaves
		// other preferences as they were.
		AppUtils.putPreference(app, "gcmregisterid", "old");
		AppUtils.putPreference(app, "clearcache", "N");
		GCMRegistrar.c(app);
		runService();
		await(() -> AppUtils.getPreference(app, "gcmregisterid").isEmpty());
		assertEquals("N", AppUtils.getPreference(app, "clearcache"));
	}

	@Test
	public void pushMessageNotifiesAndOpensTheStoreOnItsUrl() throws Exception {
		// A RECEIVE broadcast with the package as its category, carrying title, message and url
		// extras. The receiver turns it into the service start that runService() picks up.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("title", "New issue").putExtra("message", "Out now")
				.putExtra("url", "http://gl.magbook.example/books/sample/"));
		runService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification. Its ticker is the message extra, not the title.
		await(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Out now", n.tickerText.toString());
		// The tap intent saved in the PendingIntent must open MainActivity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// tapping it starts the app, which shows the URL once the store page is ready
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		ShadowWebView web = shadowOf(main.webView);
		web.performSuccessfulPageLoadClientCallbacks();
		// 2121 with IntroActivity's intent is the result IntroActivityTest expects IntroActivity
		// to return. Only after it does the pushed URL get loaded.
		shadowOf(main).receiveResult(new Intent(main, IntroActivity.class), 2121, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://gl.magbook.example/books/sample/", web.getLastLoadedUrl());

		// a later push reaches the running activity
		main.onNewIntent(new Intent(open).putExtra("pushkey", "http://gl.magbook.example/other"));
		// The pushkey extra on the new intent is loaded as soon as the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://gl.magbook.example/other", web.getLastLoadedUrl());
	}
}

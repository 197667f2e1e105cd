/*
 * Checks the quick-cover flow under Robolectric: a closed-cover broadcast must launch QCActivity,
 * and an open-cover broadcast must finish it and start MainActivity. Setup starts the shared test
 * server, empties the activity collector and registers a media provider that only hands out row
 * ids. The test then builds the launched QCActivity, waits for its slideshow to hold three
 * pictures, and drives it with its buttons and with swipes before opening the cover. Every cover
 * change goes through cover(), and every swipe through swipe().
 */
package com.belrovio.kwave.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrovio.kwave.book.manager.ActivityCollector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The quick cover: closing it shows the slideshow from live-qc.xml, opening it goes back. */
@RunWith(RobolectricTestRunner.class)
public class QCActivityTest {
	/**
	 * Action of the cover broadcast; cover() sends it with a state extra, 1 when the test closes
	 * the cover and 0 when it opens it.
	 */
	static final String COVER = "com.lge.android.intent.action.ACCESSORY_COVER_EVENT";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		TestServer.start();
		// The collector is a singleton that outlives a test in the same JVM, so activities from
		// earlier tests are dropped first.
		ActivityCollector.getInstance().getActivities().clear();
		// Registered under the "media" authority, so inserts aimed at the media store reach
		// LegacyMediaStore instead of the default provider.
		Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
	}

	/** The media store as Android keeps it for an app that targets SDK 27: a row may name its file. */
	public static class LegacyMediaStore extends ContentProvider {
		long rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ids count up per provider instance: the third insert into a uri returns that uri
			// with /3 appended.
			return ContentUris.withAppendedId(uri, ++rows);
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	void cover(int state) {
		app.sendBroadcast(new Intent(COVER).putExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", state));
		// Runs the receiver and any main-looper work posted up to 300 ms ahead, so the caller can
		// read the activities started by the broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	static void swipe(QCActivity qc, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Down at x = from and up at x = to, both at y 10 and the same time, passed straight to
		// onTouch. A 400 to 250 swipe moves left and must show the next picture.
		qc.onTouch(qc.imageFlipper, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
		qc.onTouch(qc.imageFlipper, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
	}

	@Test
	public void closedCoverShowsTheSlideshowAndOpeningItReturnsToTheStore() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Takes out the activity MainActivity starts during setup, so the next started activity
		// read below is the one the cover launched.
		shadowOf(main).getNextStartedActivityForResult();
		cover(1);
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(QCActivity.class.getName(), launch.getComponent().getClassName());

		QCActivity qc = Robolectric.buildActivity(QCActivity.class, launch).setup().get();
		// The slideshow fills asynchronously; up to 200 rounds of idling the main looper and
		// sleeping 50 ms (about 10 s) wait for three children.
		for (int i = 0; i < 200 && (qc.imageFlipper == null || qc.imageFlipper.getChildCount() < 3); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(3, qc.imageFlipper.getChildCount());
		assertEquals(3, new File(qc.getExternalFilesDir(null), "qc").list().length);
		assertTrue(qc.autoFlipping);
		assertEquals(View.VISIBLE, qc.rightButton.getVisibility());

		// The first click stops auto flipping, so the displayed child stays put for the checks
		// that follow.
		qc.rightButton.performClick();
		assertFalse(qc.autoFlipping);
		int shown = qc.imageFlipper.getDisplayedChild();
		qc.rightButton.performClick();
		// The index wraps at 3: if child 2 is shown, a right click shows child 0.
		assertEquals((shown + 1) % 3, qc.imageFlipper.getDisplayedChild());
		qc.leftButton.performClick();
		assertEquals(shown, qc.imageFlipper.getDisplayedChild());
		swipe(qc, 400, 250);
		assertEquals((shown + 1) % 3, qc.imageFlipper.getDisplayedChild());
		swipe(qc, 250, 400);
		assertEquals(shown, qc.imageFlipper.getDisplayedChild());

		// Empties the started-activity queue so the read after cover(0) sees only the launch
		// caused by opening the cover.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the manifest's cover receiver started it too
		}
		cover(0);
		assertTrue(qc.isFinishing());
		Intent back = shadowOf(qc).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
	}
}

/*
 * Plays Android's activity manager for the app under Robolectric, keeping the app's activities on
 * a stack of Screen records. start() opens the launch activity through open() and then loops. Each
 * pass drains the main looper. handOn() then moves finished activities, started activities and
 * started services on or off the stack. Finally show() reports the top screen when what it shows
 * has changed. The top Screen is the resumed one. Each Screen keeps the request code it was opened
 * with and the summary last printed for it, so it is reported again only after a change or after
 * being returned to.
 */
package com.belrovio.kwave.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's host (not a test; run with -Dtest=AppStart). It starts the server
 * stand-in, then the manifest's launcher activity under Robolectric, and does what Android's
 * activity manager would: starts each activity and service of the app that the app starts,
 * hands each result back, and runs the loopers. For each screen it prints the activity, its
 * visible texts and its WebView's URL, and saves a screenshot under target/screens. It ends
 * once the app has been idle for 3 s (or after 90 s), or when the last activity finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Its shadow records every activity and service the app starts, which handOn() drains.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Newest screen at the head: push, peek and pop all work there. The loop in start() runs only
	 * while it is non-empty.
	 */
	final ArrayDeque<Screen> stack = new ArrayDeque<>();
	final File shots = new File("target/screens");
	/**
	 * Pre-incremented before each use, so the first screenshot is named 01-<Activity>.png.
	 */
	int shotCount = 0;
	/**
	 * Start id handed to each service's startCommand: 1 for the first, then 2, 3 and so on.
	 */
	int serviceId = 0;

	static final class Screen {
		final ActivityController<? extends Activity> controller;
		/**
		 * -1 for the launcher and for plain startActivity. Only a value of 0 or more makes
		 * handOn() hand the finished activity's result to the screen below.
		 */
		final int requestCode;
		final Intent intent;
		/**
		 * The summary show() last printed. It is reset to "" when the screen comes back to the
		 * top, so its next pass prints it again.
		 */
		String shown = "";

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	@Test
	public void start() throws Exception {
		TestServer.start(new File("stubs/server/data"), new File("target/server-store"), new File("target/server.log"));
		// The host and port are read from the http.proxyHost and http.proxyPort system properties
		// as they stand after the server start.
		System.out.println("Server stand-in: " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort")
				+ " (log target/server.log)");
		shots.mkdirs();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Request code -1, so nothing is handed back when the first activity finishes.
		open(launch, -1);

		// Two limits. The loop ends 90 s after this point, or 3000 ms after the last pass that did
		// anything. For example, if the last busy pass runs at 10.0 s, the loop stops at about
		// 13.0 s.
		long end = System.currentTimeMillis() + 90000;
		long quietSince = System.currentTimeMillis();
		while (!stack.isEmpty() && System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
			// Read before idle(), because once idle() has run the queue is empty and this pass's
			// work would go unnoticed.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			// The non-short-circuit |= runs handOn() and show() on every pass. Any one of the
			// three being busy resets the quiet timer.
			busy |= handOn();
			busy |= show();
			if (busy) {
				quietSince = System.currentTimeMillis();
			}
			// Gives work outside the main looper time to post its results before the next pass.
			Thread.sleep(50);
		}
		System.out.println(stack.isEmpty() ? "The app has finished." : "The app is idle; stopping.");
		while (!stack.isEmpty()) {
			// Whatever is left is torn down top first.
			stack.pop().controller.pause().stop().destroy();
		}
	}

	/** Starts what the app started and returns results, as the activity manager does. */
	boolean handOn() throws Exception {
		// At most one finished activity is handled per call. The call returns at once, so new
		// starts and services wait for the next pass.
		boolean busy = false;
		Screen top = stack.peek();
		// Only the top screen is checked for finishing.
		if (top != null && top.controller.get().isFinishing()) {
			stack.pop();
			// The finished activity's shadow is kept so its result code and intent can still be
			// handed down after destroy().
			ShadowActivity done = shadowOf(top.controller.get());
			top.controller.pause().stop().destroy();
			Screen below = stack.peek();
			if (below != null) {
				if (top.requestCode >= 0) {
					shadowOf(below.controller.get()).receiveResult(top.intent, done.getResultCode(), done.getResultIntent());
				}
				// restart().resume() brings the screen below back. Clearing shown makes show()
				// report it even if its content is unchanged.
				below.controller.restart().resume();
				below.shown = "";
			}
			return true;
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			int requestCode = -1;
			if (top != null) {
				// A for-result start is taken, which consumes it, only when its intent matches
				// this start by filterEquals. Any other start keeps -1 and leaves that queue
				// alone.
				ShadowActivity.IntentForResult forResult = shadowOf(top.controller.get()).peekNextStartedActivityForResult();
				if (forResult != null && forResult.intent.filterEquals(started)) {
					requestCode = shadowOf(top.controller.get()).getNextStartedActivityForResult().requestCode;
				}
			}
			// Only explicit intents for this package become Screens. Implicit intents and intents
			// for other packages are printed and dropped.
			if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
				if (top != null) {
					// The old top is paused and stopped before the new activity is created.
					// Re-reading top makes a second start in the same pass stack on the new
					// screen.
					top.controller.pause().stop();
				}
				open(started, requestCode);
				top = stack.peek();
			} else {
				System.out.println("(outside the app) " + started);
			}
			busy = true;
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			// The service class comes from the intent's component. It runs through create() and
			// then startCommand with flags 0.
			Class<?> cls = Class.forName(service.getComponent().getClassName());
			Robolectric.buildService(cls.asSubclass(Service.class), service).create().startCommand(0, ++serviceId);
			busy = true;
		}
		return busy;
	}

	void open(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// create() comes first so the WebView exists and can be set up before start and resume.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
		WebView web = find(c.get().getWindow().getDecorView(), WebView.class);
		if (web != null) {
			// the WebView reports each load as finished, as a page that loads does
			shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		}
		// visible() attaches the window, so its views count as shown in collect().
		c.start().postCreate(null).resume().visible();
		stack.push(new Screen(c, intent, requestCode));
	}

	/** Prints the top screen and saves a screenshot when what it shows has changed. */
	boolean show() throws Exception {
		Screen top = stack.peek();
		if (top == null) {
			return false;
		}
		Activity a = top.controller.get();
		View decor = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(decor, texts);
		// This is the latest dialog shown anywhere, which may have been opened by an earlier
		// screen. It is added only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.add("[dialog]");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		WebView web = find(decor, WebView.class);
		String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
		// An example summary is "MainActivity [Library, [dialog], Retry] null". Any change in
		// class, text or URL counts as a new screen.
		String now = a.getClass().getSimpleName() + " " + texts + " " + url;
		if (now.equals(top.shown)) {
			return false;
		}
		top.shown = now;
		// For example, the third screen, a MainActivity, is saved as 03-MainActivity.png.
		File shot = new File(shots, String.format("%02d-%s.png", ++shotCount, a.getClass().getSimpleName()));
		System.out.println("== Screen " + shotCount + ": " + a.getClass().getName());
		System.out.println("   texts: " + texts);
		if (web != null) {
			System.out.println("   WebView URL: " + url);
		}
		System.out.println("   screenshot: " + shot);
		// With no size yet there is no screenshot, but the screen is still counted and printed.
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream(shot)) {
				// PNG is lossless, so the quality value is ignored.
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return true;
	}

	/**
	 * Depth-first, in child order. isShown() also checks ancestors, so a hidden group skips its
	 * whole subtree. Buttons and edit fields count as TextViews, and empty texts are left out.
	 */
	static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Preorder depth-first search that can match v itself. It returns the first match, or null
	 * when there is none.
	 */
	public static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

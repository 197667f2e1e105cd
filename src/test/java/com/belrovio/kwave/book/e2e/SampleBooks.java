package com.belrovio.kwave.book.e2e;

import static com.belrovio.kwave.book.AppStart.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrovio.kwave.book.KViewerActivity;
import com.belrovio.kwave.book.MainActivity;
import com.belrovio.kwave.book.TestServer;
import com.common.progress.CircleProgressDialog;
import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.statistics.StatisticsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app started against the server stand-in, and helpers that drive it as the store page and a
 * reader would.
 */
public abstract class SampleBooks {
	static final String BOOK = "http://gl.magbook.example/books/sample/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	MainActivity main;
	ShadowWebView web;

	@Before
	public void start() throws Exception {
		TestServer.start();
		// a fresh process: no reading statistics left by an earlier viewer
		StatisticsUtils.reset();
		// a device with room to spare for the book
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 100000, 100000, 100000);
		// the host's media decoder: every clip lasts a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = shadowOf((WebView) find(main.getWindow().getDecorView(), WebView.class));
	}

	static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	/** Runs the display's frames for the given time; animations post themselves again each frame. */
	static void frames(int ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < ms / 20; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			for (int n = 0; n < 20 && !looper.isIdle(); n++)
				looper.runOneTask();
		}
	}

	/** Runs the display's frames until the page viewer shows that page, or two seconds have passed. */
	static boolean shows(PageViewerBase pages, String uuid) {
		for (int i = 0; i < 100 && !uuid.equals(pages.getCurrentView().pageInfo.uuid); i++) {
			frames(20);
		}
		return uuid.equals(pages.getCurrentView().pageInfo.uuid);
	}

	/** Calls the app's script bridge as the store page does. */
	Object js(String name, String... args) throws Exception {
		Object bridge = web.getJavascriptInterface(MainActivity.BRIDGE_NAME);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, (Object[]) args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The store page's download button. */
	void download() throws Exception {
		js("callBookDownloading", BOOK + "book.msls", "sample", "LQ.piiple.bookDownloaded", "Sample book", "cover.png", BOOK + "cover.png");
		assertTrue(await(() -> "javascript:LQ.piiple.bookDownloaded('sample',true)".equals(web.getLastLoadedUrl())));
	}

	/** Starts the viewer that the app asked for, and waits until it shows a page with its loading dialog gone. */
	static ActivityController<KViewerActivity> viewer(Intent intent) throws Exception {
		return viewer(KViewerActivity.class, intent);
	}

	static <A extends Activity> ActivityController<A> viewer(Class<A> type, Intent intent) throws Exception {
		ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
		assertTrue(await(() -> theme(c) != null && theme(c).getPageViewer() != null && theme(c).getPageViewer().getCurrentView() != null && !loading()));
		return c;
	}

	/** Whether the viewer's progress dialog is still up over the page. */
	static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof CircleProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** The offline page's entry for the sample book, opened. */
	ActivityController<KViewerActivity> open() throws Exception {
		js("callOfflineBook", "sample", "Sample book", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		return viewer(shadowOf(main).getNextStartedActivity());
	}

	/** The folder book copied where the viewer may write, and opened the way the viewer reaches one. */
	ActivityController<KViewerActivity> openFolder(Intent intent) throws Exception {
		File dir = tmp.newFolder("folder");
		for (File f : new File(TestServer.data, "books/folder").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		ViewerPaths.bookPath = dir.getPath();
		return viewer(intent.setClass(main, KViewerActivity.class));
	}

	static ThemeHost theme(ActivityController<? extends Activity> c) {
		return (ThemeHost) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Opens the downloaded sample book at the given page, once its presets have settled. */
	PageViewerBase page(int number) throws Exception {
		download();
		PageViewerBase pages = theme(open()).getPageViewer();
		pages.setSelection(number - 1);
		assertTrue(shows(pages, "p" + number));
		frames(1000);
		return pages;
	}

	/** The views of the current page whose class name ends so, in drawing order. */
	static List<View> all(PageViewerBase pages, String type) {
		return all(pages.getCurrentView(), type, new ArrayList<View>());
	}

	static List<View> all(View root, String type, List<View> found) {
		if (root.getClass().getName().endsWith(type))
			found.add(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			all(((ViewGroup) root).getChildAt(i), type, found);
		return found;
	}

	/** The host's display gives a movie view its surface. */
	public static void createSurface(SurfaceView movie) {
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(movie).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : surface.getCallbacks())
			callback.surfaceCreated(surface);
	}
}

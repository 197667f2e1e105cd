/*
 * Drives the viewer activity end to end under Robolectric. Each test writes or serves a small book
 * and starts ViewerActivity through open(), which waits for the local or remote load task while
 * idling the main looper. The test then drives the page viewer with keys, synthetic touches or
 * lifecycle calls and checks pages, dialogs, the saved config and downloads. setUp writes a
 * four-page folder book into a temporary folder and points the static ViewerPaths.bookPath at it;
 * serveRemoteBook later points it at a fresh folder. Error, link and resume flags are static too,
 * so setUp and tearDown reset them, and tests that open the viewer twice reset them in between.
 */
package com.telsazo.spsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageInfo;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileInfo;
import com.telsazo.utils.download.MSPSBackGroundDownloadManager;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.download.PackageBookTest;
import com.common.progress.CircleProgressDialog;
import com.sun.net.httpserver.HttpServer;
import com.telsazo.viewer.cache.ConfigXml;
import com.telsazo.viewer.animation.DelayedAnimationSet;
import com.telsazo.viewer.cache.PageImageView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Created only by serveRemoteBook; tearDown stops it when set, so tests that never serve a
	 * book leave it null.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		// Error state lives in statics that outlive a test and each activity within a test;
		// clearing it first keeps an earlier error from carrying into this one.
		ViewerErrorState.reset();
		ViewerErrorState.errorShown = false;
		ViewerFlags.errorState = 0;
		PageInfo.linkPresent = false;
		ViewerActivity.showUpdateOnResume = true;
		File dir = tmp.newFolder("Book1");
		// Four image pages named by the p%d pattern at 320 by 480; page 1's action group declares
		// two swipes, the others none. No image files are written, only the XML.
		put(new File(dir, "main.xml"), "<data><info type=\"TYPE_IMAGE\" path=\"p%d.png\" numOfPage=\"4\""
				+ " orientation=\"ORIENTATION_PORTRAIT\" width=\"320\" height=\"480\"/>"
				+ "<action_group idx=\"0\"></action_group><action_group idx=\"1\" numOfSwipe=\"2\"></action_group>"
				+ "<action_group idx=\"2\"></action_group><action_group idx=\"3\"></action_group></data>");
		// Title, year and month of the book; the page count comes from numOfPage in main.xml.
		put(new File(dir, "main_content.xml"), "<data><content_info path=\"p%d.png\" title=\"Mag\" year=\"2026\" month=\"12\"/></data>");
		ViewerPaths.bookPath = dir.getPath();
	}

	/**
	 * Overwrites any existing file using the platform default charset; every string these tests
	 * write is plain ASCII.
	 */
	static void put(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** Starts the viewer as the app does and lets its load task and handler run. */
	static ViewerActivity open(Intent intent) throws InterruptedException {
		return open(ViewerActivity.class, intent);
	}

	/**
	 * setup() runs onCreate, onStart and onResume before polling begins. mspsBook is null for a
	 * folder book and set for a package fetched from an msls URL, which picks the task to wait on.
	 * Each round sleeps 10 ms of real time and then runs the main looper, up to 500 rounds or
	 * about 5 s. The task works on a real thread but delivers its results on the main looper, so
	 * both are needed.
	 */
	static ViewerActivity open(Class<? extends ViewerActivity> type, Intent intent) throws InterruptedException {
		ViewerActivity a = Robolectric.buildActivity(type, intent).setup().get();
		AsyncTask task = a.mspsBook == null ? a.localLoadTask : a.remoteLoadTask;
		for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return a;
	}

	@Test
	public void localFolderBookOpensAtTheRequestedPageAndIsRevealed() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_MOVE_PAGE", 2);
		ViewerActivity a = open(intent);

		// Mode 0 for this folder book, against 1 for the remote package further down.
		assertEquals(0, BookBase.mode);
		assertEquals(4, a.viewer.getBook().getPageCount());
		assertEquals(2, a.viewer.getCurrentPageNum());
		// no version check calls back, so the load's message reveals the page at once
		assertFalse(a.customDialog.isShowing());
		assertEquals(View.VISIBLE, ((View) a.viewer).getVisibility());

		// toolbar type 1000 has no theme of its own and opens in the default one
		ViewerActivity mag = open(new Intent().putExtra("MAG_TOOL_BAR_TYPE", 1000).putExtra("EXTRA_MAG_MOVE_PAGE", 2));
		assertEquals(2, mag.viewer.getCurrentPageNum());
		assertEquals(View.VISIBLE, ((View) mag.viewer).getVisibility());
	}

	/** Runs a page turn frame by frame, as the display would, until it has settled. */
	static void settle(PageViewerBase pv) {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500 && pv.transitioning; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			if (!looper.isIdle())
				looper.runOneTask();
		}
		ShadowLooper.idleMainLooper();
	}

	/** One finger from (x0, y0) to (x1, y1) in the given time, in five moves. */
	public static void swipe(View v, float x0, float y0, float x1, float y1, long ms) {
		// Event times are offsets from t rather than clock moves, so any velocity the view
		// measures comes only from these timestamps: with ms 40 the five moves are 8 ms apart,
		// with ms 1500 they are 300 ms apart. Positions step evenly, e.g. 150,400 to 150,100 is 60
		// px per move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 5, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * For this folder book the tests expect the uuid to be the page number as a string; the
	 * package book below uses p1 to p3.
	 */
	static String page(PageViewerBase pv) {
		return pv.getCurrentView().pageInfo.uuid;
	}

	@Test
	public void pagesTurnByKeysDragAndFlingAndJumpsSlideIn() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_MOVE_PAGE", 0);
		PageViewerBase pv = open(intent).viewer.getPageViewer();
		assertEquals("0", page(pv));

		// Right on the d-pad goes from page 0 to 1, and settle plays the turn out before the
		// check.
		pv.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		settle(pv);
		assertEquals("1", page(pv));
		// the page below waits under the current one, not above it
		assertEquals(pv.currentView.getTop() + pv.currentView.getActionHeight(), pv.downView.getTop());

		// a quick upward fling brings the page below
		swipe(pv, 150, 400, 150, 100, 40);
		settle(pv);
		assertEquals("2", page(pv));
		assertEquals(2, pv.getSelectedItemPageNum());

		// Up on the d-pad returns to the page above, from 2 to 1.
		pv.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		settle(pv);
		assertEquals("1", page(pv));

		// a slow drag to the right past the threshold brings the left page
		swipe(pv, 50, 200, 250, 200, 1500);
		settle(pv);
		assertEquals("0", page(pv));

		// page 3 is no neighbour of page 0: a jump that slides in from the right
		pv.setSelection(3);
		assertEquals("3", page(pv));
		assertNotNull(pv.getCurrentView().getAnimation());
	}

	/**
	 * A 50 ms press and release at one point with no moves; two of these 150 ms apart make the
	 * double taps below.
	 */
	static void tap(PageViewerBase pv, long t, float x, float y) {
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A two-finger event, the fingers dx apart around (160, 200). */
	static MotionEvent pinch(long t, int action, float dx) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits at 160 - dx/2 and finger 1 at 160 + dx/2: dx 100 gives x 110 and 210,
			// dx 208 gives 56 and 264.
			coords[i].x = 160 + (i == 0 ? -dx : dx) / 2;
			coords[i].y = 200;
		}
		// t is both down and event time; the trailing arguments are meta state, buttons, x and y
		// precision 1, device, edge flags, source and flags.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void zoomByDoubleTapAndPinchPansAndTurnsAtTheEdge() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_MOVE_PAGE", 0);
		PageStandardViewer pv = (PageStandardViewer) open(intent).viewer.getPageViewer();

		long t = SystemClock.uptimeMillis();
		// Double tap at 100,100 zooms to maxScale; the second pair, 2 s later, brings the scale
		// back to 1.
		tap(pv, t, 100, 100);
		tap(pv, t + 150, 100, 100);
		settle(pv);
		assertEquals(pv.maxScale, pv.scale, 0.01f);
		tap(pv, t + 2000, 100, 100);
		tap(pv, t + 2150, 100, 100);
		settle(pv);
		assertEquals(1f, pv.scale, 0.01f);

		// fingers spreading by 108 px zoom in by one step of 1/18 per 6 px
		t = SystemClock.uptimeMillis();
		// Finger 0 goes down at 110,200, the same spot pinch(..., 100) gives it, so the two-finger
		// events continue that pointer.
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 110, 200, 0));
		// Pointer index 1 joins; the index is packed into the action bits above
		// ACTION_POINTER_INDEX_SHIFT.
		pv.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		// The spread goes from 100 to 208 px, the 108 px above: 108 / 6 = 18 steps of 1/18 add 1
		// to a scale of 1, giving the 2 asserted.
		pv.dispatchTouchEvent(pinch(t + 50, MotionEvent.ACTION_MOVE, 208));
		assertEquals(2f, pv.scale, 0.01f);
		pv.dispatchTouchEvent(pinch(t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 208));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 110, 200, 0));

		// panning stops at the page's edges
		swipe(pv, 300, 200, 20, 200, 1500);
		swipe(pv, 300, 200, 20, 200, 1500);
		swipe(pv, 300, 200, 20, 200, 1500);
		settle(pv);
		assertTrue(pv.pageLeft < 0);
		assertTrue(pv.currentView.getRight() <= pv.viewWidth);
		assertEquals("0", page(pv));

		// a fling on at the right edge turns to the next page
		swipe(pv, 300, 200, 100, 200, 40);
		settle(pv);
		assertEquals("1", page(pv));

		// zoomed against the left edge only, an upward fling scrolls the page instead of turning
		// to the one below
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		t = SystemClock.uptimeMillis();
		tap(pv, t, 100, 100);
		tap(pv, t + 150, 100, 100);
		settle(pv);
		// one slow move of the page's offset brings its left edge to 0
		float edge = 20 - pv.pageLeft;
		t = SystemClock.uptimeMillis() + 1000;
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, edge, 200, 0));
		// Released 2900 ms after its only move, which keeps the drag slow.
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, edge, 200, 0));
		assertTrue(pv.pageLeft == 0 && pv.currentView.getBottom() > pv.viewHeight);
		// A 100 px upward fling in 40 ms. The loop after it runs 100 frames of 20 ms whether or
		// not a transition is running, giving any scroll 2 s of clock time before settle and the
		// page check.
		swipe(pv, 150, 400, 150, 300, 40);
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			if (!looper.isIdle())
				looper.runOneTask();
		}
		settle(pv);
		assertEquals("1", page(pv));
	}

	@Test
	public void backSavesThePositionAndReportsItAndReopeningResumesThere() throws Exception {
		// A one-slot array lets the anonymous receiver hand back the broadcast it got.
		final Intent[] finished = new Intent[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished[0] = intent;
			}
		}, new IntentFilter(ViewerPaths.finishAction));
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_MOVE_PAGE", 2);
		ViewerActivity a = open(intent);

		// Back saves the position and sends the finishAction broadcast; idling the looper delivers
		// it to the receiver above.
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		// Both extras carry the page count, 4 here, while the saved config records the page that
		// was on screen, 2.
		assertEquals(4, finished[0].getIntExtra("extra_msls_page_to", 0));
		assertEquals(4, finished[0].getIntExtra("extra_msls_page_max", 0));
		assertEquals(2, ConfigXml.readConfig(ViewerPaths.bookPath).page);

		// no page asked for: the saved one
		assertEquals(2, open(new Intent()).viewer.getCurrentPageNum());
	}

	@Test
	public void loadErrorsAndBackDuringAnErrorAskBeforeLeaving() throws Exception {
		// With main_content.xml renamed away the folder load fails; the file is renamed back
		// before the second open.
		File content = new File(ViewerPaths.bookPath, "main_content.xml");
		content.renameTo(new File(ViewerPaths.bookPath, "missing.xml"));
		ViewerActivity a = open(new Intent());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// The error dialog is up and the progress dialog is no longer showing.
		assertFalse(a.customDialog.isShowing());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());

		new File(ViewerPaths.bookPath, "missing.xml").renameTo(content);
		// The first load's error is still in the static state; clearing it starts the second open
		// without it.
		ViewerErrorState.reset();
		ViewerErrorState.errorShown = false;
		ViewerActivity b = open(new Intent());
		// errorState is set by hand after the load. With it set, back shows an exit dialog and the
		// activity stays open until that dialog's positive button is pressed.
		ViewerFlags.errorState = 2;
		b.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertFalse(b.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(b.isFinishing());
		// a packaged book whose config names no content file fails with an error too
		File config = tmp.newFile("nocontent.cfg");
		// Only the msls header line with no #content line, opened as a local path through the same
		// URL extra.
		put(config, "#msls:1\n");
		ViewerErrorState.reset();
		ViewerErrorState.errorShown = false;
		open(new Intent().putExtra("EXTRA_MAG_MSLS_URL", config.getPath()));
		assertEquals(-3002, ViewerErrorState.viewerErrorCode);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void bookmarksAreAddedListedAndRemovedWithTheirMarkerInEachStore() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_MOVE_PAGE", 3);
		PageViewerBase pv = open(intent).viewer.getPageViewer();
		// 1 bookmark.xml in the book, 2 the content provider, 3 the book's own database
		for (int type = 1; type <= 3; type++) {
			// Each pass sets the store up on the book folder. The later re-initialisations reload
			// from that store, so hasBookmark after them reflects what was saved.
			pv.initBookmarkManager(type, ViewerPaths.bookPath);
			pv.addBookmark("memo", "Chapter");
			// The marker for the bookmark on page 3 is a child of the current page's view, and
			// removing the bookmark detaches it.
			PageImageView marker = pv.getBookmarkManager().getPageView(3);
			assertSame(pv.getCurrentView(), marker.getParent());
			pv.removeBookmark();
			assertNull(marker.getParent());
			assertFalse(pv.hasBookmark());

			pv.addBookmark("memo", "Chapter");
			pv.initBookmarkManager(type, ViewerPaths.bookPath);
			assertTrue("store " + type, pv.hasBookmark());
			// Bookmarked pages come back as Long values, so the expected list holds 3L.
			assertEquals(Arrays.asList(3L), pv.getBookmarkPages());
			pv.removeBookmark();
			pv.initBookmarkManager(type, ViewerPaths.bookPath);
			assertFalse("store " + type, pv.hasBookmark());
		}
		// The file store writes bookmark.xml into the book folder itself.
		assertTrue(new File(ViewerPaths.bookPath, "bookmark.xml").exists());
	}

	/** A three-page package book, p1 to p3, each page a plain white background. */
	static byte[] remoteBook() throws IOException {
		// Builds a container of containers with the PackageBookTest helpers. Entry 0, content.sps,
		// holds content.xml listing p1 to p3, and entries 1 to 3 each hold one page's sps.xml. The
		// loop fills bodies from index 1 so that index 0 is built once the listing string is
		// complete.
		String contents = "";
		String[] names = { "content.sps", "p1.sps", "p2.sps", "p3.sps" };
		byte[][] bodies = new byte[4][];
		for (int i = 1; i <= 3; i++) {
			contents += "<content id=\"p" + i + "\" uuid=\"p" + i + "\" title=\"P" + i + "\" desc=\"\" numOfVerticalSwipe=\"0\" keywords=\"\"><portrait thumbPath=\"\"/></content>";
			bodies[i] = PackageBookTest.container(new String[] { "sps.xml" }, new byte[][] { PackageBookTest.utf8(
					"<sps contentVersion=\"1.0\" uuid=\"p" + i + "\"><portrait><background color=\"#FFFFFFFF\"/></portrait></sps>") });
		}
		bodies[0] = PackageBookTest.container(new String[] { "content.xml" }, new byte[][] { PackageBookTest.utf8(
				"<data contentVersion=\"0.0\"><metadata><frame><portrait width=\"320\" height=\"480\"/></frame>"
				+ "<title value=\"Remote\"/><year value=\"2026\"/><month value=\"12\"/></metadata><contents>"
				+ contents + "</contents></data>") });
		return PackageBookTest.container(names, bodies);
	}

	/** Serves an msls config for remoteBook() on this machine; the entries are byte ranges. */
	String serveRemoteBook() throws Exception {
		// The book is written to a file only so MspsFileManager can parse its header and read each
		// entry's offset and size; the server hands out ranges of the same bytes held in memory.
		final byte[] book = remoteBook();
		String whole = PackageBookTest.write(tmp.newFile("whole.sps"), book);
		MspsFileInfo info = MspsFileManager.getInstance().parseHeader(whole, 0);
		MspsFileManager.getInstance().readFileInfo(whole, info);
		// Port 0 lets the system choose a free port, which the next line reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Layout built below: the #msls:1 header, one #content line, #sequence_begin, a #sequence
		// line for each of p1 to p3, then #sequence_end. Each entry line is
		// url,offset,offset+size,1; an entry at offset 512 of size 100 gives ...,512,612,1.
		String cfg = "#msls:1\n";
		for (String name : new String[] { "content", "p1", "p2", "p3" }) {
			DownloadFile f = (DownloadFile) info.entries.get(name + ".sps");
			cfg += (name.equals("content") ? "#content:" : "#sequence:" + name + ",") + base + "/book.sps,"
					+ f.offset + "," + (f.offset + f.size) + ",1\n" + (name.equals("content") ? "#sequence_begin\n" : "");
		}
		final byte[] config = (cfg + "#sequence_end\n").getBytes("UTF-8");
		// One handler serves every path. Without a Range header it returns the config, so the
		// msls.cfg request and any other plain GET get that. With bytes=a-b it returns bytes a to
		// b inclusive, hence the +1, with status 206.
		server.createContext("/", exchange -> {
			byte[] body = config;
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null) {
				String[] se = range.substring("bytes=".length()).split("-");
				body = Arrays.copyOfRange(book, Integer.parseInt(se[0]), Integer.parseInt(se[1]) + 1);
			}
			exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// room on the storage for the downloads
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1000000, 1000000, 1000000);
		// The package book is then opened against a new, empty folder.
		ViewerPaths.bookPath = tmp.newFolder("mag").getPath();
		return base + "/msls.cfg";
	}

	@After
	public void tearDown() {
		// Stops the server with no grace delay, then clears the static error state so the next
		// test starts without it.
		if (server != null)
			server.stop(0);
		ViewerFlags.errorState = 0;
		ViewerErrorState.reset();
	}

	@Test
	public void remoteBookOpensWithProgressThenDownloadsTheRestInTheBackground() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_MSLS_URL", serveRemoteBook());
		ViewerActivity a = open(intent);
		// Mode 1 for the package book, against 0 for a folder book.
		assertEquals(1, BookBase.mode);
		// one share for the content and one for each of the first two pages
		assertEquals(300f, ((CircleProgressDialog) a.customDialog).getMax(), 0f);
		assertFalse(((CircleProgressDialog) a.customDialog).isInfinite());
		assertEquals("p1", a.viewer.getPageViewer().getCurrentView().pageInfo.uuid);

		// the third page comes in the background and is handed to the page viewer
		for (int i = 0; i < 500 && a.downloadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Sequence index 2 is p3, the third #sequence line of the config.
		assertTrue(((DownloadFile) a.mspsBook.sequence.get(2)).loaded);
		assertTrue(a.viewer.getBook().getPages(true).getPageById("p3").loaded);
		// After the full download, back saves a config whose max and current both read 3.
		a.onBackPressed();
		assertEquals(3, ConfigXml.readConfig(ViewerPaths.bookPath).max);
		assertEquals(3, ConfigXml.readConfig(ViewerPaths.bookPath).current);
	}

	@Test
	public void mpdViewerHandsTheRestToTheBoundDownloadService() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_MSLS_URL", serveRemoteBook());
		// The service is built directly and its binder registered with the shadow application, so
		// the activity's bindService connects to this same instance, as assertSame then shows.
		MSPSBackGroundDownloadManager service = Robolectric.buildService(MSPSBackGroundDownloadManager.class).create().get();
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		app.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(),
				MSPSBackGroundDownloadManager.class), service.onBind(new Intent()));
		ViewerActivityMPD a = (ViewerActivityMPD) open(ViewerActivityMPD.class, intent);
		assertSame(service, a.downloadManager);

		// Robolectric records startService calls instead of running them, so the intent the
		// activity sent is handed to onStartCommand by hand.
		service.onStartCommand(app.getNextStartedService(), 0, 1);
		// Polls p3's own loaded flag rather than a task status, since the download now belongs to
		// the service.
		for (int i = 0; i < 500 && !((DownloadFile) a.mspsBook.sequence.get(2)).loaded; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		assertTrue(a.viewer.getBook().getPages(true).getPageById("p3").loaded);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void presetsPlayTheirEnterAnimationAndTimersFollowTheSwitch() throws Exception {
		// Page 0 gets an image preset with a delayed slide and a button link to page 3 on a 2 s
		// timer; the other pages stay empty.
		put(new File(ViewerPaths.bookPath, "main.xml"), "<data><info type=\"TYPE_IMAGE\" path=\"p%d.png\" numOfPage=\"4\""
				+ " orientation=\"ORIENTATION_PORTRAIT\" width=\"320\" height=\"480\"/><action_group idx=\"0\">"
				+ "<action type=\"ACTION_PRESET\" sub_type=\"PRESET_IMAGE1\"><image x=\"10\" y=\"20\" width=\"50\" height=\"40\" path=\"/i.png\"/>"
				+ "<animation x1=\"0\" x2=\"100\" delay=\"1\" duration=\"1\"/></action>"
				+ "<action type=\"ACTION_PRESET\" sub_type=\"PRESET_BUTTON_LINK\"><buttonLink x=\"0\" y=\"100\" width=\"50\""
				+ " height=\"20\" color=\"#ff0000\" page=\"3\" timer=\"2\"/></action></action_group>"
				+ "<action_group idx=\"1\"></action_group><action_group idx=\"2\"></action_group><action_group idx=\"3\"></action_group></data>");
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_MOVE_PAGE", 0);
		PageViewerBase pv = open(intent).viewer.getPageViewer();

		// the image enters with its delayed slide
		View entering = null;
		// Scans the page's children for one whose animation is a DelayedAnimationSet; if several
		// matched, the last would be kept.
		for (int i = 0; i < pv.getCurrentView().getChildCount(); i++) {
			if (pv.getCurrentView().getChildAt(i).getAnimation() instanceof DelayedAnimationSet)
				entering = pv.getCurrentView().getChildAt(i);
		}
		assertNotNull(entering);
		assertEquals(View.VISIBLE, entering.getVisibility());

		// the button's 2 s timer waits while the switch timer is off, then follows its link
		pv.setSwitchTimer(false);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("0", page(pv));
		pv.setSwitchTimer(true);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("3", page(pv));
	}
}

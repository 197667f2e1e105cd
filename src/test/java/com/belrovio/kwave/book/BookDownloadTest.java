/*
 * Checks JsBridge calls that reach TestServer: a book download, its cancellation, and the login
 * id. Each test starts TestServer, sets up MainActivity and takes the bridge registered on its
 * WebView under MainActivity.BRIDGE_NAME. Results arrive asynchronously, so the tests poll: idle
 * the main looper, sleep 50 ms and repeat until the result appears or the tries run out.
 */
package com.belrovio.kwave.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.belrovio.kwave.book.config.AppConfig;
import com.belrovio.kwave.book.manager.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The bridge calls that reach the server stand-in: a book download and the login id. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {
	/**
	 * Base for the URLs of the served book. The test reads the same files straight from
	 * TestServer.data under books/sample to compare.
	 */
	static final String BOOK = "http://gl.magbook.example/books/sample/";
	MainActivity main;
	ShadowWebView web;
	JsBridge bridge;

	@Before
	public void start() throws Exception {
		TestServer.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = shadowOf(main.webView);
		bridge = (JsBridge) web.getJavascriptInterface(MainActivity.BRIDGE_NAME);
	}

	/**
	 * Polls up to 300 times at 50 ms, about 15 s. The closing assertEquals makes a timeout fail
	 * with both values.
	 */
	void awaitPageTold(String js) throws InterruptedException {
		for (int i = 0; i < 300 && !js.equals(web.getLastLoadedUrl()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(js, web.getLastLoadedUrl());
	}

	@Test
	public void downloadFetchesTheFileAndEachPageRangeThenTellsThePage() throws Exception {
		bridge.callBookDownloading(BOOK + "book.msls", "sample", "LQ.piiple.bookDownloaded", "Sample book", "cover.png", BOOK + "cover.png");
		// The progress dialog is showing right after the call returns, before any download has
		// finished.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		awaitPageTold("javascript:LQ.piiple.bookDownloaded('sample',true)");
		assertFalse(progress.isShowing());

		File dir = new File(AppConfig.getMagazineDir(main), "sample");
		File served = new File(TestServer.data, "books/sample");
		assertEquals("Sample book", AppUtils.readInfo(main, "sample"));
		assertArrayEquals(Files.readAllBytes(new File(served, "cover.png").toPath()), Files.readAllBytes(new File(dir, "cover.png").toPath()));
		byte[] blob = Files.readAllBytes(new File(served, "book.sps").toPath());
		int pages = 0;
		// After the 10-character "#sequence:" prefix, field 0 is the saved file name and fields 2
		// and 3 are start and end offsets into book.sps. For example, "#sequence:p1.sps,x,100,250"
		// must save bytes 100 to 249.
		for (String line : Files.readAllLines(new File(served, "book.msls").toPath())) {
			if (line.startsWith("#sequence:")) {
				String[] f = line.substring(10).split(",");
				assertArrayEquals(f[0], Arrays.copyOfRange(blob, Integer.parseInt(f[2]), Integer.parseInt(f[3])),
						Files.readAllBytes(new File(dir, f[0]).toPath()));
				pages++;
			}
		}
		// The served list has five sequence lines, and the count is also stored as the string "5"
		// under totalbooksizesample.
		assertEquals(5, pages);
		assertEquals("5", AppUtils.getPreference(main, "totalbooksizesample"));
		// The finished book is the only entry getFileList lists.
		assertEquals("sample", bridge.getFileList("3", "1"));
	}

	@Test
	public void loginIdIsSavedOnTheServer() throws Exception {
		// The stored registration id is expected in the request as push_key.
		AppUtils.putPreference(main, "gcmregisterid", "reg-9");
		bridge.setLoginId("reader 7");
		File saved = new File(TestServer.store, "paper-save.log");
		// Form encoding turns the space in "reader 7" into '+'.
		String expected = "device_key=" + AppUtils.getDeviceId(main) + "&push_key=reg-9&login_id=reader+7";
		// Polls up to 200 times at 50 ms until the server's log file holds the expected body.
		for (int i = 0; i < 200 && !(saved.exists() && new String(Files.readAllBytes(saved.toPath())).contains(expected)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains(expected));
	}

	@Test
	public void cancelledDownloadTellsThePageItFailed() throws Exception {
		bridge.callBookDownloading(BOOK + "book.msls", "sample", "LQ.piiple.bookDownloaded", "Sample book", "cover.png", BOOK + "cover.png");
		// The dialog is cancelled before any pass of the main looper.
		ShadowDialog.getLatestDialog().cancel();
		awaitPageTold("javascript:LQ.piiple.bookDownloaded('sample',false)");
		// A cancelled download leaves no book listed.
		assertEquals("", bridge.getFileList("3", "1"));
	}
}

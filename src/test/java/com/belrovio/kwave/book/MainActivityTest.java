/*
 * Drives MainActivity through startup, offline handling, JsBridge queries and actions, the
 * downloaded-book list and the viewer round trip. start() sets up the activity and makes its
 * WebView report loads as finished with no history. introDone() then plays IntroActivity's part:
 * it takes the for-result start MainActivity made with request code 1122 and returns result 2121
 * with checkedupdate. book() makes book folders with chosen modification times, so the list orders
 * can be checked.
 */
package com.belrovio.kwave.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.belrovio.kwave.book.config.AppConfig;
import com.belrovio.kwave.book.manager.AppUtils;
import com.telsazo.spsviewer.ViewerPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity main;
	ShadowWebView web;

	void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = shadowOf(main.webView);
		// the WebView reports each load as finished, as a page that loads does
		web.performSuccessfulPageLoadClientCallbacks();
		// With no history, load errors and back presses take the paths these tests check instead
		// of going back a page.
		web.setCanGoBack(false);
	}

	void introDone() {
		ShadowActivity.IntentForResult intro = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(IntroActivity.class.getName(), intro.intent.getComponent().getClassName());
		assertEquals(1122, intro.requestCode);
		// Delivered to the activity's onActivityResult, which loads the library page first and
		// then the store site once the looper runs.
		shadowOf(main).receiveResult(intro.intent, 2121, new Intent().putExtra("checkedupdate", true));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	JsBridge bridge() {
		return (JsBridge) web.getJavascriptInterface(MainActivity.BRIDGE_NAME);
	}

	void offline() {
		network(false);
	}

	void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the mobile network info with a connected or disconnected one. Both offline()
		// and the later recovery use this.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, up,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	File book(String name, long modified) throws IOException {
		File dir = new File(AppConfig.getMagazineDir(main), name);
		dir.mkdirs();
		// Each book folder gets seven empty .sps files. A folder without them, such as "partial",
		// is left out of every list.
		for (int i = 0; i < 7; i++) {
			new File(dir, "p" + i + ".sps").createNewFile();
		}
		// The time is in milliseconds since the epoch, so b_book at 3000000000 counts as newer
		// than a_book at 2000000000.
		dir.setLastModified(modified);
		return dir;
	}

	static void write(File f, String text) throws IOException {
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	@Test
	public void startRunsTheIntroThenTheLibraryPageThenTheStoreSite() {
		start();
		// Set before the intro result so MainActivity clears the WebView cache when it handles
		// that result.
		AppUtils.putPreference(main, "clearcache", "Y");
		introDone();
		assertTrue(web.wasClearCacheCalled());
		assertEquals(MainActivity.LIBRARY_PAGE, web.getLastLoadedUrl());
		idle();
		assertEquals("http://gl.magbook.example?vlocale=en", web.getLastLoadedUrl());
		assertTrue(main.pageReadyHandled);
	}

	@Test
	public void offlineStartAndLoadErrorsKeepTheLibraryAndOfferARetry() {
		start();
		offline();
		introDone();
		idle();
		assertEquals(MainActivity.LIBRARY_PAGE, web.getLastLoadedUrl());
		// navigating while offline goes back to the library
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(main.webView, "http://gl.magbook.example/x"));
		assertEquals(MainActivity.LIBRARY_PAGE, web.getLastLoadedUrl());

		// a load error with no history: offline page and a dialog that reruns the intro
		main.webView.loadUrl("http://gl.magbook.example/");
		web.getWebViewClient().onReceivedError(main.webView, -2, "host lookup", "http://gl.magbook.example/");
		assertEquals(MainActivity.LIBRARY_PAGE, web.getLastLoadedUrl());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.server_connect_error), shadowOf(dialog).getMessage().toString());
		// The positive button starts the intro again. The introDone() below consumes that new
		// for-result start.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// the server answers again: the rerun intro's result brings the store page back
		network(true);
		introDone();
		idle();
		assertEquals("http://gl.magbook.example?vlocale=en", web.getLastLoadedUrl());
		// when it still fails, the library page stays, with the dialog, and nothing reloads
		web.getWebViewClient().onReceivedError(main.webView, -2, "host lookup", "http://gl.magbook.example/");
		idle();
		assertEquals(MainActivity.LIBRARY_PAGE, web.getLastLoadedUrl());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bridgeQueriesAnswerFromTheDevice() {
		start();
		shadowOf(AccountManager.get(main)).addAccount(new Account("reader@example.com", "com.google"));
		AppUtils.putPreference(main, "gcmregisterid", "reg-1");
		JsBridge bridge = bridge();
		assertEquals("reader@example.com", bridge.callAccount());
		assertEquals("Android", bridge.callGetOSType());
		assertEquals("en", bridge.callGetLanguage());
		assertEquals("reg-1", bridge.getGCMRegisterKey());
		assertEquals(AppUtils.getDeviceId(main), bridge.getUniqueID());
		assertTrue(bridge.callGetWifiState());
		offline();
		assertFalse(bridge.isNetworkConnected());
	}

	@Test
	public void bridgeActionsShareBrowseShowScreenshotsAndOpenABook() {
		start();
		JsBridge bridge = bridge();
		// Share wraps a send intent in a chooser. Its text ends with the app's store details id.
		bridge.callShareApp();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.belrovio.kwave.book"));

		bridge.callBrowser("http://gl.magbook.example/");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.parse("http://gl.magbook.example/"), view.getData());

		// Without the Pictures/MSViewer folder there is only a toast. Once the folder exists, a
		// view intent with a bucketId query is started.
		bridge.callScreenShot();
		assertEquals(main.getString(R.string.not_exists_file_message), ShadowToast.getTextOfLatestToast());
		new File(Environment.getExternalStorageDirectory(), "Pictures/MSViewer").mkdirs();
		bridge.callScreenShot();
		assertNotNull(shadowOf(main).getNextStartedActivity().getData().getQueryParameter("bucketId"));

		// The book id "mag7" decides the book path under the magazine dir and the activity's
		// currentBook, as checked below.
		bridge.callShowBook("Title", "About", "Cat", "mag7", "3", "2026/01/01", "10", "10",
				"http://gl.magbook.example/books/sample/book.msls", "", "c7");
		idle();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(KViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("http://gl.magbook.example/books/sample/book.msls", viewer.getStringExtra("EXTRA_MAG_MSLS_URL"));
		assertEquals(AppConfig.getMagazineDir(main) + "/mag7", ViewerPaths.bookPath);
		assertEquals("mag7", main.currentBook.bookId);
	}

	@Test
	public void downloadedBooksListInThreeOrdersAndDelete() throws IOException {
		start();
		JsBridge bridge = bridge();
		book("b_book", 3000000000L);
		book("a_book", 2000000000L);
		book("c_book", 1000000000L);
		new File(AppConfig.getMagazineDir(main), "partial").mkdirs();
		// Modification times make b newest, a middle and c oldest. "3" lists names in descending
		// order (c,b,a). "4" lists newest first (b,a,c). "5" is read order, which matches "3"
		// while nothing has been read.
		assertEquals("c_book,b_book,a_book", bridge.getFileList("3", "0"));
		assertEquals("b_book,a_book,c_book", bridge.getFileList("4", "0"));
		assertEquals("c_book,b_book,a_book", bridge.getFileList("5", "0"));

		bridge.callOfflineBook("a_book", "A", "", "");
		idle();
		// After a_book is opened, read order puts it first and leaves the others as before: a,c,b.
		assertEquals("a_book,c_book,b_book", bridge.getFileList("5", "0"));

		// A comma-separated list. The call returns true, and a_book's folder is gone afterwards.
		assertTrue(bridge.callDeleteBook("a_book,../outside"));
		assertFalse(new File(AppConfig.getMagazineDir(main), "a_book").exists());
		assertEquals("c_book,b_book", bridge.getFileList("5", "0"));

		bridge.deleteAllBooks("");
		assertEquals("", bridge.getFileList("3", "0"));
		// The whole magazine dir is emptied, the "partial" folder included.
		assertEquals(0, new File(AppConfig.getMagazineDir(main)).list().length);
	}

	@Test
	public void readOrderMatchesWholeBookNamesNotPartsOfThem() throws IOException {
		start();
		JsBridge bridge = bridge();
		book("1", 1000000000L);
		book("11", 2000000000L);
		book("2", 3000000000L);
		bridge.callOfflineBook("1", "One", "", "");
		idle();
		// Opening "1" moves only "1" to the front. "11" stays where it was, so names are matched
		// whole.
		assertEquals("1,2,11", bridge.getFileList("5", "0"));

		for (String name : new String[] {"2", "11", "1"}) {
			bridge.callOfflineBook(name, name, "", "");
			idle();
		}
		// After reading 2, then 11, then 1, the most recently read comes first: 1,11,2.
		assertEquals("1,11,2", bridge.getFileList("5", "0"));
	}

	@Test
	public void openedBookReportsItsReadingToThePageOnReturn() throws IOException {
		start();
		File dir = book("sample", 1000000000L);
		// msls.cfg is what the viewer is opened with. config.xml supplies continue page 3, and
		// statistics.dat supplies two lines.
		write(new File(dir, "msls.cfg"), "#msls:1\n");
		write(new File(dir, "config.xml"), "<config><continue page=\"3\"/></config>");
		write(new File(dir, "statistics.dat"), "p1,10\np2,20\n");
		bridge().callOfflineBook("sample", "Sample", "", "");
		idle();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(KViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(new File(dir, "msls.cfg").getAbsolutePath(), viewer.getStringExtra("EXTRA_MAG_MSLS_URL"));
		assertEquals(dir.getAbsolutePath(), ViewerPaths.bookPath);
		assertTrue(main.viewerOpen);

		// The finish broadcast carries the last page read, 4, and the page count, 5.
		main.sendBroadcast(new Intent(ViewerPaths.finishAction).putExtra("extra_msls_page_to", 4).putExtra("extra_msls_page_max", 5));
		idle();
		assertFalse(main.viewerOpen);
		String js = web.getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:LQ.piiple.bookViewComplete('sample','"));
		// Splitting on quotes puts the arguments at odd indexes: 1 'sample', 5 '3', 7 '4', 9 a
		// value taken from the string itself, 11 the statistics. The statistics lines are joined
		// with '/', each followed by one, giving 'p1,10/p2,20/'.
		assertTrue(js, js.endsWith("','3','4','" + js.split("'")[9] + "','p1,10/p2,20/')"));
		// The page count from the broadcast is stored as the string "5".
		assertEquals("5", AppUtils.getPreference(main, "totalbooksizesample"));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		start();
		main.onBackPressed();
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		// Waiting 2100 ms lets the 2-second window lapse. The next press only starts a new window,
		// and the press after it, inside the window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void installedPackageIsToldToTheUser() {
		start();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.belrovio.kwave.book"));
		// The receiver must be registered for PACKAGE_ADDED before it is called directly.
		assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(added).contains(main.installReceiver));
		// Android hands a receiver the activity that registered it (Robolectric its base context)
		main.installReceiver.onReceive(main, added);
		assertEquals(main.getString(R.string.install_done_click_message), ShadowToast.getTextOfLatestToast());
	}
}

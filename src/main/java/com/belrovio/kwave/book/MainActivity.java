/*
 * Hosts the store and library pages in a WebView and does the native work they ask for. onCreate
 * sets up the page clients, the bridge and three broadcast receivers, then starts the intro
 * screen, and only its result starts page loading. A push URL kept in pushUrl waits until
 * onServicePageLoaded marks the first store page ready. openViewer stores the current book, its
 * start time and viewerOpen before starting the viewer, and books are tracked on disk under the
 * magazine dir and in the comma-separated "refsortbyread" preference.
 */
package com.belrovio.kwave.book;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telsazo.spsviewer.ViewerPaths;
import com.belrovio.kwave.book.config.AppConfig;
import com.belrovio.kwave.book.manager.ActivityCollector;
import com.belrovio.kwave.book.manager.AppUtils;
import com.belrovio.kwave.book.manager.InstallReceiver;

import java.io.File;

/**
 * Launcher. Runs the splash and version check (IntroActivity), then shows the store site, or the
 * offline library page, in a WebView whose page talks to the app through JsBridge. Downloaded
 * books open in KViewerActivity; when the viewer closes the page gets the reading statistics.
 */
public class MainActivity extends Activity {
	public static final String LIBRARY_PAGE = "file:///android_asset/koriia/pages/library.html";
	/** Name under which the pages reach JsBridge. */
	public static final String BRIDGE_NAME = "koriia";

	WebView webView = null;
	ProgressBar progressBar = null;
	Handler handler = new MainHandler(this);
	Handler resetFlagHandler = new ResetFlagHandler(this);

	boolean backPressedOnce = false;
	boolean waitingFlag = false;
	int quickCoverState = 0;
	boolean viewerOpen = false;
	/**
	 * The book whose viewer was last opened; openViewer sets it together with viewStartTime and
	 * viewerOpen.
	 */
	BookInfo currentBook = null;
	long viewStartTime = 0;
	boolean pageReadyHandled = false;
	boolean startupLoading = false;
	boolean receivedError = false;
	/**
	 * Starts at 2; loadOfflineMode reloads the library as a start-up page only after an error when
	 * this has reached 1.
	 */
	int errorReloadStep = 2;
	String downloadExtra = "";
	/**
	 * When set, reload(true) reopens this book instead of reloading the page.
	 */
	BookInfo bookInfo = null;
	String fileList = "";
	String loginId = "";
	/**
	 * A push URL waiting for the first store page; onServicePageLoaded loads it and clears it.
	 */
	String pushUrl = null;

	ActivityCollector activityCollector = ActivityCollector.getInstance();
	BroadcastReceiver pageCompleteReceiver = new PageCompleteReceiver(this);
	BroadcastReceiver quickCoverReceiver = new QuickCoverReceiver(this);
	BroadcastReceiver installReceiver = new InstallReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityCollector.add(this);
		Log.d("Koriia", "Koriia - MainActivity onCreate");

		setContentView(R.layout.activity_main);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new MainWebViewClient(this));
		webView.setWebChromeClient(new WebDialogChromeClient(this));
		// Pages reach the bridge under BRIDGE_NAME, so that name and the pages' scripts must
		// match.
		webView.addJavascriptInterface(new JsBridge(this), BRIDGE_NAME);
		webView.setOnTouchListener(new TouchIgnoreListener(this));

		// Each receiver registered here is unregistered in onDestroy; a receiver added here needs
		// a matching unregister there.
		registerReceiver(pageCompleteReceiver, new IntentFilter(ViewerPaths.finishAction));
		registerReceiver(quickCoverReceiver, new IntentFilter("com.lge.android.intent.action.ACCESSORY_COVER_EVENT"));
		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		installFilter.addDataScheme("package");
		registerReceiver(installReceiver, installFilter);

		pushUrl = getIntent().getStringExtra("pushkey");
		// Request code 1122 is the only one onActivityResult handles, so the intro must be started
		// with it.
		startActivityForResult(new Intent(this, IntroActivity.class), 1122);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this push rather than the launch intent.
		setIntent(intent);
		String url = intent.getStringExtra("pushkey");
		// Null, empty or foreign URLs are dropped, so only pages on the store host are ever loaded
		// from a push.
		if (url == null || url.length() == 0 || !isStoreUrl(url)) {
			return;
		}
		// Before the first store page is ready the URL waits for onServicePageLoaded.
		if (pageReadyHandled) {
			webView.loadUrl(url);
		} else {
			pushUrl = url;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including the intro closing without 2121, loads nothing and leaves the
		// WebView empty.
		if (requestCode != 1122 || resultCode != 2121) {
			return;
		}
		// A missing result intent counts as no update check.
		boolean checked = data != null && data.getBooleanExtra("checkedupdate", false);
		Log.d("Koriia", "Koriia - MainActivity intro done, checkedupdate = " + checked);
		// Only the exact value "Y" clears both the WebView cache and the app cache.
		if ("Y".equals(AppUtils.getPreference(this, "clearcache"))) {
			webView.clearCache(true);
			AppUtils.clearCache(this, null);
		}
		// The library page loads first; when it finishes, MainWebViewClient picks online or
		// offline mode.
		startupLoading = true;
		webView.loadUrl(LIBRARY_PAGE);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		// A second press exits only while both flags from the first press are still set.
		if (backPressedOnce && waitingFlag) {
			activityCollector.finishAll();
			AppUtils.exitApp(this);
			return;
		}
		backPressedOnce = true;
		waitingFlag = true;
		Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
		handler.postDelayed(new ResetFlagRunnable(this), 2000);
		resetFlagHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(pageCompleteReceiver);
		unregisterReceiver(quickCoverReceiver);
		unregisterReceiver(installReceiver);
		activityCollector.remove(this);
		super.onDestroy();
	}

	public boolean isOnline() {
		return AppUtils.isNetworkConnected(this);
	}

	public boolean isNetworkConnected() {
		return AppUtils.isNetworkConnected(this);
	}

	public String getAccount() {
		try {
			// Returns the first Google account's name; no accounts, or any exception while reading
			// them, gives an empty string.
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			if (accounts.length > 0) {
				return accounts[0].name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getLanguage() {
		return AppUtils.getLanguage(this);
	}

	public String getGcmRegisterKey() {
		return AppUtils.getPreference(this, "gcmregisterid");
	}

	public String getUniqueId() {
		return AppUtils.getDeviceId(this);
	}

	public void setLoginId(String id) {
		loginId = id;
		// Only the login id is URL-encoded; the device and push keys are put into the query as
		// they are.
		setHttpGetValue(AppConfig.paperSaveUrl + "device_key=" + getUniqueId() + "&push_key="
				+ getGcmRegisterKey() + "&login_id=" + AppUtils.urlEncode(id));
	}

	void setHttpGetValue(String url) {
		// The request runs on its own thread, off the UI thread.
		new Thread(new HttpGetRunnable(this, url)).start();
	}

	public void loadOnlineMode() {
		startupLoading = false;
		webView.loadUrl(AppConfig.localeUrl + getLanguage());
	}

	public void loadOfflineMode() {
		// Halfway through MainWebViewClient's count after a load error, the library page loads
		// once more as a start-up page, so that the next finish retries online mode.
		startupLoading = receivedError && errorReloadStep == 1;
		// Outside that case the library loads only when it is not already the current URL, so it
		// is not reloaded over itself.
		if (startupLoading || !LIBRARY_PAGE.equals(webView.getUrl())) {
			webView.loadUrl(LIBRARY_PAGE);
		}
	}

	/**
	 * Shows the offline library; after a load error it also offers to check the network again.
	 */
	public void handleOffline() {
		loadOfflineMode();
		if (receivedError) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.server_connect_error)
					.setPositiveButton(R.string.confirm_message, new MainIntroDialogListener(this))
					.setNegativeButton(R.string.cancel_message, null)
					.show();
		}
	}

	public void onServicePageLoaded() {
		pageReadyHandled = true;
		if (pushUrl != null && pushUrl.length() > 0 && isStoreUrl(pushUrl)) {
			webView.loadUrl(pushUrl);
		}
		pushUrl = null;
	}

	private boolean isStoreUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		// Both scheme and host must match: a file: or javascript: URL fails the scheme test, and
		// an http URL on another host fails the host test.
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host != null && host.equalsIgnoreCase(Uri.parse(AppConfig.localeUrl).getHost());
	}

	public void reload(boolean open) throws Exception {
		if (!open || bookInfo == null) {
			webView.reload();
			return;
		}
		// The book's folder name becomes its id and its contentUrl the msls source.
		openViewer(bookInfo, bookInfo.magazineName, bookInfo.contentUrl);
	}

	/**
	 * Opens the downloaded book in folder magazineName and moves it to the front of the read
	 * order.
	 */
	public void callService(String magazineName, String bookTitle, String downloadRef, String infoStr) {
		File dir = new File(AppConfig.getMagazineDir(this), magazineName);
		// A folder that is missing or is a plain file stops here with a message and opens nothing.
		if (!dir.isDirectory()) {
			Toast.makeText(this, R.string.not_exists_file_message, Toast.LENGTH_SHORT).show();
			return;
		}
		BookInfo book = new BookInfo(this);
		book.magazineName = magazineName;
		book.title = bookTitle;
		book.description = infoStr;
		// The opened book moves to the front of the read order before the viewer starts.
		String order = AppUtils.moveToFront(AppUtils.getPreference(this, "refsortbyread"), magazineName);
		AppUtils.putPreference(this, "refsortbyread", order);
		String msls = downloadRef;
		if (msls == null || msls.trim().length() == 0) {
			// Without a download reference, the book's own msls.cfg inside its folder is used.
			msls = new File(dir, "msls.cfg").getAbsolutePath();
		}
		openViewer(book, magazineName, msls);
	}

	void openViewer(BookInfo book, String bookId, String mslsUrl) {
		book.bookId = bookId;
		// bookPath is a static that the viewer's load task reads, so it must be set before the
		// viewer starts; mkdirs makes sure the folder exists.
		ViewerPaths.bookPath = AppConfig.getMagazineDir(this) + "/" + bookId;
		new File(ViewerPaths.bookPath).mkdirs();
		Intent intent = new Intent(this, KViewerActivity.class);
		// The msls source is passed only when it is an http(s) URL or an existing file; otherwise
		// the viewer starts without it.
		if (mslsUrl != null && mslsUrl.trim().length() > 0 && (mslsUrl.startsWith("http") || new File(mslsUrl).exists())) {
			intent.putExtra("EXTRA_MAG_MSLS_URL", mslsUrl);
		}
		currentBook = book;
		viewStartTime = System.currentTimeMillis();
		viewerOpen = true;
		startActivity(intent);
	}

	public void deleteBook(String name) {
		AppUtils.deleteRecursive(AppConfig.getMagazineDir(this) + "/" + name);
		forgetBook(name);
	}

	public void deleteAllBooks(String bookId) {
		// The deleted folder names come back comma-separated, and each one's size and read-order
		// entries are removed.
		String names = AppUtils.deleteDirectoryNames(AppConfig.getMagazineDir(this));
		for (String name : names.split(",")) {
			// Empty pieces, such as the one after a trailing comma, are skipped.
			if (name.length() > 0) {
				forgetBook(name);
			}
		}
	}

	private void forgetBook(String name) {
		AppUtils.removePreference(this, "totalbooksize" + name);
		// A leading comma lets the first entry match the same ",name," pattern: with "x,y," and
		// name "y", ",x,y," becomes ",x," and then "x,".
		String order = "," + AppUtils.getPreference(this, "refsortbyread");
		AppUtils.putPreference(this, "refsortbyread", order.replace("," + name + ",", ",").substring(1));
	}

	/**
	 * The page names its own callback as the third argument of callBookDownloading; it gets the
	 * book folder and whether the download completed.
	 */
	public void onDownloadFinished(boolean ok, String bookName) {
		Log.d("Koriia", "Koriia - MainActivity onDownloadFinished " + ok + " " + bookName);
		// With no callback name from the page, the result is only logged.
		if (downloadExtra != null && downloadExtra.trim().length() > 0) {
			webView.loadUrl("javascript:" + downloadExtra + "('" + bookName + "'," + ok + ")");
		}
	}

	public void onDownloadResult(boolean ok, String savePath) {
		if (!ok) {
			Toast.makeText(this, R.string.server_connect_error, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A finished download opens as a package install through ACTION_VIEW; a failed one only
		// shows the connection error.
		intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}

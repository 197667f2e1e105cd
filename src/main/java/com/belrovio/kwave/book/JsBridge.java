/*
 * Exposes methods to JavaScript in the activity's WebView that hand account, language, network and
 * device data to the page and turn page requests into Android actions. These calls arrive on the
 * WebView's bridge thread, so several of them post runnables to the activity's handler instead of
 * doing the work directly. callShowBook and setLoginId store the page's values on MainActivity
 * fields first and post their runnable afterwards.
 */
package com.belrovio.kwave.book;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.belrovio.kwave.book.config.AppConfig;
import com.belrovio.kwave.book.manager.AppUtils;
import com.belrovio.kwave.book.manager.BookDownloader;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

final class JsBridge {
	final MainActivity activity;

	JsBridge(final MainActivity a) {
		activity = a;
	}

	@JavascriptInterface
	public String callAccount() {
		return activity.getAccount();
	}

	/**
	 * Magazine Download
	 */
	@JavascriptInterface
	public void callBookDownloading(final String bookName, final String url, final String downloadExtra, final String title, final String size, final String info) {
		Log.d("test", "Koriia - MainActivity callBookDownloading");
		(new BookDownloader(activity, activity.getResources().getString(R.string.loading_message),	true)).execute(new String[] { url, title, size, info, bookName });
		activity.downloadExtra = downloadExtra;
	}

	@JavascriptInterface
	/*
	 * default uri handler
	 */
	public void callBrowser(final String strURL) {
		// If no installed app handles the URI, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
		activity.startActivity(intent);
	}

	@JavascriptInterface
	/**
	 *Delete multi book 
	 */
	public boolean callDeleteBook(final String magazineNames) {
		StringTokenizer tokenizer;
		Log.i("test", "callDeleteBook magazineName  = " + magazineNames);
		// Names are comma separated and empty tokens are skipped, so "a,,b" deletes a and b; the
		// method returns true even when every name is skipped.
		for (tokenizer = new StringTokenizer(magazineNames,","); tokenizer.hasMoreTokens();) {
			String name = tokenizer.nextToken();
			// Names that resolve outside the magazine directory, such as ../other, are logged and
			// skipped rather than deleted.
			if (!isInMagazineDir(name)) {
				Log.w("test", "callDeleteBook skipped  = " + name);
				continue;
			}
			activity.deleteBook(name);
		}
		return true;
	}

	/**
	 * Both paths are canonicalised so .. segments and symlinks resolve before comparing; the added
	 * separator makes base /m reject a sibling like /mx/a, and also rejects the directory itself
	 * when the name is empty. Any IOException counts as outside.
	 */
	private boolean isInMagazineDir(final String name) {
		try {
			File base = new File(AppConfig.getMagazineDir(activity)).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@JavascriptInterface
	public String callGetLanguage() {
		return activity.getLanguage();
	}

	@JavascriptInterface
	public String callGetOSType() {
		return "Android";
	}

	@JavascriptInterface
	public boolean callGetWifiState() {
			return activity.isNetworkConnected();
	}

	@JavascriptInterface
	public void callOffLineView() {
		// Posted to the activity's handler so the work runs on that handler's thread, not the
		// bridge thread that called in.
		activity.handler.post(new OfflineRunnable(this));
	}

	@JavascriptInterface
	public void callOfflineBook(final String magazineName, final String bookTitle, final String downloadRef, final String infoStr) {
		activity.handler.post(new ServiceCallRunnable(this, magazineName,bookTitle,downloadRef, infoStr));
	}

	@JavascriptInterface
	public void callScreenShot() {
		String path = android.os.Environment.getExternalStorageDirectory().getPath() + "/Pictures/MSViewer";
		File f1 = new File(path);
		if (!f1.exists()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.not_exists_file_message), Toast.LENGTH_SHORT).show();
			return;
		} else {
			String.valueOf(path.toLowerCase().hashCode());
	  
	
			// bucketId is the hashCode of the lower-cased folder path, the form MediaStore uses
			// for bucket ids, so the gallery view is limited to this folder.
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("bucketId", String.valueOf(path.toLowerCase().hashCode())).build();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	}

	@JavascriptInterface
	/**
	 * alert share modal
	 */
	public void callShareApp(){
		String str = activity.getResources().getString(R.string.app_shared_text);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Content to share");
		PackageManager pm = activity.getApplicationContext().getPackageManager();
		pm.queryIntentActivities(shareIntent, 0);
		 Intent shareIntents = new Intent(Intent.ACTION_SEND);
		 shareIntents.setType("text/plain");
		 shareIntents.addCategory(Intent.CATEGORY_DEFAULT);
		 // The shared text is the app_shared_text resource plus, on a new line, the store page for
		 // this package.
		 shareIntents.putExtra(Intent.EXTRA_TEXT, str + "\n" + "http://market.android.com/details?id=com.belrovio.kwave.book");
		 activity.startActivity(Intent.createChooser(shareIntents,activity.getResources().getString(R.string.app_shared)));	
	}

	@JavascriptInterface
	public void callShowBook(final String title, final String  description, final String  categoryName, final String  magazineName, final String  magazineIndex, final String  startDate, final String  filesize, final String  virtualSize, final String  contentUrl, final String  coverUrl, final String  content_id) {
		// A fresh BookInfo replaces any previous one, and all eleven fields are filled before
		// BooleanCallRunnable is posted at the end.
		activity.bookInfo = new BookInfo(activity);
		activity.bookInfo.title = title;
		activity.bookInfo.description = description;
		activity.bookInfo.categoryName = categoryName;
		activity.bookInfo.magazineName = magazineName;
		activity.bookInfo.magazineIndex = magazineIndex;
		activity.bookInfo.startDate = startDate;
		activity.bookInfo.fileSize = filesize;
		activity.bookInfo.virtualSize = virtualSize;
		activity.bookInfo.contentUrl = contentUrl;
		activity.bookInfo.coverUrl = coverUrl;
		activity.bookInfo.contentId = content_id;

		Log.i("test","=============================================== ");
		Log.i("test", "callShowBook title  = " + title);
		Log.i("test", "callShowBook magazineId  = " + magazineName);
		Log.i("test", "callShowBook bookId  = " + magazineIndex);
		Log.i("test", "callShowBook contentId  = " + contentUrl);
		Log.i("test","=============================================== ");

		activity.handler.post(new BooleanCallRunnable(this));
	}

	@JavascriptInterface
	public void deleteAllBooks(final String bookId) {
		activity.deleteAllBooks(bookId);
	}

	@JavascriptInterface
	public String getFileList(final String bookOrder, final String startIndex) {
		Log.d("Koriia", "Koriia - MainActivity getFileList" + startIndex);

		String str = "";
		// fileList is reset to empty on every call, even when the magazine directory is missing.
		activity.fileList = "";
		
		File f1 = new File(AppConfig.getMagazineDir(activity));
		if (!f1.exists())
			return str;
		// bookOrder picks the listing: 3 is sorted book names, 4 is AppUtils' sorted listing, 5 is
		// the stored refsortbyread order, falling back to the case 3 listing when that preference
		// is empty; any other value returns empty. A blank startIndex means 0.
		int order = 0;
		int index = 0;
		// Any exception, such as a non-numeric bookOrder or a list with no comma in cases 3 and 4,
		// leaves the result as an empty string.
		try {
			order = Integer.parseInt(bookOrder);
			if (startIndex.trim().length() > 0)
				index = Integer.parseInt(startIndex);
			switch (order) {
			default:
				break;
			case 3:
				String title = AppUtils.listBookNames(activity,	AppConfig.getMagazineDir(activity), index);
				if (title == null || title.trim().length() <= 0) {
					str = "";
				} else {
					title = AppUtils.sortNames(title);
					// Cuts at the last comma, so "a,b," becomes "a,b".
					title = title.substring(0, title.lastIndexOf(","));
					str = title;
				}
				break;
			case 4:
				String bookTitle = AppUtils.listBooksSorted(activity,AppConfig.getMagazineDir(activity), index);
				if (bookTitle == null || bookTitle.trim().length() <= 0) {
					str = "";
				} else {
					bookTitle = bookTitle.substring(0, bookTitle.lastIndexOf(","));
					str = bookTitle;
				}
				break;
			case 5:
				String listTitle = AppUtils.getPreference(activity,"refsortbyread");
				if (listTitle == null || listTitle.trim().length() <= 0) {
					str = AppUtils.sortNames(AppUtils.listBookNames(activity,AppConfig.getMagazineDir(activity), index));
					// Here only a trailing comma is removed, so a list without one is returned
					// unchanged.
					if (str.endsWith(","))
						str = str.substring(0, str.lastIndexOf(","));
				} else {
					String appendTitle = AppUtils.appendBookNames(activity,listTitle, index);
					if (appendTitle.endsWith(","))
						appendTitle = appendTitle.substring(0,appendTitle.lastIndexOf(","));
					str = appendTitle;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}

	@JavascriptInterface
	public String getGCMRegisterKey() {
		Log.d("Koriia", "Koriia - MainActivity getGCMRegisterKey");
		return activity.getGcmRegisterKey();	
	}

	@JavascriptInterface
	public String getUniqueID() {
		return activity.getUniqueId();
	}

	@JavascriptInterface
	public boolean isNetworkConnected() {
		return activity.isNetworkConnected();
	}

	@JavascriptInterface
	public void setLoginId(final String loginId) {
		Log.d("Koriia", "Koriia - MainActivity setLoginId");
		activity.loginId = loginId;
		activity.handler.post(new LoginIdRunnable(this, loginId));
	}
}

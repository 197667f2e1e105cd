/*
 * Static helpers for the book library. They list and order book folders under AppConfig's magazine
 * directory, read per-book files (info.txt, config.xml, statistics.dat, cover images), wrap
 * default SharedPreferences access, and delete or clear directories. Book order is carried as a
 * string with a comma after each name, which moveToFront, sortNames, listBooksSorted and
 * appendBookNames build or edit. listBookNames and listBookDirs decide which folders count as
 * books from the "totalbooksize"+folder preference that BookDownloader stores after loading a
 * book's page sequence.
 */
package com.belrovio.kwave.book.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belrovio.kwave.book.R;
import com.belrovio.kwave.book.config.AppConfig;
import com.common.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppUtils {
	private static Dialog dialog = null;

	/**
	 * Getting phone's model
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	
	/**
	 * Reads info.txt as UTF-8 and joins its lines with no separator, so line breaks leave no
	 * trace; a missing file or any read error yields an empty string.
	 */
	public static String readInfo(Context c, String bookid) {
		String infoText = "";
		String path = AppConfig.getMagazineDir(c)+"/"+bookid+"/"+"info.txt";
		File rdFile = new File(path);
		if( !rdFile.exists() ) 
			return "";
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(rdFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					fis, "UTF8"));

			StringBuffer sb = new StringBuffer();
			while ((infoText = in.readLine()) != null) {
				sb.append(infoText);
			}

			fis.close();
			return sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			infoText = "";
		} finally {
			FileUtils.closeQuietly(fis);
		}
		return infoText;
	}
	
	/**
	 * Returns names of subfolders holding more entries than a threshold, each followed by a comma.
	 * The threshold is the "totalbooksize"+name preference only when storageType is 1, and never
	 * below 6; a missing preference makes parseInt throw, leaving 0, which becomes 6. Example:
	 * storageType 1 with "10" needs 11 entries, any other type needs 7.
	 */
	public static String listBookNames(Context context, String path, int storageType) {
		File directory = new File(path); 
		File[] subdirs = directory.listFiles();
		String dirs = "";
		String name;
		
		for (File f : subdirs)
		{
			if (f.isDirectory())
			{
				name = f.getName();
				int totalBookSize = 0;
				try {
					String obj = getPreference(context, "totalbooksize"+name);
					totalBookSize = Integer.parseInt(obj);
				} catch(Exception ex) {}
				
				File[] books = f.listFiles();

				if( storageType != 1 )
					totalBookSize = 6;
				if( totalBookSize < 6 )
					totalBookSize = 6;
				
				if( books.length  > totalBookSize +0 ) {
					String bookFolder = f.getName();
					
					dirs += bookFolder+",";
				}
			}
		}
		return dirs;
	}
	
	/**
	 * Puts name first and drops its earlier occurrence; prefixing a comma lets the first entry
	 * match ",name,". Example: names "a,b,c," and name "b" gives idx 2 in ",a,b,c,", so the result
	 * is "b," + "a," + "c," = "b,a,c,". An absent name is just prepended; null or blank names
	 * gives name plus a comma.
	 */
	public static String moveToFront(String names, String name) {
		String nnames = "";
		try {
			if (names != null && names.trim().length() > 0) {
				if (("," + names).indexOf("," + name + ",") < 0)
					nnames = name + "," + names;
				else {
					int idx = ("," + names).indexOf("," + name + ",");
					nnames = name
							+ ","
							+ names.substring(0, idx)
							+ names.substring(idx + name.length() + 1);
				}
			} else {
				nnames = name + ",";
			}
		} catch (Exception ex) {

		}
		return nnames;
	}
	
	/**
	 * Applies the same threshold rule as listBookNames but returns the qualifying folders as File
	 * objects so they can be sorted.
	 */
	public static List listBookDirs(Context context, File directory, int storageType) {
		ArrayList dirs = new ArrayList();
		File[] subdirs = directory.listFiles();
		
		for (File f : subdirs)
		{
			if (f.isDirectory())
			{
				int totalBookSize = 0;
				try {
					String obj = getPreference(context, "totalbooksize"+f.getName());
					totalBookSize = Integer.parseInt(obj);
				} catch(Exception ex) {}
				
				File[] books = f.listFiles();

				if( storageType != 1 )
					totalBookSize = 6;
				if( totalBookSize < 6 )
					totalBookSize = 6;
				
				if( books.length  > totalBookSize +0 ) {
					dirs.add(f);
				}
			}
		}
		return dirs;
	}
	
	/**
	 * Deletes every file below dir, descending into subfolders but keeping the folders themselves;
	 * a null dir means the app cache directory. All WebView cookies are removed once per folder
	 * visited, and any exception silently ends the pass. The static lock keeps two clears from
	 * interleaving.
	 */
	public synchronized static void clearCache(Context context, File dir) 
	{
		if (dir == null) {
			dir = context.getCacheDir();
			if (dir == null)
				return;
		}

		File[] files = dir.listFiles();
		if( files == null )
			return;
		
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					clearCache(context, files[i]);
				} else {
					files[i].delete();
				}
			}
		} catch(Exception ex) {}
	}
	
	/**
	 * Adding preference into the application
	 */
	public static void putPreference(Context c, String key, String value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(c).edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * Checking if Network is available or not
	 */
	public static boolean isNetworkConnected(Context ctx) {
		boolean res = false;

		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {
			// get information about all available networks
			NetworkInfo[] arrayNi = connMgr.getAllNetworkInfo();
			if (arrayNi != null) {
				// One network in the CONNECTED state is enough to return true.
				for (int i = 0; i < arrayNi.length; i++) {
					if (arrayNi[i].getState() == NetworkInfo.State.CONNECTED) {
						res = true;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Deletes pathName and everything under it depth first. The result is the last delete
	 * attempted at this level, ending with the root when it still exists, so failures inside child
	 * folders do not show in the return value.
	 */
	public static boolean deleteRecursive( String pathName ) {
		boolean res = false; 
		try {
			File fileOrDirectory = new File(pathName);
			if( fileOrDirectory != null ) {
				File signal[] = fileOrDirectory.listFiles();
				if( signal != null ) {
				    for (File child : signal) {
				    	if( child.isDirectory() )
				    			deleteRecursive(child.getAbsolutePath());
				    	else
				    		res = child.delete();
				    }
				} 
				
			    if( fileOrDirectory.exists() )
			    	res = fileOrDirectory.delete();			
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	
	    return res;
	}
	
	/**
	 * Writes text in the platform default charset to directory/fileName, creating the directory
	 * first, only when the file does not exist. Returns true only for a fresh successful write; a
	 * failed write removes the partial file.
	 */
	public static boolean writeFileIfAbsent(String name, String text, String directory, String fileName) {
		String path = directory+"/"+fileName;

		File uFile = new File(directory);
		if( !uFile.exists() )
			uFile.mkdirs();
		
		try {
			uFile = new File(path);
			if( !uFile.exists() ) {
				FileOutputStream fos = new FileOutputStream(uFile);
				try {
					fos.write(text.getBytes());
					fos.close();
					return true;
				} catch (Exception ex) {
					FileUtils.closeQuietly(fos);
					uFile.delete();
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {}
		
		return false;
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Getting default Language of the phone
	 */
	public static String getLanguage(Context c) {
		return c.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * Returns the bare name of the first non-empty, readable image file in listFiles order, or an
	 * empty string when there is none.
	 */
	public static String findCoverImage(Context c, String book) {
		String result = "";
		String path = AppConfig.getMagazineDir(c)+"/"+book;
		
		File directory = new File(path);
		File[] files = directory.listFiles();
				
		if( files != null )
			for (File file : files) {
				String name = file.getName();
				if (name.toLowerCase().endsWith(".png")
						|| name.toLowerCase().endsWith(".9.png")
						|| name.toLowerCase().endsWith(".gif")
						|| name.toLowerCase().endsWith(".jpg")) {
					if (file.length() > 0)
						if (file.canRead()) {
							result = name;
							break;
						}
				}
			}
		return result;
	}
	/**
	 * Sorts folders ascending with BookDirComparator and walks the array from its end, so names
	 * come out in descending order; any failure gives an empty string.
	 */
	public static String listBooksSorted(Context context, String path, int storageType) {
		String results = "";
		try {
			List files = listBookDirs(context, new File(path), storageType);

			File[] books = (File[]) files.toArray(new File[files
					.size()]);
			Arrays.sort(books, new BookDirComparator());
			for (int a = books.length; a > 0; a--) {
				File bookFolder = books[a-1];
				results += bookFolder.getName() + ",";
			}
			return results;
		} catch( Exception ex ) {
		}
		return "";		
	}
	
	/**
	 * Deletes like deleteRecursive but returns only the immediate subfolder names, each followed
	 * by a comma; names found by the recursive calls are discarded.
	 */
	public static String deleteDirectoryNames(String pathName ) {
		String dirNames = "";
		try {
			File fileOrDirectory = new File(pathName);
			if( fileOrDirectory != null ) {
				File signal[] = fileOrDirectory.listFiles();
				if( signal != null ) {
				    for (File child : signal) {
				    	if( child.isDirectory() ) {
				    		dirNames += child.getName() + ",";
				    		deleteDirectoryNames(child.getAbsolutePath());
				    	} else 				    					    	
				    		child.delete();
				    }
				} 
				
			    if( fileOrDirectory.exists() )
			    	fileOrDirectory.delete();			
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	    return dirNames;		
	}
	/**
	 * Get current version code
	 */
	public static int getVersionCode(Context c) {
		try {
			PackageInfo pInfo = c.getPackageManager().getPackageInfo(
					c.getPackageName(), 0);
			return pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return 0;
	}
	
	/**
	 * Accessing preferenc from the application
	 */
	public static String getPreference(Context c, String key) {
		// An absent key yields an empty string rather than null.
		return PreferenceManager.getDefaultSharedPreferences(c).getString(key,
				"");
	}

	/**
	 * Append bmpsnames into the order list
	 */
	public static String appendBookNames(Context context, String orderList, int storageType) { 
		// Builds the full order: orderList first, then the remaining book folders in sortNames
		// order. Each listed name is cut from a comma-prefixed copy, and substring(1) drops the
		// added comma. Example: orderList "b,a" and a sorted list "c,b,a," leave "c,", giving
		// "b,a,c,". A null or blank orderList returns an empty string.
		String nbmpsnames = "";
		try {
			if (orderList != null && orderList.trim().length() > 0) {
				String bmpsnames = listBookNames(context, AppConfig.getMagazineDir(context), storageType);
				bmpsnames = sortNames(bmpsnames);
				String[] orderListArray = orderList.split(",");

				for (int a = 0; a < orderListArray.length; a++) {
					if (("," + bmpsnames).contains("," + orderListArray[a] + ","))
						bmpsnames = ("," + bmpsnames).replace("," + orderListArray[a] + ",",
								",").substring(1);
				}
				if( orderList.endsWith(",") )
					nbmpsnames = orderList+bmpsnames;
				else
					nbmpsnames = orderList + "," +bmpsnames;

			}
		} catch (Exception ex) {

		}

		return nbmpsnames;
	}

	/**
	 * Checking file whether it is available or not
	 */
	public static boolean fileExists(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Getting unique Id from phone
	 */
	public static String getDeviceId(Context context) {
		String id = "";
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, androidId, tmSerial;

			androidId = ""
					+ Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);

			tmDevice = "" + tm.getDeviceId();

			tmSerial = "" + tm.getSimSerialNumber();
			// Concatenating with "" turns a null into the text "null", so hashCode can always be
			// called. The ANDROID_ID hash forms the high half of the UUID; the device id hash
			// shifted left 32, combined with the SIM serial hash, forms the low half. Any
			// exception, such as a SecurityException from the telephony calls, leaves the id
			// empty.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32)
							| tmSerial.hashCode());

			id = deviceUuid.toString();
		} catch (Exception ex) {

		}
		return id;
	}

	/**
	 * Sorting names so that all bmps files will be shown sorted
	 */
	public static String sortNames(String bmpsnames) {
		// Splits on commas, sorts ascending with BookNameComparator, then emits from the last
		// element back, giving descending order with a trailing comma; null or blank input gives
		// an empty string.
		String nbmpsnames = "";
		try {
			if (bmpsnames != null && bmpsnames.trim().length() > 0) {
				String[] bs = bmpsnames.split(",");
				Arrays.sort(bs, new BookNameComparator());
				for (int a = bs.length; a > 0; a--) {
					nbmpsnames += bs[a-1]
							+ ",";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return nbmpsnames;
	}

	/**
	 * Removing Preference from application database
	 */
	public static void removePreference(Context c, String key) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(c).edit();
		edit.remove(key);
		edit.commit();
	}

	/**
	 * Url string encoding
	 */
	public static String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

			// This fallback escapes only whitespace and leaves other reserved characters as they
			// are.
			str = str.replaceAll("\\p{Space}", "%20");
		}
		return str;
	}

	/**
	 * Exiting from application
	 */
	public static void exitApp(Context c) {
		// Removes the package-named folder on external storage, then finishes the activity and
		// kills the process; c must be an Activity, or the cast throws before finishing.
		String path = Environment.getExternalStorageDirectory() + "/"
				+ c.getPackageName();
		if (AppUtils.fileExists(path)) {
			AppUtils.deleteRecursive(path);
		}

		Activity a = (Activity) c;
		a.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Showing message into the dialog
	 */
	public static void showMessage(Context c, String msg1) {
		AlertDialog.Builder alertme = new AlertDialog.Builder(c);
		alertme.setPositiveButton(c.getResources().getString(R.string.confirm_message),
				new ConfirmClickListener(c));
		alertme.setMessage(msg1);
		alertme.show();

	}

	/**
	 * Getting the page of book on which user stops reading
	 */
	public static int getContinuePage(Context c, String bmpsName) {
		// Takes the page attribute of every continue element, so the last one in config.xml wins.
		// A missing file gives 0, and a parse error returns whatever page had been read before it.
		int page = 0;
		FileInputStream fis = null;
		try {
			String path = AppConfig.getMagazineDir(c) + "/" + bmpsName;
			if (fileExists(path + "/" + "config.xml")) {
				fis = new FileInputStream(path + "/"
						+ "config.xml");
				InputStreamReader is = new InputStreamReader(fis);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is);

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (parser.getName().compareTo("continue") == 0) {
							page = Integer.parseInt(parser
									.getAttributeValue(null, "page"));
						}
					}
					eventType = parser.next();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			FileUtils.closeQuietly(fis);
		}

		return page;
	}

	/**
	 * Appends a slash after each non-empty line, so lines "12", "" and "5" give "12/5/"; a missing
	 * file or read error returns an empty string.
	 */
	public static String readStatistics(Context c, String bmpsName) {
		String infoText = "";
		FileInputStream fis = null;
		try {
			String path = AppConfig.getMagazineDir(c) + "/" + bmpsName
					+ "/statistics.dat";
			File f = new File(path);
			if (f.exists()) {
				fis = new FileInputStream(path);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						fis, "UTF8"));

				StringBuffer sb = new StringBuffer();
				while ((infoText = in.readLine()) != null) {
					sb.append(infoText);
					if (infoText != null && !infoText.equals(""))
						sb.append("/");
				}

				fis.close();
				return sb.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			infoText = "";
		} finally {
			FileUtils.closeQuietly(fis);
		}
		return infoText;
	}
	
}

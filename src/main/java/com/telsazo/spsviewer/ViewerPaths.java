/*
 * Static paths and keys shared across the viewer; initDirectories fills the per-app directories
 * from the context and bookPath and creates any that are missing.
 */
package com.telsazo.spsviewer;

import android.content.Context;
import android.os.Environment;

import com.common.util.KeyboardUtil;

import java.io.File;

public class ViewerPaths {
	/**
	 * Intent extra key for the target page; while it keeps this name, the activity reads the extra
	 * as an int.
	 */
	public static String moveExtraKey = "EXTRA_MAG_MOVE_PAGE";
	public static String finishAction = "action.msps.viewer.finish";
	public static int deviceVersion = -1;
	public static String deviceId = null;
	public static String externalStoragePath = Environment
			.getExternalStorageDirectory().getPath();
	public static int initialPageNum = -1;
	/**
	 * Page whose download events the callback acts on, matched against a book's height.
	 */
	public static int pageToDownload = -1;

	public static String bookPath = null;
	public static String magRootPath = Environment
			.getExternalStorageDirectory().getPath() + "/MAG/";
	public static String scrapPath = "";

	public static String snsPath = "";
	public static String bookmarksPath = "";

	public static String tempPath = "";

	public static String cameraPath = "/camera";
	public static boolean portrait = true;

	public static void initDirectories(Context context) {
		deviceVersion = KeyboardUtil.getDeviceVersion(context);
		deviceId = KeyboardUtil.getDeviceId(context);
		
		scrapPath = context.getExternalFilesDir(null)+ "/scrap/";
		snsPath = context.getExternalFilesDir(null) + "/sns/";
		
		// bookPath must be set first; its last segment names the bookmarks folder, so /a/b/book
		// gives bookmarks/book/, and a path without / is used whole.
		String bookName =  bookPath.substring(bookPath.lastIndexOf("/")+1, bookPath.length());
		bookmarksPath = context.getExternalFilesDir(null) + "/bookmarks/" + bookName + "/";
		tempPath = context.getExternalFilesDir(null) + "/temp/";

		File scrapDir = new File(scrapPath);
		if (scrapDir.isDirectory() == false) {
			scrapDir.mkdirs();
		}

		File snsDir = new File(snsPath);
		if (snsDir.isDirectory() == false) {
			snsDir.mkdirs();
		}

		File bookMarkDir = new File(bookmarksPath);
		if (bookMarkDir.isDirectory() == false) {
			bookMarkDir.mkdirs();
		}

		File tempDir = new File(tempPath);
		if (tempDir.isDirectory() == false) {
			tempDir.mkdirs();
		}
	}

}

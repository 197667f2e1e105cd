/*
 * Keeps two maps from string keys, one to bitmaps and one to lists of views. Methods that take a
 * section build the key as section:url when BookBase.mode is 1 and a section is given, and use the
 * plain url otherwise. The view map is static, so all instances share it, and clear on any
 * instance empties it for every one.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;
import android.view.View;

import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.d.book.BookBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ImageCacheManager {

	private HashMap bitmapCache = new HashMap();
	public static HashMap viewCache = new HashMap();

	public ImageCacheManager() {
	}

	public int size() {
		return bitmapCache.size();
	}

	public Bitmap getBitmap(String section, String url) {
		String key = null;
		
		if(BookBase.mode == 1 && section != null) {
			key = section + ":" + url;
		} else {
			key = url;
		}
		
		return (Bitmap) bitmapCache.get(key);
	}

	/**
	 * Uses the key exactly as given, with no section prefix added, so in mode 1 the caller passes
	 * the same section:url form that putBitmap built.
	 */
	public void removeBitmap(String url, boolean recycle) {
		ConfigFileChecker.logMessage("ImageCacheManager", "DEV0427 remove = "+ recycle + " : " + bitmapCache.get(url) + " key = " + url);

		bitmapCache.remove(url);
		
	}

	public boolean removeViews(String url) {
		viewCache.remove(url);
		return true;
	}
	
	public boolean putBitmap(String section, String url, Bitmap bitmap, boolean crop) {
		String key = null;
		
		if(BookBase.mode == 1 && section != null) {
			key = section + ":" + url;
		} else {
			key = url;
		}
		
		bitmapCache.put(key, bitmap);
		return true;
	}

	/**
	 * Returns false only for a null view, and a view already in the key's list, compared by
	 * identity, is not added again. Example: mode 1, section "a" and url "b.png" store the view
	 * under "a:b.png".
	 */
	public boolean addView(String section, String url, View view, boolean repeatable) {
		String key = null;
		if (view == null)
			return false;
		
		if(BookBase.mode == 1 && section != null) {
			key = section + ":" + url;
		} else {
			key = url;
		}
		
		if (viewCache.get(key) == null) {
			viewCache.put(key, new ArrayList());
		}
		ArrayList views = (ArrayList) viewCache.get(key);
		if (views != null) {
			boolean exist = false;
			for (View v : (ArrayList<View>) views) {
				if (v == view) {
					exist = true;
					break;
				}
			}
			if (exist == false) {
				views.add(view);
			}
		}

		return true;
	}

	/**
	 * Like removeViews, looks up the raw key, while getViewList builds the section form itself.
	 */
	public ArrayList getViews(String url) {
		return (ArrayList) viewCache.get(url);
	}
	
	public ArrayList getViewList(String section, String url) {
		String key = null;
		if(BookBase.mode == 1 && section != null) {
			key = section + ":" + url;
		} else {
			key = url;
		}
		
		return (ArrayList) viewCache.get(key);
	}

	public Iterator keyIterator() {
		return bitmapCache.keySet().iterator();
	}

	public void clear() {
		bitmapCache.clear();
		viewCache.clear();
		
	}
}

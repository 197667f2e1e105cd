/*
 * Loads images from app assets and from Java classpath resources under /res/drawable-mdpi/, and
 * resolves resource ids by name. Failures in the asset and scaled loaders are logged and give a
 * null result. loadScaledDrawable builds on loadResourceBitmap, and loadDefaultScaledDrawable
 * builds on loadScaledDrawable.
 */
package com.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.common.util.log.DebugLog;

import java.io.InputStream;

public class ResourceManager {

	/**
	 * Fixed density folder joined into every classpath lookup, giving paths like
	 * /res/drawable-mdpi/icon.png.
	 */
	private static String dpiSuffix = "-mdpi/";

	public ResourceManager() {
		
	}
	
	public static int getResourceId(String resName, String resType, Context context) {
		int rId = context.getResources().getIdentifier(resName, resType, context.getPackageName());
		// fall back to the viewer library's own resources
		if(rId <= 0) {
			rId = context.getResources().getIdentifier(resName, resType, "com.telsazo.spsviewer_lib");
		}
		return rId;
	}
	
	public static Drawable loadAssetDrawable(Context context, String path) {
		AssetManager am = context.getResources().getAssets();
		Drawable d = null;
		try {
			// try-with-resources closes the asset stream; any open or decode exception is logged
			// and null is returned.
			try (InputStream is = am.open(path)) {
				d = Drawable.createFromStream(is, path);
			}
		} catch(Exception e) {
			DebugLog.logException("ResourceManager", e);
		}
		return d;
	}
	
	
	public static Drawable loadScaledDrawable(Context context, String path, float scale) {
		Drawable d = null;
		try {
			Bitmap bmSrc = loadResourceBitmap(context, path);	
			Bitmap bmBuffer = bmSrc;
			// A 100x50 bitmap at scale 1.5 becomes 150x75. A missing image leaves bmSrc null, so
			// getWidth throws and the catch returns null.
			int scaledWidth = Math.round(bmSrc.getWidth() * scale);
			int scaledHeight = Math.round(bmSrc.getHeight() * scale);
			bmSrc = Bitmap.createScaledBitmap(bmBuffer, scaledWidth, scaledHeight, true);
			// createScaledBitmap can hand back the source itself when the size is unchanged, so
			// the source is recycled only when a new bitmap was made.
			if(bmBuffer != bmSrc) {
				bmBuffer.recycle();
			}
			d = BitmapUtil.toDrawable(bmSrc);
		} catch(Exception e) {
			Log.e("ResourceManager", "Exception path = " + path + " scale = " +scale);
			DebugLog.logException("ResourceManager", e);
		}
		return d;
	}
	
	public static Bitmap loadAssetBitmap(Context context, String path) {
		AssetManager am = context.getResources().getAssets();
		Bitmap bm = null;
		try {
			try (InputStream is = am.open(path)) {
				bm = BitmapUtil.decodeStream(is);
			}
		} catch(Exception e) {
			DebugLog.logException("ResourceManager", e);
		}
		return bm;
	}
	
	public static Drawable loadResourceDrawable(Context context, String path) {
		Drawable d = null;
		// Tries .png first and falls back to .jpg; null is returned if neither is on the classpath
		// of the context's class.
		InputStream is = context.getClass().getResourceAsStream("/res/drawable" 
				+ dpiSuffix + path + ".png");
		if(is != null) {
			d = Drawable.createFromStream(is, path + ".png");
			FileUtils.closeQuietly(is);
		} else {
			is = context.getClass().getResourceAsStream("/res/drawable" 
					+ dpiSuffix + path + ".jpg");	
			if(is != null) {
				d = Drawable.createFromStream(is, path + ".jpg");
				FileUtils.closeQuietly(is);
			}
		}
		return d;
	}
	
	public static Bitmap loadResourceBitmap(Context context, String path) {
		Bitmap bm = null;
		InputStream is = context.getClass().getResourceAsStream("/res/drawable" 
				+ dpiSuffix + path + ".png");
		if(is != null) {
			bm = BitmapUtil.decodeStream(is);
			FileUtils.closeQuietly(is);
		} else {
			is = context.getClass().getResourceAsStream("/res/drawable" 
					+ dpiSuffix + path + ".jpg");
			if(is != null) {
				bm = BitmapUtil.decodeStream(is);
				FileUtils.closeQuietly(is);
			}			
		}
		return bm;
	}
	
	public static Drawable loadDefaultScaledDrawable(Context context, String path) {	
		return loadScaledDrawable(context, path, Size.scale);
	}

}

package com.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * A width and height pair, and the screen metrics that the viewer lays its pages out by.
 * <p>
 * The statics describe the screen in the orientation the book is shown in; they are read again
 * from the display by getInstance, setOrientation, applyOrientation and setFullScreen.
 */
public class Size {

	/** Screen size in pixels, in the book's orientation. */
	public static int screenWidth;
	public static int screenHeight;
	/** Display density, 1.0 at mdpi. */
	public static float density = 1f;
	/** The factor that mdpi images and sizes are scaled by. */
	public static float scale = 1f;
	/** The shorter screen side in pixels; touch slops are a share of it. */
	public static float unit;
	public static float scaleUnit;
	/** 1 phone, 3 low-density phone, 5 tablet, 6 high-resolution tablet. */
	public static int deviceType = 1;
	/** 1 phone, 2 tablet. */
	public static int screenClass = 1;

	public int width;
	public int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Reads the metrics from the display, keeping the display's own orientation. */
	public static Size getInstance(Context context) {
		DisplayMetrics dm = readMetrics(context);
		setMetrics(dm, dm.widthPixels <= dm.heightPixels);
		return new Size(screenWidth, screenHeight);
	}

	/**
	 * Locks an activity to the book's orientation and sets the metrics for it. Outside browser
	 * mode the viewer also goes full screen.
	 */
	public static void setOrientation(Context context, boolean portrait, boolean browser) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (!browser) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		setMetrics(readMetrics(context), portrait);
	}

	public static void applyOrientation(Context context, boolean portrait, boolean browser) {
		setOrientation(context, portrait, browser);
	}

	/** Full screen in whatever orientation the device is held, for books that rotate. */
	public static void setFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getInstance(activity);
	}

	private static DisplayMetrics readMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	private static void setMetrics(DisplayMetrics dm, boolean portrait) {
		int shorter = Math.min(dm.widthPixels, dm.heightPixels);
		int longer = Math.max(dm.widthPixels, dm.heightPixels);
		screenWidth = portrait ? shorter : longer;
		screenHeight = portrait ? longer : shorter;
		density = dm.density;
		scale = dm.density;
		unit = shorter;
		scaleUnit = shorter;
		// 600dp on the shorter side is the usual tablet threshold.
		boolean tablet = shorter / dm.density >= 600;
		screenClass = tablet ? 2 : 1;
		if (tablet) {
			deviceType = shorter >= 1600 ? 6 : 5;
		} else {
			deviceType = dm.density < 2 ? 3 : 1;
		}
	}
}

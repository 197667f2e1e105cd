package com.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrovio.kwave.book.manager.AppUtils;
import com.common.util.log.DebugLog;

/**
 * The soft keyboard, and what the viewer asks of the device: orientation, screen kind, network,
 * versions and ids.
 */
public class KeyboardUtil {

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(View view) {
		view.clearFocus();
		hideSoftInput(view);
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** True when the screen is held on its side, so the height is the short side. */
	public static boolean isLandscape(Context context) {
		return !isPortrait(context);
	}

	/** 600dp on the shorter side is the usual tablet threshold. */
	public static boolean isTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logException("KeyboardUtil", e);
			return 0;
		}
	}

	public static int getDeviceVersion(Context context) {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceId(Context context) {
		return AppUtils.getDeviceId(context);
	}

	/** MCC and MNC of the registered network, e.g. "45005"; empty without one. */
	public static String getNetworkOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getNetworkOperator();
	}

	/** The connected network's type (ConnectivityManager.TYPE_WIFI is 1), or -1 when offline. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/** Below 0 when offline. */
	public static int getNetworkState(Context context) {
		return getNetworkType(context);
	}
}

/*
 * Stores and reads single boolean flags in a named SharedPreferences file, opened in mode 0
 * (private) on every call.
 */
package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	public static void saveBoolean(Context context, String prefs, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(prefs, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, so the value is on disk when saveBoolean returns.
		editor.commit();
	}
	
	public static boolean loadBoolean(Context context, String prefs, String key, boolean defValue) {
		SharedPreferences settings = context.getSharedPreferences(prefs, 0);
		return settings.getBoolean(key, defValue);
	}
}

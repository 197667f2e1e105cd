package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar (its obfuscated member names, as the app
 * calls them). The push service is not rebuilt: registering keeps a new registration id on the
 * device and hands it to the app's GCMIntentService through GCMBroadcastReceiver, the way the
 * service's REGISTRATION reply would; unregistering clears it and calls back the same way.
 */
public final class GCMRegistrar {
	static final String PREFS = "com.google.android.gcm";
	static final String REG_ID = "regId";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private GCMRegistrar() {
	}

	/** checkDevice: every device the app runs on here can register. */
	public static void a(Context context) {
	}

	/** checkManifest: the REGISTRATION reply must reach a receiver of the app. */
	public static void b(Context context) {
		Intent probe = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(probe, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + ACTION_REGISTRATION);
		}
	}

	/** getRegistrationId: "" when not registered. */
	public static String f(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	/** register: stores a new id and sends the REGISTRATION reply to the app. */
	public static void a(Context context, String... senderIds) {
		String regId = "stand-in-" + UUID.randomUUID();
		prefs(context).edit().putString(REG_ID, regId).commit();
		reply(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
	}

	/** unregister: clears the id and sends the "unregistered" reply, with the old id, to the app. */
	public static void c(Context context) {
		String regId = f(context);
		prefs(context).edit().remove(REG_ID).commit();
		reply(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", regId));
	}

	private static void reply(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

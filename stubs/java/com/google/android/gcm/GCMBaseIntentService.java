package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService (its obfuscated callback names):
 * it takes the intents that GCMBroadcastReceiver hands on and calls c (registered), d
 * (unregistered), b (error) or a (message) on the app's subclass.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (regId != null) {
				c(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				d(context, intent.getStringExtra("unregistered"));
			} else if (error != null) {
				b(context, error);
			}
		} else {
			a(context, intent);
		}
	}

	/** onMessage */
	protected abstract void a(Context context, Intent intent);

	/** onError */
	protected abstract void b(Context context, String errorId);

	/** onRegistered */
	protected abstract void c(Context context, String registrationId);

	/** onUnregistered */
	protected abstract void d(Context context, String registrationId);
}

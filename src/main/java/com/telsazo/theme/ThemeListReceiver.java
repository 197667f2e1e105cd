/*
 * Hands every broadcast it receives, with its intent, to ThemeListViewer.onUserPresent. The
 * context argument is not used.
 */
package com.telsazo.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ThemeListReceiver extends BroadcastReceiver {
	final ThemeListViewer owner;

	ThemeListReceiver(ThemeListViewer viewer) {
		owner = viewer;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.onUserPresent(intent);
	}
}

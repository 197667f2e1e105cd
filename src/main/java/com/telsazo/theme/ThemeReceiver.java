/*
 * Passes every broadcast it receives, with its intent, to ThemeViewer.onUserPresent. The context
 * argument is unused.
 */
package com.telsazo.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ThemeReceiver extends BroadcastReceiver {
	final ThemeViewer owner;

	ThemeReceiver(ThemeViewer viewer) {
		owner = viewer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.onUserPresent(intent);
	}
}

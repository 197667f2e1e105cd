/*
 * Receiver bound to one ToolBarBase that hands every intent it receives to the owner's
 * onUserPresent.
 */
package com.telsazo.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BaseBroadcastReceiver extends BroadcastReceiver {
	ToolBarBase owner;
	BaseBroadcastReceiver(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.onUserPresent(intent);
	}
}

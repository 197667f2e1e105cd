/*
 * Clears the activity's waitingFlag when a message with what 0 arrives; other codes are ignored.
 */
package com.belrovio.kwave.book;

import android.os.Handler;
import android.os.Message;

class ResetFlagHandler extends Handler {
	final MainActivity activity;

	ResetFlagHandler(final MainActivity a) {
		super();
		activity = a;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == 0) {
			activity.waitingFlag = false;
		}
	}
}

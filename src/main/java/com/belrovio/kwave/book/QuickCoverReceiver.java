/*
 * Listens for accessory cover broadcasts, records the reported cover state on the activity, and
 * when the state is 1 schedules CoverLaunchTask to start QCActivity 250 ms later.
 */
package com.belrovio.kwave.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

class QuickCoverReceiver 
extends BroadcastReceiver {
	final MainActivity activity;

	QuickCoverReceiver(final MainActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String s = intent.getAction();
		if (s != null) {
			if ("com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(s)) {
				Log.d("test5", "ACTION_ACCESSORY_COVER_EVENT");
				// A missing extra yields 0, which the branch below treats as nothing to do.
				activity.quickCoverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
				Log.d("test5", "mQuickCoverState:" + activity.quickCoverState);
				if (activity.quickCoverState == 1) {
					Runnable r = new CoverLaunchTask(this); 
					// The new Handler binds to the thread running onReceive, so the delayed task
					// runs there.
					Handler h = new Handler();
					h.postDelayed(r,250L);
				} else if (activity.quickCoverState == 0) {
					return;
				}
			}
		}
	}
}

/*
 * Listens for the accessory cover broadcast and records the reported state in
 * KViewerActivity.viewerMode. A state of 1 opens QCActivity 250 ms later through
 * CoverPendingIntentRunnable; state 0 and other values only update viewerMode.
 */
package com.belrovio.kwave.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

class KViewerCoverReceiver extends BroadcastReceiver {
    final KViewerActivity activity;

    KViewerCoverReceiver(KViewerActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && "com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(action)) {
            Log.d("[QuickCoverSamepleCode1]", "ACTION_ACCESSORY_COVER_EVENT");
            // A missing extra reads as 0, the same as an explicit state 0.
            this.activity.viewerMode = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
            Log.d("[QuickCoverSamepleCode1]", "mQuickCoverState:" + this.activity.viewerMode);
            if (this.activity.viewerMode == 1) {
                // The Handler uses the looper of the thread running onReceive, so the runnable
                // executes there after the 250 ms delay.
                new Handler().postDelayed(new CoverPendingIntentRunnable(this), 250);
            } else if (this.activity.viewerMode == 0) {
            }
        }
    }
}

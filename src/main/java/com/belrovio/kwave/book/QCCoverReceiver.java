/*
 * Reacts to accessory cover broadcasts for QCActivity. State 1 applies the activity's window
 * flags. State 0 stops auto flipping and then either just finishes the activity or replaces it
 * with MainActivity.
 */
package com.belrovio.kwave.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class QCCoverReceiver extends BroadcastReceiver {
    final QCActivity activity;

    QCCoverReceiver(QCActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && "com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(action)) {
            Log.d("[QuickCoverSamepleCode1]", "ACTION_ACCESSORY_COVER_EVENT");
            // A missing extra reads as 0 and is handled as a cover state of 0.
            this.activity.coverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
            Log.d("[QuickCoverSamepleCode1]", "mQuickCoverState:" + this.activity.coverState);
            if (this.activity.coverState == 1) {
                this.activity.addWindowFlags();
            } else if (this.activity.coverState == 0) {
                if (this.activity.autoFlipping) {
                    this.activity.autoFlipping = false;
                    this.activity.imageFlipper.stopFlipping();
                }
                Log.d("QC", "actSize = " + this.activity.coverManager.getActivities().size());
                // With more than two activities held by coverManager, this one only finishes and
                // the others stay as they are.
                if (this.activity.coverManager.getActivities().size() > 2) {
                    this.activity.finish();
                    return;
                }
                Intent newIntent = new Intent(this.activity.appContext, MainActivity.class);
                // The flag value is given as a raw number and passed through unchanged; the intent
                // is built from appContext.
                newIntent.addFlags(603979776);
                this.activity.finish();
                this.activity.startActivity(newIntent);
            }
        }
    }
}

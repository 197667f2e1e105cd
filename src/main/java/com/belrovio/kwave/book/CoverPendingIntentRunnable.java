/*
 * Opens QCActivity by wrapping an Intent for it in a PendingIntent and sending it from the
 * receiver's activity application context.
 */
package com.belrovio.kwave.book;

import android.app.PendingIntent;
import android.content.Intent;

class CoverPendingIntentRunnable implements java.lang.Runnable {
    final KViewerCoverReceiver receiver;

    CoverPendingIntentRunnable(KViewerCoverReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        Intent intent = new Intent(this.receiver.activity.getApplicationContext(), QCActivity.class);
        // The flag values are given as raw numbers and are passed through unchanged.
        intent.addFlags(612368384);
        // Request code 0 and the flag argument identify this PendingIntent; send() below delivers
        // it at once.
        PendingIntent pIntent = PendingIntent.getActivity(this.receiver.activity.getApplicationContext(), 0, intent, 1073741824);
        try {
            pIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

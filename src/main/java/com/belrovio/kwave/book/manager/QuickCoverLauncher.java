/*
 * Runnable posted by G3BroadCastReceiver when the cover closes; it opens QCActivity through a
 * one-shot PendingIntent and sets the receiver's launchedState to 0.
 */
package com.belrovio.kwave.book.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrovio.kwave.book.QCActivity;

class QuickCoverLauncher implements Runnable {
    final G3BroadCastReceiver receiver;
    private final Context context;

    QuickCoverLauncher(G3BroadCastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {


        Intent startIntent = null;
        startIntent = new Intent(context.getApplicationContext(), QCActivity.class);
        // EXCLUDE_FROM_RECENTS keeps the cover screen out of the recent-apps list, while CLEAR_TOP
        // with SINGLE_TOP reuses an existing instance.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_ONE_SHOT);
        try {
            // If send throws, the error is ignored and launchedState keeps its earlier value.
            pi.send();
            receiver.launchedState = 0;
        } catch (Exception e) {

        }
    }
}

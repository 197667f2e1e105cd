/*
 * Runnable posted by G3BroadCastReceiver when the cover opens; it brings MainActivity to the front
 * through a one-shot PendingIntent and sets the receiver's launchedState to 1.
 */
package com.belrovio.kwave.book.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrovio.kwave.book.MainActivity;

class MainActivityLauncher implements Runnable {
    final G3BroadCastReceiver receiver;
    private final Context context;

    MainActivityLauncher(G3BroadCastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {

        Intent startIntent = null;
        startIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes activities above it
        // instead of stacking a new one.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | 0x20000000);
        PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_ONE_SHOT);
        try {
            // send throws if the PendingIntent was cancelled; the exception is swallowed and
            // launchedState keeps its earlier value.
            pi.send();
            receiver.launchedState = 1;
        } catch (Exception e) {

        }
    }
}

/*
 * Waits two seconds on a background thread and then signals IntroActivity's handler, passing
 * retryDelayMs as the message code.
 */
package com.belrovio.kwave.book;

import android.util.Log;

class IntroTimerRunnable implements java.lang.Runnable {

    final IntroActivity activity;

    IntroTimerRunnable(IntroActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.d("Koriia", "Koriia - Intro Thread Start");
        try {
            // An interruption ends the sleep early and sets the code to -1, which IntroHandler
            // treats differently from 2000.
            Thread.sleep((long) 2000);
            this.activity.retryDelayMs = 2000;
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.retryDelayMs = -1;
        } finally {
            // In finally, so the handler is notified even when the sleep fails.
            this.activity.handler.obtainMessage();
            this.activity.handler.sendEmptyMessage(this.activity.retryDelayMs);
            Log.d("Koriia", "Koriia - Intro Thread End");
        }
    }
}

/*
 * Finishes IntroActivity when its timer message arrives, either by exiting the app or by handing
 * back the update-check result. IntroTimerRunnable sets retryDelayMs to 2000 after a full sleep or
 * -1 after an interruption, and sends it as the message code. Both codes end the same way, except
 * that only 2000 first interrupts mainThread. The activity's exiting flag picks between finishing
 * every activity held by updateChecker and exiting, or returning result 2121 with the
 * checkedupdate extra.
 */
package com.belrovio.kwave.book;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovio.kwave.book.manager.AppUtils;

class IntroHandler extends Handler {
    final IntroActivity activity;

    IntroHandler(IntroActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 2000) {
            Log.d("Koriia", "Koriia - Intro Handler Start 2000");
            if (this.activity.mainThread != null) {
                this.activity.mainThread.interrupt();
            }
            if (this.activity.exiting) {
                this.activity.updateChecker.finishAll();
                AppUtils.exitApp(this.activity);
                return;
            }
            // The caller reads parseSucceeded from the "checkedupdate" extra together with result
            // code 2121.
            Intent it = this.activity.getIntent();
            it.putExtra("checkedupdate", this.activity.parseSucceeded);
            this.activity.setResult(2121, it);
            // Removed from the checker's list before finishing, so finishAll no longer
            // covers this activity.
            this.activity.updateChecker.remove(this.activity);
            this.activity.finish();
            return;
        }
        // Reached for any other code, such as -1 after an interrupted sleep, and takes the same
        // exit-or-return path without interrupting mainThread.
        Log.d("Koriia", "Koriia - Intro Handler Start Other");
        if (this.activity.exiting) {
            this.activity.updateChecker.finishAll();
            AppUtils.exitApp(this.activity);
            return;
        }
        Intent it = this.activity.getIntent();
        it.putExtra("checkedupdate", this.activity.parseSucceeded);
        this.activity.setResult(2121, it);
        this.activity.updateChecker.remove(this.activity);
        this.activity.finish();
    }
}

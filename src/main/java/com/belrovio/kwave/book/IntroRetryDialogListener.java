/*
 * Handles the retry and quit buttons of IntroActivity's error dialog; the retry flag fixed at
 * construction decides which the listener serves.
 */
package com.belrovio.kwave.book;

import android.content.DialogInterface;

import com.belrovio.kwave.book.manager.AppUtils;

class IntroRetryDialogListener implements android.content.DialogInterface.OnClickListener {
    private final boolean retry;
    final IntroActivity activity;

    IntroRetryDialogListener(IntroActivity activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.retry) {
            // Only update type 1 is retried: checkUpdateInfo runs again with the last resultMap
            // and resultCode and argument 3. Any other type just dismisses the dialog.
            if (this.activity.updateType == 1) {
                this.activity.checkUpdateInfo(this.activity.resultMap, this.activity.resultCode, 3);
                // A Thread can be started only once, so mainThread is started only while still
                // NEW; a thread that already ran is not restarted.
                if (this.activity.mainThread.getState() == Thread.State.NEW) this.activity.mainThread.start();
                return;
            }
            return;
        }
        // Non-retry choice: finishes all activities held by updateChecker, then exits the app.
        this.activity.updateChecker.finishAll();
        AppUtils.exitApp(this.activity);
    }
}

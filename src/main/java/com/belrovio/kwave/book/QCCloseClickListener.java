/*
 * Stops any pending auto flip, finishes every activity held by coverManager, then kills the app's
 * own process.
 */
package com.belrovio.kwave.book;

import android.view.View;

class QCCloseClickListener implements android.view.View.OnClickListener {
    final QCActivity activity;

    QCCloseClickListener(QCActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.cancelAutoFlip();
        this.activity.coverManager.finishAll();
        // Killing the process ends everything at once, so no later lifecycle code for these
        // activities runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

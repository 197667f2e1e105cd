/*
 * Finishes every activity held by coverManager and then kills the app's own process. Unlike the
 * close listener, it does not cancel a pending auto flip first.
 */
package com.belrovio.kwave.book;

import android.view.View;

class QCExitClickListener implements android.view.View.OnClickListener {
    final QCActivity activity;

    QCExitClickListener(QCActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.coverManager.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

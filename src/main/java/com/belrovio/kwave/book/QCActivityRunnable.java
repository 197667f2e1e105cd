/*
 * Clears QCActivity's window flags when run, the counterpart of addWindowFlags in QCCoverReceiver.
 */
package com.belrovio.kwave.book;

class QCActivityRunnable implements java.lang.Runnable {
    final QCActivity activity;

    QCActivityRunnable(QCActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.clearWindowFlags();
    }
}

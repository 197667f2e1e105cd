/*
 * Calls the owner activity's handleOffline when run, so JsBridge can hand it to another thread.
 */
package com.belrovio.kwave.book;

class OfflineRunnable implements java.lang.Runnable {
    final JsBridge owner;

    OfflineRunnable(JsBridge owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.activity.handleOffline();
    }
}

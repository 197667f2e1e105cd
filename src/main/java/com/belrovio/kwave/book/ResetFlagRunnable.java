/*
 * Clears MainActivity's backPressedOnce flag when run, so a later back press counts as the first
 * again.
 */
package com.belrovio.kwave.book;

class ResetFlagRunnable implements java.lang.Runnable {
    final MainActivity activity;

    ResetFlagRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.backPressedOnce = false;
    }
}

/*
 * Handler bound to MainActivity whose handleMessage ignores every message.
 */
package com.belrovio.kwave.book;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
    }
}

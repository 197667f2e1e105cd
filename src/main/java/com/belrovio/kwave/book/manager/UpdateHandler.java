/*
 * Receiving side of AppUpdater: takes the posted result code and passes the updater's result map
 * and code to its listener.
 */
package com.belrovio.kwave.book.manager;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
    final AppUpdater updater;

    UpdateHandler(AppUpdater up) {
        updater = up;
    }

    @Override
    public void handleMessage(Message msg) {
        // Delivers only when the message code equals the updater's current resultCode.
        if(msg.what == updater.resultCode) {
            updater.listener.onResult(updater.result, updater.resultCode);
        }
    }
}

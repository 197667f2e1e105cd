/*
 * Runs on the Timer's thread and only sends an empty message to the host's handler, which does the
 * page move on its own thread.
 */
package com.telsazo.viewer.preset.action;

import android.os.Message;

import java.util.TimerTask;

class ScrollTimerTask extends TimerTask {
    final PageScrollView host;

    ScrollTimerTask(PageScrollView scrollview) {
        host = scrollview;
    }

    @Override
    public void run() {
        host.handler.sendMessage(new Message());
    }
}

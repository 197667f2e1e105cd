/*
 * Animates a spinning arc on a CircleProgressView. Each message carrying the view's spinMessage
 * code moves the start angle, redraws the view and queues the next message, so the loop runs from
 * the first such message until the view's stopped flag is set.
 */
package com.common.anim;

import android.os.Handler;
import android.os.Message;

class SpinHandler extends Handler {
    final CircleProgressView view;

    SpinHandler(final CircleProgressView owner) {
        super();
        view = owner;
    }

    @Override
    public void handleMessage(final Message message) {
        // Advance the arc by 10 degrees every 100 ms until the view is stopped
        if (message.what == this.view.spinMessage && !this.view.stopped) {
            final CircleProgressView view = this.view;
            view.startAngle += 10.0f;
            // This wraps one full turn: from 270 the next step gives 280, which resets to -90, so
            // the angle stays between -90 and 270.
            if (this.view.startAngle > 270.0f) {
                this.view.startAngle = -90.0f;
            }
            this.view.invalidate();
            this.sendMessageDelayed(this.obtainMessage(this.view.spinMessage), 100L);
        }
    }
}

/*
 * Handles the left button on QCActivity. A tap during auto flipping only stops it. Otherwise the
 * tap shows the previous image with left-in, right-out animations and restarts the auto-flip
 * timer.
 */
package com.belrovio.kwave.book;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

class QCLeftButtonListener implements android.view.View.OnClickListener {
    final QCActivity activity;

    QCLeftButtonListener(QCActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Log.d("[QuickCoverSamepleCode1]", "left Button pressed " + this.activity.animating);
        if (this.activity.autoFlipping) {
            this.activity.autoFlipping = false;
            this.activity.imageFlipper.stopFlipping();
            // Returning here means the first tap after auto flipping never also flips an image.
            return;
        }
        this.activity.imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this.activity, R.animator.appear_from_left));
        this.activity.imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.activity, R.animator.disappear_right));
        this.activity.imageFlipper.showPrevious();
        // Cancelling before scheduling means each manual flip starts the auto-flip wait again from
        // this tap.
        this.activity.cancelAutoFlip();
        this.activity.scheduleAutoFlip();
    }
}

/*
 * Handles the right button on QCActivity, mirroring the left button. A tap during auto flipping
 * only stops it. Otherwise the tap shows the next image with right-in, left-out animations and
 * restarts the auto-flip timer.
 */
package com.belrovio.kwave.book;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

class QCRightButtonListener implements android.view.View.OnClickListener {
    final QCActivity activity;

    QCRightButtonListener(QCActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Log.d("[QuickCoverSamepleCode1]", "right Button pressed " + this.activity.flipping);
        if (this.activity.autoFlipping) {
            this.activity.autoFlipping = false;
            this.activity.imageFlipper.stopFlipping();
            // Returning here means the first tap after auto flipping never also flips an image.
            return;
        }
        this.activity.imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this.activity, R.animator.appear_from_right));
        this.activity.imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.activity, R.animator.disappear_left));
        this.activity.imageFlipper.showNext();
        // Cancelling before scheduling means each manual flip starts the auto-flip wait again from
        // this tap.
        this.activity.cancelAutoFlip();
        this.activity.scheduleAutoFlip();
    }
}

/*
 * Countdown that calls the owning preset's listener when time runs out, then cancels the owner's
 * timer; ticks do nothing.
 */
package com.telsazo.viewer.preset.autoplay;

import android.os.CountDownTimer;

class AutoPlayTimer extends CountDownTimer {
    final AutoPlayPreset owner; 
    AutoPlayTimer(AutoPlayPreset owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval); 
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        if (owner.listener != null) {
            owner.listener.onFinished();
        }
        owner.timer.cancel();
    }
}

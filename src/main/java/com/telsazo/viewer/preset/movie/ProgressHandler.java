/*
 * Handler for the owner MediaController2's timed messages: what 1 hides the controls, what 2
 * refreshes progress, and other codes are ignored.
 */
package com.telsazo.viewer.preset.movie;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler
{
    final MediaController2 owner;
    
    ProgressHandler(final MediaController2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case 1: {
                this.owner.hide();
                break;
            }
            case 2: {
                final int updateProgress = this.owner.updateProgress();
                if (!this.owner.seeking && this.owner.showing && this.owner.player.isPlaying()) {
                    // Reschedules only while not seeking, shown and playing, aligned to the next
                    // multiple of 1000: a result of 4350 gives a delay of 650.
                    this.sendMessageDelayed(this.obtainMessage(2), 1000 - updateProgress % 1000);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}

/*
 * Links the owner's seek bar to its player: drags seek the player, and while a touch lasts the
 * progress ticks stop and the controls stay shown.
 */
package com.telsazo.viewer.preset.movie;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final MediaController2 owner;
    
    SeekBarListener(final MediaController2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // Only user changes seek. Progress is read as thousandths of the duration, computed in
        // long to avoid int overflow: duration 240000 at progress 250 seeks to 60000.
        if (b) {
            final long n2 = (long)this.owner.player.getDuration() * n / 1000L;
            this.owner.player.seekTo((int)n2);
            if (this.owner.currentTimeView != null) {
                this.owner.currentTimeView.setText(this.owner.formatTime((int)n2));
            }
        }
    }
    
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        this.owner.showFor(3600000);
        this.owner.seeking = true;
        this.owner.handler.removeMessages(2);
    }
    
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        this.owner.seeking = false;
        this.owner.updateProgress();
        this.owner.updateButtonIcon();
        this.owner.showFor(3000);
        this.owner.handler.sendEmptyMessage(2);
    }
}

/*
 * Click handler that seeks the owner's player 5000 before its current position, for example from
 * 20000 to 15000, then refreshes progress and calls showFor(3000).
 */
package com.telsazo.viewer.preset.movie;

import android.view.View;

class RewindClickListener implements View.OnClickListener
{
    final MediaController2 owner;
    
    RewindClickListener(final MediaController2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final View view) {
        this.owner.player.seekTo(this.owner.player.getCurrentPosition() - 5000);
        this.owner.updateProgress();
        this.owner.showFor(3000);
    }
}

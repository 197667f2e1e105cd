/*
 * Click handler that seeks the owner's player 15000 past its current position, for example from
 * 20000 to 35000, then refreshes progress and calls showFor(3000).
 */
package com.telsazo.viewer.preset.movie;

import android.view.View;

class ForwardClickListener implements View.OnClickListener
{
    final MediaController2 owner;
    
    ForwardClickListener(final MediaController2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final View view) {
        this.owner.player.seekTo(this.owner.player.getCurrentPosition() + 15000);
        this.owner.updateProgress();
        this.owner.showFor(3000);
    }
}

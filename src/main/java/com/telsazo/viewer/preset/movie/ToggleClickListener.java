/*
 * Click handler that calls the owner's togglePlayback and then showFor(3000).
 */
package com.telsazo.viewer.preset.movie;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
    final MediaController2 owner;
    
    ToggleClickListener(final MediaController2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final View view) {
        this.owner.togglePlayback();
        this.owner.showFor(3000);
    }
}

/*
 * Click handler that shows the owner's controls when owner.showing is false and hides them when it
 * is true.
 */
package com.telsazo.viewer.preset.movie;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener
{
    final MediaController2 owner;
    
    PlayPauseClickListener(final MediaController2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final View view) {
        // Clicks are ignored while the owner's scale exceeds 1.
        if (!(this.owner.scale > 1.0F)) {
            if (!this.owner.showing) {
                this.owner.show();
            }
            else {
                this.owner.hide();
            }
        }
    }
}

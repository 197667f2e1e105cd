package com.telsazo.viewer.preset.movie;

import android.view.View;

/**
 * Refreshes the progress and times when the layout changes while the controller is shown.
 */
class ControllerLayoutListener implements View.OnLayoutChangeListener
{
    final MediaController2 owner;

    ControllerLayoutListener(final MediaController2 owner) {
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (this.owner.showing) {
            this.owner.updateProgress();
        }
    }
}

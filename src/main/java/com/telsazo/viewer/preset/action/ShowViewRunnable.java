/*
 * Makes the controller's carousel view visible when run; raise posts it 100 ms after an intro
 * scroll starts.
 */
package com.telsazo.viewer.preset.action;

import android.view.View;

class ShowViewRunnable implements Runnable {
    
    final CarouselController controller;

    ShowViewRunnable(CarouselController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.carouselView.setVisibility(View.VISIBLE);
    }
}

package com.telsazo.viewer.preset.carousel;

import android.os.Handler;

/**
 * Re-posts itself on every pass while the carousel is busy, and calls handlePending once it is
 * free.
 */
class RepeatHandler extends Handler implements Runnable {
    final CarouselAdapterView carousel;

    RepeatHandler(CarouselAdapterView carousel) {
        super();
        this.carousel = carousel;
    }

    // Re-posts itself while the view is busy, then handles the pending work.
    @Override
    public void run() {
        if (carousel.busy) {
            post(this);
            return;
        } else {
            carousel.handlePending();
            return;
        }
    }
}

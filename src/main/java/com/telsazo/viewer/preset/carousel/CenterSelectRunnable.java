/*
 * Selects the middle adapter item of the controller's gallery with animation; with 5 items, 5 / 2
 * picks index 2.
 */
package com.telsazo.viewer.preset.carousel;

class CenterSelectRunnable implements Runnable {
    final GalleryCarouselController controller;

    CenterSelectRunnable(GalleryCarouselController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.gallery.setSelection(controller.adapter.getCount() / 2, true);
    }
}

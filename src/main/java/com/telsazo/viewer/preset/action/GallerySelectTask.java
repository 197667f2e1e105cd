/*
 * Selects the middle item of the owner's gallery with animation and copies that item view's
 * background onto the owner's image view.
 */
package com.telsazo.viewer.preset.action;

class GallerySelectTask implements Runnable {
    final SlideElement owner;

    GallerySelectTask(SlideElement presetGallery) {
        this.owner = presetGallery;
    }

    public void run() {
        owner.gallery.setSelection(owner.adapter.getCount() / 2, true);
        owner.imageView.setBackgroundDrawable(owner.gallery.getSelectedView().getBackground());
    }
}

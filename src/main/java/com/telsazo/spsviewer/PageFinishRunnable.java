/*
 * Settles the page views of a PageViewerBase when run, and does nothing once the viewer's released
 * flag is set. Each neighbour is hidden only if present.
 */
package com.telsazo.spsviewer;

import com.telsazo.utils.image.ImageLoader;

// hides the neighbour pages, raises the current one and recycles unused images
class PageFinishRunnable implements Runnable {
    final PageViewerBase viewer;

    PageFinishRunnable(final PageViewerBase viewerBase) {
        viewer = viewerBase;
    }

    @Override
    public void run() {
        if (!viewer.released) {
            if (viewer.leftView != null) {
                viewer.leftView.hide();
            }
            if (viewer.rightView != null) {
                viewer.rightView.hide();
            }
            if (viewer.upView != null) {
                viewer.upView.hide();
            }
            if (viewer.downView != null) {
                viewer.downView.hide();
            }
            if (viewer.currentView != null) {
                viewer.currentView.raise();
            }
            // Recycling comes last, keyed to the current page id and book, after the neighbours
            // are hidden and the current view raised.
            ImageLoader.recycleUnused(viewer.currentPageId, viewer.book);
        }
    }
}

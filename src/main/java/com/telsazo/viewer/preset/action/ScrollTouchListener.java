/*
 * Listens for touches on the page view and feeds them to the owner's gesture detector. On release
 * it either ends a drag by reporting the pending key to the page viewer, or snaps a paged view to
 * a page boundary. While a fling or animation runs, events are ignored unless a drag is in
 * progress.
 */
package com.telsazo.viewer.preset.action;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {

    final PageScrollView2 owner;

    ScrollTouchListener(final PageScrollView2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (owner.dragging || (!owner.flinger.isFlinging() && !owner.animating)) {
            if (v != null) {
                // Raw screen coordinates keep the positions independent of the page view moving
                // under the finger.
                event.setLocation(event.getRawX(), event.getRawY());
            }
            owner.gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // An UP after a drag hands the key saved by onFling, or -1, to the page viewer
                // before the drag state is reset.
                if (owner.dragging) {
                    owner.setScrollBarVisible(false);
                    owner.toolbar.getPageViewer().onPageChanged(owner.pendingKey);
                    owner.dragging = false;
                    owner.pendingKey = -1;
                } else if (!owner.flinger.isFlinging()) {
                    owner.setScrollBarVisible(false);
                    if (owner.layout.paging) {
                        // snap to the nearest page boundary
                        if (owner.scrollX % owner.layout.width != 0) {
                            // For example, scrollX -350, width 300 and currentPage 1 give 250.
                            // That is not over 300, so a -8000 fling starts.
                            int extent = Math.abs(owner.scrollX + owner.layout.width * (owner.currentPage + 1));
                            if (extent > owner.layout.width) {
                                owner.flinger.startFling(8000, 0, true);
                            } else {
                                owner.flinger.startFling(-8000, 0, true);
                            }

                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The parent took the gesture: drop the drag state without a page change.
                owner.dragging = false;
                owner.pendingKey = -1;
            }
        }
        // Returning true consumes every event, so the page view's own onTouchEvent is not called.
        return true;
    }
}

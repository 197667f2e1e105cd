/*
 * Routes raw touches on the page view into the host's GestureDetector and finishes each gesture on
 * release. A drag handed to the page viewer is reported with its pending key, and in paging mode a
 * page left between two page tops is snapped with a fling.
 */
package com.telsazo.viewer.preset.action;

import android.view.MotionEvent;
import android.view.View;

class PageTouchListener implements View.OnTouchListener {
    final PageScrollView host;

    PageTouchListener(PageScrollView scrollview) {
        this.host = scrollview;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (host.touching || (!this.host.flinger.isFlinging() && !this.host.blocked)) {
            // Screen coordinates are used because the page view itself moves while scrolling,
            // which would shift view-local coordinates under a still finger.
            event.setLocation(event.getRawX(), event.getRawY());
            this.host.gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (this.host.touching) {
                        this.host.showScrollBar(false);
                        // Passes the key stored by onFling, or -1 when the drag ended without one.
                        this.host.toolbar.getPageViewer().onPageChanged(host.pendingKey);
                        host.touching = false;
                        host.pendingKey = -1;
                    } else {
                        // A fling started by the gesture detector for this release is left to
                        // finish on its own.
                        if (!this.host.flinger.isFlinging()) {
                            this.host.showScrollBar(false);
                            if (host.config.paging) {
                                if (!this.host.flinger.isFlinging()) {
                                    this.host.currentPage = Math.abs(host.scrollOffset / this.host.config.height);
                                }
                                // A release between pages starts a snap fling. For example, offset
                                // -1000 at height 800 is page 1 and -200 past its start, so it
                                // flings at 8000 back to the nearer page.
                                if (host.scrollOffset % this.host.config.height != 0) {
                                    // More than half a page past the start flings on instead:
                                    // -1500 at height 800 is -700 past page 1, below -400, so it
                                    // flings at -8000 toward page 2.
                                    if (host.scrollOffset + this.host.config.height * this.host.currentPage > -this.host.config.height / 2) {
                                        this.host.flinger.startFling(0, 8000, true);
                                    } else {
                                        this.host.flinger.startFling(0, -8000, true);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The parent took the gesture: drop the drag state without a page change.
                    host.touching = false;
                    host.pendingKey = -1;
                    break;
                default:
                    break;
            }
        }
        // Always consumes the event, so the page view keeps receiving the gesture even when it was
        // ignored.
        return true;
    }
}

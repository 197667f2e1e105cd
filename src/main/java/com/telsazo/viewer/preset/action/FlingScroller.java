/*
 * Runs a Scroller-driven vertical fling for a PageScrollView, moving its page frame by frame on
 * the page view's message queue. startFling picks the scroll bounds, and run applies each step
 * through the host's computeScrollRect and layoutPage. When the fling ends, run commits the offset
 * and reports the page. The flinging flag blocks a second fling until that final run.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Rect;
import android.widget.Scroller;

public class FlingScroller extends ScrollController implements Runnable {
    private boolean flinging;
    final PageScrollView host;
    private final Scroller scroller;
    /**
     * Last offset applied to the host during this fling; it becomes host.scrollOffset when the
     * fling ends.
     */
    private int savedY;

    public FlingScroller(PageScrollView pageScrollView, Context context) {
        super();
        this.flinging = false;
        this.savedY = 0;
        this.host = pageScrollView;
        this.scroller = new Scroller(context);
    }

    @Override
    public void startFling(int startY, int deltaY, boolean isFling) {
        if (!flinging) {
            flinging = true;
            savedY = 0;
            savedY = host.scrollOffset;
            int minY, maxY;
            if (host.config.paging && isFling) {
                // Page offsets are negative multiples of the viewport height. With height 800 and
                // offset -1000, page is 1: a positive delta flings toward -800, while a negative
                // one bumps page to 2 and flings toward -1600. The fixed 8000 speed makes the
                // scroller reach that bound.
                int page = Math.abs(host.scrollOffset / host.config.height);
                if (deltaY > 0) {
                    deltaY = 8000;
                    minY = -host.config.height * (page + 1);
                    maxY = -host.config.height * page;
                } else {
                    page++;
                    deltaY = -8000;
                    minY = -host.config.height * page;
                    maxY = -host.config.height * (page - 1);
                }
                // Aborts when the target page is past the last page, clearing the flag so the next
                // fling can start.
                if (page >= host.pageCount || page < 0) {
                    flinging = false;
                    return;
                }
            } else if (host.config.paging) {
                if (deltaY > 0) {
                    minY = -host.config.height * (host.currentPage + 1);
                    maxY = -host.config.height * host.currentPage;
                } else {
                    minY = -host.config.height * host.currentPage;
                    maxY = -host.config.height * (host.currentPage - 1);
                }
            } else {
                // Free scrolling bounds the offset between 0 and the viewport height minus the
                // zoomed page height.
                minY = (int) (host.config.height - host.pageSize.height * host.zoom);
                maxY = 0;
            }
            scroller.fling(0, host.scrollOffset, 0, deltaY, 0, 0, minY, maxY);
            scroller.extendDuration(500);
            host.pageView.post(this);
        }
    }

    public boolean isFlinging() {
        return flinging;
    }

    public void stopFling() {
        // Only ends the scroller; the pending run then takes the finished branch, so flinging
        // stays true until that run.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    public void run() {
        if (scroller.isFinished()) {
            host.scrollOffset = savedY;
            host.showScrollBar(false);
            flinging = false;
            if (host.config.paging) {
                host.currentPage = Math.abs(host.scrollOffset / host.config.height);
                if (host.itemSelectedListener != null) {
                    host.itemSelectedListener.onItemSelected(null, host, host.currentPage, 0);
                }
            }
        } else {
            boolean flag1 = scroller.computeScrollOffset();
            int currentY = scroller.getCurrY();
            if (savedY != currentY) {
                // Passing the step's difference makes computeScrollRect move scrollOffset to
                // currentY, clamped to the page edges, and savedY then takes the clamped top.
                Rect rect = host.computeScrollRect(savedY - currentY);
                host.layoutPage(0, rect.top, rect.right, rect.bottom);
                savedY = rect.top;
            }
            // computeScrollOffset also returns true on the final step, so this repost lets the
            // next run see the finished scroller and commit.
            if (flag1) {
                host.pageView.post(this);
            }
        }
    }
}

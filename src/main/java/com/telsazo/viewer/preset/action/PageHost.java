/*
 * Declares what a page-scrolling host exposes to its helpers: configuration, page geometry, scroll
 * offset, current page and edge state, plus its scroller, a touch callback, locking and a scroll
 * reset.
 */
package com.telsazo.viewer.preset.action;

import android.graphics.Rect;

import com.common.util.Size;

public interface PageHost {
    CarouselModel getConfig();

    void setCallback(TouchCallback callback);

    Rect computeScrollRect(float f);

    void layoutPage(int left, int top, int right, int bottom);

    boolean isScrollable();

    Size getPageSize();

    int getCurrentPage();

    void setLocked(boolean flag);

    void resetScroll();

    int getEdgeState();

    ScrollController getScroller();

    int getScrollOffset();
}

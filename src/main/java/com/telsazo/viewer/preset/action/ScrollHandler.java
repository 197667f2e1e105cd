/*
 * Applies one auto scroll step per message, moving the page by config.autoSlideOffset through
 * computeScrollRect and layoutPage, and skips the step while a fling runs or the host is blocked.
 */
package com.telsazo.viewer.preset.action;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    final PageScrollView host;

    ScrollHandler(PageScrollView scrollview) {
        this.host = scrollview;
    }

    public void handleMessage(Message msg) {
        if (!host.flinger.isFlinging() && !this.host.blocked) {
            Rect rect = host.computeScrollRect((float) this.host.config.autoSlideOffset);
            host.layoutPage(0, rect.top, rect.right, rect.bottom);
        }
    }
}

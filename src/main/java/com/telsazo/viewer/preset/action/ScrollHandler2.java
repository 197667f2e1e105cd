/*
 * Performs one auto-scroll step per timer message by moving the page view by autoSlideOffset.
 */
package com.telsazo.viewer.preset.action;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

class ScrollHandler2 extends Handler {
	
	final PageScrollView2 owner;

	ScrollHandler2(PageScrollView2 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message data) {	
		// Ticks that arrive during a fling or animation are dropped, not deferred.
		if (!owner.flinger.isFlinging() && !owner.animating) {
			Rect rect = owner.computeScrollRect((float) owner.layout.autoSlideOffset);
			owner.scrollWithin(rect.left, 0, rect.right, rect.bottom);
		}
	}
}

/*
 * Forwards every touch on the paged strip's page view to the PagedElement's stored touch callback
 * and always consumes the event.
 */
package com.telsazo.viewer.preset.action;

import android.view.MotionEvent;
import android.view.View;

class SlideTouchListener implements View.OnTouchListener {
	final PagedElement paged;

	SlideTouchListener(PagedElement paged) {
		this.paged = paged;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.paged.touchHost.onPageTouch(this.paged, event);
		return true;
	}
}

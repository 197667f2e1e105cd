/*
 * When wheel scrolling stops, stores the wheel's item as the current page; nothing happens when
 * scrolling starts.
 */
package com.telsazo.theme.dialog;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class PageWheelScrollListener implements OnWheelScrollListener {
	final PageSelectDialog owner;
	
	PageWheelScrollListener(PageSelectDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
	}
	
	@Override
	public void onScrollingFinished(WheelView wheel) {
		owner.currentPage = wheel.getCurrentItem();
	}
}

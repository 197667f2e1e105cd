/*
 * Relays page events from the list viewer's page viewer back to ThemeListViewer. A ready page
 * becomes the current page, state changes are shown as messages, and failures are ignored.
 */
package com.telsazo.theme;

import com.telsazo.spsviewer.PageEventListener;
import com.telsazo.spsviewer.PageState;
import com.telsazo.utils.d.book.PageView;

class ThemeListPageListener implements PageEventListener {
	final ThemeListViewer owner;

	ThemeListPageListener(ThemeListViewer viewer) {
		owner = viewer;
	}

	@Override
	public void onPageReady(PageView page, String pagePath, int pageNum) {
		owner.setCurrentPage(pagePath);
	}

	@Override
	public void onPageFailed(String pagePath, int pageNum) {
	}

	@Override
	public void onPageStateChanged(String uri, PageState state) {
		owner.showPageMessage(state);
	}
}

/*
 * Relays page events from ThemeViewer's page viewer back to the viewer. A ready page is set as
 * current, state changes are shown as messages, and failures are ignored.
 */
package com.telsazo.theme;

import com.telsazo.spsviewer.PageEventListener;
import com.telsazo.spsviewer.PageState;
import com.telsazo.utils.d.book.PageView;

class ThemePageListener implements PageEventListener {
	final ThemeViewer owner;

	ThemePageListener(ThemeViewer viewer) {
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

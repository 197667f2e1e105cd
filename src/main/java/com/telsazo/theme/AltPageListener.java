/*
 * Passes page viewer events to a DefaultThemeView. A ready page becomes the current page by its
 * id, a state change is shown as a page message, and a failed page leads to no action here.
 */
package com.telsazo.theme;

import com.telsazo.spsviewer.PageEventListener;
import com.telsazo.spsviewer.PageState;
import com.telsazo.utils.d.book.PageView;

class AltPageListener implements PageEventListener {
	DefaultThemeView owner;
	AltPageListener(DefaultThemeView owner) {
		this.owner = owner;
	}
	@Override
	public void onPageReady(PageView view, String pageId, int position) {
		owner.setCurrentPage(pageId);
	}

	@Override
	public void onPageFailed(String pageUrl, int errorCode) {
	}

	@Override
	public void onPageStateChanged(String pageUrl, PageState pageState) {
		owner.showPageMessage(pageState);
	}
}

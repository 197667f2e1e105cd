package com.telsazo.theme;

import android.view.View;

import com.telsazo.spsviewer.PageEventListener;
import com.telsazo.spsviewer.PageState;
import com.telsazo.utils.d.book.PageView;

class PageChangeListener implements PageEventListener {
	final ViewerToolbarTheme owner;

	PageChangeListener(ViewerToolbarTheme owner) {
		this.owner = owner;
	}

	/**
	 * Keeps the title, seek progress and bookmark button in step with the shown page. The bookmark
	 * button is hidden while the page is bookmarked.
	 */
	@Override
	public void onPageReady(PageView page, String title, int page_index) {
		owner.setCurrentPage(title);
		// The seek bar and buttons are null until the toolbar is built, and page events can
		// arrive before that.
		if (owner.pageSeekBar == null)
			return;
		owner.pageSeekBar.setProgress(page_index);
		if (owner.pageViewer.hasBookmark()) {
			owner.bookmarkButton.setVisibility(View.INVISIBLE);
		} else {
			owner.bookmarkButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Failures change nothing in the toolbar.
	 */
	@Override
	public void onPageFailed(String title, int page_index) {
	}

	@Override
	public void onPageStateChanged(String title, PageState state) {
		owner.showPageMessage(state);
	}
}

/*
 * On click, removes the current bookmark through the page viewer and shows the toolbar bookmark
 * button again.
 */
package com.telsazo.theme;

import android.view.View;

class BookmarkClickListener implements View.OnClickListener {
	final ViewerToolbarTheme owner;

	BookmarkClickListener(ViewerToolbarTheme owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.pageViewer.removeBookmark();
		owner.bookmarkButton.setVisibility(View.VISIBLE);
	}
}

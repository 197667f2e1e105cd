/*
 * Bookmark toggle for a ViewerToolbarTheme. If the page viewer has a bookmark, a click removes it.
 * Otherwise the screen is captured and saved under the bookmarks path, keyed by the book's title,
 * year and month and the selected page number, and the returned path becomes a new bookmark.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.utils.image.ImageUtils;

class ScrapButtonListener implements OnClickListener {
	ViewerToolbarTheme owner;
	ScrapButtonListener(ViewerToolbarTheme owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		String bookmarkPath;

		if (owner.pageViewer.hasBookmark() == true) {
			owner.pageViewer.removeBookmark();
		} else {
			bookmarkPath = ImageUtils.saveScrap(ViewerPaths.bookmarksPath, FunctionButtonView.captureBitmap((ThemeHost) owner), owner.book.title, owner.book.year, owner.book.month, owner.pageViewer.getSelectedItemPageNum() );
			owner.pageViewer.addBookmark(bookmarkPath, "");
			// After adding a bookmark the button is hidden, and nothing in this listener shows it
			// again.
			owner.bookmarkButton.setVisibility(View.INVISIBLE);
		}
	}
}

/*
 * Toggles the page list overlay. When opening it, this marks the selected page in the thumbnail
 * list and scrolls so that page sits roughly mid-list.
 */
package com.telsazo.theme;

import android.view.View;

class PageListClickListener implements View.OnClickListener {

	final ThemeNavigator navigator;

	PageListClickListener(ThemeNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void onClick(View v) {
		if (navigator.dimLayout.getVisibility() == View.VISIBLE) {
			navigator.dimLayout.setVisibility(View.INVISIBLE);
		} else {
			navigator.dimLayout.setVisibility(View.VISIBLE);

			int pageNum = navigator.theme.getPageViewer().getSelectedItemPageNum();
			int thumbHeight = 0;
			// Before the list has laid out, the first and last visible positions sum to zero or
			// less, so a fixed offset is used instead: 2 when the book's isAllowed check fails, 3
			// otherwise.
			if (navigator.thumbList.getLastVisiblePosition()
					+ navigator.thumbList.getFirstVisiblePosition() <= 0) {
				boolean horizontal = !navigator.theme.getBook().isAllowed(
						navigator.getContext());
				if (horizontal) {
					thumbHeight = 2;
				} else {
					thumbHeight = 3;
				}
			} else {
				// Half the visible span, e.g. positions 4 to 10 give 3, so selected page 12 is
				// scrolled to row 9.
				thumbHeight = (navigator.thumbList.getLastVisiblePosition() - navigator.thumbList
						.getFirstVisiblePosition()) / 2;
			}
			int position = pageNum - thumbHeight;
			// Near the start the offset would go negative (page 1 minus 3 gives -2), so the row is
			// clamped to 0.
			if (position < 0) {
				position = 0;
			}

			navigator.thumbList.setCurrentPage(pageNum);
			navigator.thumbList.setSelection(position);
		}
	}
}

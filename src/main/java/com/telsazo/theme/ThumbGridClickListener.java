/*
 * Each click hides the overlay, then opens ThemeThumbGridViewActivity for a result with request
 * code 1. The intent carries the current page title, page and page count, the book's title, year
 * and month, the current page number under ViewerPaths.moveExtraKey, and a flag set to true.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.preset.thumb.ThemeThumbGridViewActivity;

class ThumbGridClickListener implements OnClickListener {
	ViewerToolbarTheme owner;
	ThumbGridClickListener(ViewerToolbarTheme owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The overlay is hidden before the grid activity is launched.
		owner.hideOverlay();
		Intent thumbview = new Intent(owner.getContext(), ThemeThumbGridViewActivity.class);
		thumbview.putExtra("EXTRA_THUMB_PATH", owner.currentPageTitle);
		thumbview.putExtra("EXTRA_THUMB_START", owner.currentPage);
		thumbview.putExtra("EXTRA_THUMB_MAX", owner.pageCount);
		thumbview.putExtra("MAG_CONTENT_NAME", owner.book.title);
		thumbview.putExtra("MAG_CONTENT_YEAR", owner.book.year);
		thumbview.putExtra("MAG_CONTENT_MONTH", owner.book.month);
		thumbview.putExtra(ViewerPaths.moveExtraKey, owner.getCurrentPageNum());
		thumbview.putExtra("EXTRA_THUMB_USE_SNP", true);
		((Activity)owner.getContext()).startActivityForResult(thumbview, 1);
	}
}

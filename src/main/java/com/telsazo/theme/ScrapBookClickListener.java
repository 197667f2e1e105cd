/*
 * Saves a capture of the current view as a scrap image, using the book's title, year and month and
 * the selected page number. When saving returns a path, it hides the overlay and launches a
 * scrapbook activity with that path, the book id and title, and the current page.
 */
package com.telsazo.theme;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.utils.image.ImageUtils;

class ScrapBookClickListener implements View.OnClickListener {
	final ViewerToolbarTheme owner;

	ScrapBookClickListener(ViewerToolbarTheme owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		String filepath = ImageUtils.saveScrap(ViewerPaths.scrapPath, FunctionButtonView.captureBitmap((ThemeHost) owner), owner.book.title, owner.book.year, owner.book.month, owner.pageViewer.getSelectedItemPageNum());
		Log.e("SToolbar","DEV0001 filepath = " + filepath);
		// A null path means nothing was saved, so no activity is launched.
		if (filepath != null) {
			owner.hideOverlay();
			final Intent i = new Intent("android.intent.action.MAIN");
			i.putExtra("intent_flag_path", filepath);
			i.putExtra("intent_flag_from_viewer", true);
			i.putExtra("intent_flag_book_id", owner.bookId);
			i.putExtra("intent_flag_book_title", owner.book.title);
			i.putExtra("viewer_type", 1115);
			// The extras are typed: page is a float and spine_id a long, so they must be read back
			// with the matching getters.
			i.putExtra("page", (float) owner.getCurrentPageNum());
			i.putExtra("spine_id", -1L);
			i.setClassName("com.sec.readershub", "com.sec.readershub.common.view.mypage.activity.ScrapBookActivity");
			owner.getContext().startActivity(i);
		}
	}
}

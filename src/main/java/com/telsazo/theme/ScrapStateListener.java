package com.telsazo.theme;

import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.ViewerResources;
import com.telsazo.viewer.listener.StringCallback;

class ScrapStateListener implements StringCallback {
	final ThemeViewer owner;

	ScrapStateListener(ThemeViewer viewer) {
		owner = viewer;
	}

	@Override
	public void onPath(String pagePath) {
		// scrapButton is null until the navigator is built, and page events can arrive before
		// that.
		if (owner.scrapButton != null) {
			// Checks the selected page number, not pagePath. canScrap true means no scrap file
			// exists yet, so a click may save one.
			if (ImageUtils.hasFileMatching(owner.book.title, owner.book.year,
					owner.book.month, owner.pageViewer.getSelectedItemPageNum())) {
				owner.scrapButton.setBackgroundDrawable(ViewerResources
						.loadResourceDrawable(owner.getContext(), "msv_d_scrap_on"));
				owner.canScrap = false;
			} else {
				owner.scrapButton.setBackgroundDrawable(ViewerResources
						.loadResourceDrawable(owner.getContext(), "msv_d_scrap_off"));
				owner.canScrap = true;
			}
		}
	}
}

package com.telsazo.theme;

import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.listener.StringCallback;

/**
 * Sets the scrap button and canScrap from whether a scrap already exists for the selected page.
 */
class ScrapActionListener implements StringCallback {
	ClassicThemeView owner;
	ScrapActionListener(ClassicThemeView owner) {
		this.owner = owner;
	}
	@Override
	public void onPath(String path) {
			// scrapButton is null until the navigator is built, and page events can arrive before
			// that.
			if (owner.scrapButton == null)
				return;
			// The path argument is not used; the check depends only on book title, year, month and
			// page.
			if(ImageUtils.hasFileMatching(owner.book.title, owner.book.year, owner.book.month, owner.pageViewer.getSelectedItemPageNum()))
			{
				owner.scrapButton.setBackgroundDrawable((ViewerResources.loadResourceDrawable(owner.getContext(), "msv_d_scrap_on")));
				// canScrap false makes ScrapCaptureClickListener ignore clicks.
				owner.canScrap = false;
			}
			else
			{
				owner.scrapButton.setBackgroundDrawable((ViewerResources.loadResourceDrawable(owner.getContext(), "msv_ks_scrap_normal")));
				owner.canScrap = true;
			}
	}
}

/*
 * Mirrors page-load progress onto the strip's cells, found by page name in the strip's pageThumbs
 * map. A start sets status -1 and progress sets a truncated percentage, e.g. 3 of 4 gives 75. No
 * relayout is requested.
 */
package com.telsazo.theme.preset.thumb;

import com.telsazo.spsviewer.PageProgressListener;

class StripReloadListener implements PageProgressListener {
	
	final ThumbnailStrip owner;
	
	StripReloadListener(ThumbnailStrip owner) {
		this.owner = owner;
	}

	@Override
	public void onPageStart(String pageName) {
		ThumbItemView item = (ThumbItemView) owner.pageThumbs.get(pageName);
		if (item != null) {
			item.setMSLSStatus(-1);
		}
	}

	@Override
	public void onPageProgress(String pageName, long progress, long max) {
		ThumbItemView item = (ThumbItemView) owner.pageThumbs.get(pageName);

		if (item != null) {
			item.setMSLSStatus((int) (((float) progress / (float) max) * 100f));
		}
	}
}

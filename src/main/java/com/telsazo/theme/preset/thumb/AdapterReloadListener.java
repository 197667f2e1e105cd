/*
 * Relays page-load progress from the page viewer to the thumbnail list. When a page starts, its
 * row status is set to -1 and the list is refreshed. Later progress sets a whole percentage on the
 * same row without a refresh. Rows are found in the adapter's map keyed by page uuid, and pages
 * not in the map are ignored.
 */
package com.telsazo.theme.preset.thumb;

import com.telsazo.spsviewer.PageProgressListener;

class AdapterReloadListener implements PageProgressListener {
	
	final ThumbListAdapter adapter;
	private int pendingCount;
	
	AdapterReloadListener(ThumbListAdapter adapter) {
		pendingCount = 0;
		this.adapter = adapter;
	}
	
	@Override
	public void onPageStart(String pageName) {
		ThumbItemView itemView = (ThumbItemView) this.adapter.itemsByPage.get(pageName);
		if (itemView != null) {
			itemView.setMSLSStatus(-1);
			this.adapter.notifyDataSetChanged();
		} 
	}

	@Override
	public void onPageProgress(String pageName, long progress, long max) {
		ThumbItemView itemView = (ThumbItemView) this.adapter.itemsByPage.get(pageName);
		
		if (itemView != null) {
			// Progress becomes a truncated percentage, e.g. 25 of 200 gives 12.5, stored as 12.
			int i = (int) (((float) progress / (float) max) * 100f);
			itemView.setMSLSStatus(i);
		} 
	}
}

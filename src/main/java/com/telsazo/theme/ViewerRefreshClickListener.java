package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * A click only calls stopCurrentPage on the page viewer.
 */
class ViewerRefreshClickListener implements OnClickListener {
	ToolBarBase owner;
	ViewerRefreshClickListener(ToolBarBase owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.pageViewer.stopCurrentPage();
	}

}

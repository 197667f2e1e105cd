package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * A click only pauses the current page of the page viewer.
 */
class ViewerRefreshClickListener implements OnClickListener {
	ToolBarBase owner;
	ViewerRefreshClickListener(ToolBarBase owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.pageViewer.pauseCurrentView();
	}

}

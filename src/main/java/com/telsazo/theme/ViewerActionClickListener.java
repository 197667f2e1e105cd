/*
 * Each click asks the owner's page viewer to reset its view through resetView.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class ViewerActionClickListener implements OnClickListener {
	ToolBarBase owner;
	ViewerActionClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.pageViewer.resetView();
	}
}

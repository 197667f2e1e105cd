/*
 * Each click calls the page viewer's dumpViewTree with the owning ToolBarBase and an empty string.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class ShareViewerClickListener implements OnClickListener {
	ToolBarBase owner;
	ShareViewerClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.pageViewer.dumpViewTree(owner, "");
	}
}

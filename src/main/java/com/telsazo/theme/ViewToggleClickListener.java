/*
 * Each click calls setOverlayVisible(true) on the owner, so the overlay is only shown here and
 * never hidden.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class ViewToggleClickListener implements OnClickListener {
	ToolBarBase owner;
	ViewToggleClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View arg0) {
		owner.setOverlayVisible(true);
	}
}

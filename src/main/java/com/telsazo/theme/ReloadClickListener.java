/*
 * Each click calls logActions on the owner's book.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class ReloadClickListener implements OnClickListener {
	ToolBarBase owner;
	ReloadClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View arg0) {
		owner.book.logActions();
	}
}

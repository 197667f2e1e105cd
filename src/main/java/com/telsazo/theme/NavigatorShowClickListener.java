/*
 * Each click removes the page viewer's bookmark and makes the navigator's child view at index 1
 * visible.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class NavigatorShowClickListener implements OnClickListener {
	ToolBarBase owner;
	NavigatorShowClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View arg0) {
		owner.pageViewer.removeBookmark();
		owner.getNavigator().getChildView(1).setVisibility(View.VISIBLE);
	}
}

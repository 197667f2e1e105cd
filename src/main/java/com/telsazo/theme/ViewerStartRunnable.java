/*
 * Holds one PageView; when run, it calls hide and then raise on it, cast to ActionPageView, so the
 * view must be one.
 */
package com.telsazo.theme;

import com.telsazo.utils.d.book.PageView;
import com.telsazo.viewer.preset.ActionPageView;

class ViewerStartRunnable implements Runnable {
	ToolBarBase owner;
	private final PageView viewer;
	ViewerStartRunnable(ToolBarBase owner, PageView viewer) {
		this.owner = owner;
		this.viewer = viewer;
	}
	@Override
	public void run() {
		((ActionPageView)viewer).hide();
		((ActionPageView)viewer).raise();
	}
}

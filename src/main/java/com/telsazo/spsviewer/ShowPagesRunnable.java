/*
 * Runs on a PageViewerBase and does nothing once the viewer is released. Each present neighbour
 * view, left, right, up and down, gets the same sequence: a scale reset to 1 when
 * ViewerSettings.overallScaleEnabled is set, a page reload, hide, then INVISIBLE. After that, the
 * current view is raised and the toolbar is given the current page id. That id is then added to
 * history, and unused images are recycled around it.
 */
package com.telsazo.spsviewer;

import android.view.View;

import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.image.ImageLoader;

// resets the neighbour pages, shows the current one and records it in the history
class ShowPagesRunnable implements Runnable {
	final PageViewerBase viewer;

	ShowPagesRunnable(final PageViewerBase viewerBase) {
		viewer = viewerBase;
	}

	@Override
	public void run() {
		if (!viewer.released) {
			if (viewer.leftView != null) {
				// Without overallScaleEnabled, the neighbour keeps its zoom, and only the reload
				// and hiding apply.
				if (ViewerSettings.overallScaleEnabled) {
					viewer.leftView.setScale(1.0F);
				}
				viewer.leftView.reloadPages();
				viewer.leftView.hide();
				viewer.leftView.setVisibility(View.INVISIBLE);
			}
			if (viewer.rightView != null) {
				if (ViewerSettings.overallScaleEnabled) {
					viewer.rightView.setScale(1.0F);
				}
				viewer.rightView.reloadPages();
				viewer.rightView.hide();
				viewer.rightView.setVisibility(View.INVISIBLE);
			}
			if (viewer.upView != null) {
				if (ViewerSettings.overallScaleEnabled) {
					viewer.upView.setScale(1.0F);
				}
				viewer.upView.reloadPages();
				viewer.upView.hide();
				viewer.upView.setVisibility(View.INVISIBLE);
			}
			if (viewer.downView != null) {
				if (ViewerSettings.overallScaleEnabled) {
					viewer.downView.setScale(1.0F);
				}
				viewer.downView.reloadPages();
				viewer.downView.hide();
				viewer.downView.setVisibility(View.INVISIBLE);
			}
			if (viewer.currentView != null) {
				viewer.currentView.raise();
			}
			((ToolBarBase) viewer.toolbar).setCurrentPage(viewer.currentPageId);
			viewer.history.add(viewer.currentPageId);
			ImageLoader.recycleUnused(viewer.currentPageId, viewer.book);
		}
	}
}

/*
 * Click handler on a PageViewerBase that calls removeBookmark. It touches the navigator's child
 * view at index 1 only when the navigator actually returns such a child.
 */
package com.telsazo.spsviewer;

import android.view.View;

// removes the bookmark and shows the navigator button again
class NextPageClickListener implements View.OnClickListener {
	final PageViewerBase viewer;

	NextPageClickListener(final PageViewerBase viewerBase) {
		viewer = viewerBase;
	}

	@Override
	public void onClick(final View view) {
		viewer.removeBookmark();
		if (viewer.toolbar.getNavigator().getChildView(1) != null) {
			viewer.toolbar.getNavigator()
					.getChildView(1)
					.setVisibility(View.VISIBLE);
		}
	}
}

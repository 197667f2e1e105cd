/*
 * Passes one page's touch events to the group's shared gesture detector, so that every page in the
 * group moves together. The first pass drops the whole event while any child page is flinging.
 * ACTION_DOWN records the touched page and its reverse flag, which the GroupGestureListener
 * callbacks read. On ACTION_UP, if no child is scrollable, each page that is not flinging is
 * unlocked and, when paged, flung to a page boundary along its own direction.
 */
package com.telsazo.viewer.preset.action;

import android.view.MotionEvent;

import com.telsazo.viewer.preset.PresetNode;

import java.util.ArrayList;

class GestureForwarder implements TouchCallback {
	final GroupGestureListener owner;

	GestureForwarder(GroupGestureListener owner) {

		this.owner = owner;
	}

	@Override
	public void onPageTouch(PageHost page, MotionEvent event) {
		// A single flinging child causes the event to be discarded, and this applies to DOWN and
		// UP events as well.
		for (PresetNode node : (ArrayList<PresetNode>) owner.children) {
			if (node instanceof PageHost)
				if (((PageHost) node).getScroller().isFlinging())
					return;
		}
		event.setLocation(event.getRawX(), event.getRawY());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.activeElement = page;
			owner.reversed = page.getConfig().reverse;
		}

		owner.gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// If even one child reports isScrollable, the snapping pass below is skipped for every
			// page.
			boolean useScroller = false;
			for (PresetNode node : (ArrayList<PresetNode>) owner.children) {
				if ((node instanceof PageHost))
					if ((((PageHost) node).isScrollable())) {
						useScroller = true;
						break;
					}
			}

			// snap every idle page to a page boundary unless one of them is scrollable
			if (!useScroller) {

				for (PresetNode node : (ArrayList<PresetNode>) owner.children) {
					if (node instanceof PageHost) {
						if (!((PageHost) node).getScroller().isFlinging()) {
							((PageHost) node).setLocked(false);
							if (((PageHost) node).getConfig().direction
									.equalsIgnoreCase("DIR_LR")) {
								if (((PageHost) node).getConfig().paging) {
									int scrollX = ((PageHost) node)
											.getScrollOffset();
									int width = ((PageHost) node).getConfig().width;
									// For example, scroll offset -1100, width 300, page 3 gives
									// 100, which is not over 300, so the fling is -8000.
									int size = Math.abs(scrollX
											+ width
											* (((PageHost) node).getCurrentPage() + 1));

									if (size > ((PageHost) node).getConfig().width) {
										size = size
												- ((PageHost) node)
														.getConfig().width;

										((PageHost) node)

										.getScroller().startFling(8000, 0, true);
									} else {

										((PageHost) node)
												.getScroller().startFling(-8000, 0, true);
									}
								}

							} else if (((PageHost) node).getConfig().direction
									.equalsIgnoreCase("DIR_UD")) {
								if (((PageHost) node).getConfig().paging) {
									int scrollY = ((PageHost) node)
											.getScrollOffset();
									int height = ((PageHost) node).getConfig().height;
									// This is the offset past the top of the current page. For
									// example, scroll offset -650, height 300 and page 2 give -50.
									int size = scrollY
											+ height
											* ((PageHost) node).getCurrentPage();

									// A positive remainder starts a (0, 8000) fling and a negative
									// one starts (0, -8000). Exactly zero means the page is
									// already aligned, so no fling starts.
									if (size > 0)
										((PageHost) node).getScroller()
												.startFling(0, 8000, true);
									else if (size < 0)
									{

										((PageHost) node)

										.getScroller().startFling(0, -8000,
												true);
									}

								}
							}

						}
					}
				}
				// Clearing the active page makes onDown, onFling and onScroll do nothing until the
				// next DOWN. When some child is scrollable this line is not reached, and the last
				// touched page stays active.
				owner.activeElement = null;
				return;

			}

		}
	}
}

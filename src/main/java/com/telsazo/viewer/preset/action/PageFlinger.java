/*
 * Animates a horizontal fling of a PageScrollView2 with a FlingScroller, re-posting itself on the
 * page view for each step. startFling sets the allowed range: a single page span in paged mode, or
 * the whole content width otherwise. run moves the view step by step and, once the scroller has
 * finished, stores the final offset, recomputes currentPage and notifies the owner's item-selected
 * listener. The flinging flag makes further startFling calls no-ops until run finishes.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Rect;

import com.telsazo.utils.FlingScroller;

public class PageFlinger extends ScrollController implements Runnable {
	final PageScrollView2 owner;

	private final FlingScroller scroller;
	private int startOffset = 0;

	public PageFlinger(PageScrollView2 owner, Context context) {
		super();
		this.owner = owner;
		scroller = new FlingScroller(context);
	}

	/**
	 * Set by startFling and cleared either in the finishing pass of run or when the target page is
	 * out of range.
	 */
	private boolean flinging = false;

	@Override
	public void startFling(int velocityX, int velocityY,
			boolean checkBoundaries) {
		if (!flinging) {
			flinging = true;
			int newscrollx = 0;
			startOffset = 0;
			startOffset = owner.scrollX;
			int min = 0;
			int max = 0;
			if (owner.layout.paging && checkBoundaries) {
				// For example, scrollX -350 and width 300 give group 1. Both directions bound the
				// fling to -600..-300, with newscrollx 1 for a positive velocity and 2 for a
				// negative one. The velocity is forced to plus or minus 8000.
				int group = Math.abs(owner.scrollX / owner.layout.width);
				if (velocityX > 0) {
					velocityX = 8000;

					min = -(owner.layout.width * (group + 1));
					max = -(owner.layout.width * (group));
					newscrollx = group;

				} else {
					velocityX = -8000;

					min = -(owner.layout.width * (group + 1));
					max = -(owner.layout.width * (group));
					newscrollx = group + 1;
				}
				// With pageCount 2, a target of 2 lies past the last page, so no fling starts and
				// the flag is reset.
				if (newscrollx >= owner.pageCount || newscrollx < 0) {
					flinging = false;
					return;
				}

			} else if (owner.layout.paging) {
				// Without boundary checks the range comes from currentPage. A positive velocity
				// allows the page after it, otherwise the page before it, and the velocity is kept
				// as given.
				if (velocityX > 0) {
					min = -(owner.layout.width * (owner.currentPage + 1));
					max = -(owner.layout.width * (owner.currentPage));

				} else {
					min = -(owner.layout.width * (owner.currentPage));
					max = -(owner.layout.width * (owner.currentPage - 1));
				}
			} else {
				// An unpaged fling may cover all of the content, from layout.width minus the
				// scaled content width up to 0.
				min = (int) (owner.layout.width - owner.viewSize.width
						* owner.scale);
				max = 0;
			}
			scroller.fling(owner.scrollX, 0, velocityX, 0, min, max, 0,
					0);

			scroller.extendDuration(500);

			owner.pageView.post(this);

		}
	}

	@Override
	public boolean isFlinging() {
		return flinging;
	}

	@Override
	public void stopFling() {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
	}

	@Override
	public void run() {
		if (scroller.isFinished()) {
			// startOffset holds the last left edge applied during the animation, and it becomes
			// the final offset.
			owner.scrollX = startOffset;

			owner.setScrollBarVisible(false);
			// For example, scrollX -650 and width 300 give 2. Because 650 is more than 600, the
			// page is raised to 3.
			owner.currentPage = Math.abs(owner.scrollX / owner.layout.width);

			if (Math.abs(owner.scrollX) > owner.currentPage * owner.layout.width)
				owner.currentPage += 1;

			flinging = false;

			if (owner.onItemSelectedListener != null)
				owner.onItemSelectedListener.onItemSelected(null, owner,
						owner.currentPage, 0);

		} else {
			boolean more = scroller.update();
			int newOffset = scroller.getCurrX();
			// The target is clamped by computeScrollRect, so startOffset follows the clamped left
			// edge rather than the scroller's raw X.
			if (startOffset != newOffset) {
				Rect rect = owner.computeScrollRect(startOffset - newOffset);
				owner.scrollWithin(rect.left, 0, rect.right, rect.bottom);
				startOffset = rect.left;
			}

			if (more)
				owner.pageView.post(this);
		}
	}

}

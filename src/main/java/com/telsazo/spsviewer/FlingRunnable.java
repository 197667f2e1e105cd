/*
 * Animates the end of a drag on a PageStandardViewer with a Scroller. start picks the fling bounds
 * for the touch mode, sets the viewer's transitioning flag and posts this runnable on the current
 * page view. run then reposts itself each frame until the scroller finishes. Mode 1 pans the
 * zoomed page inside crop bounds, while modes 2, 4, 8 and 16 slide the neighbour views. A finished
 * forward slide switches page. Otherwise, at scale 1, it restores the saved origin. Both abort and
 * cancel force the scroller to finish, but only abort makes run keep the current page position.
 */
package com.telsazo.spsviewer;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Scroller;

import com.common.util.LayoutUtils;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageView;

/**
 * Uses a {@link Scroller} to fling the page view and have a nice
 * animation.
 */
class FlingRunnable implements Runnable {
	final PageStandardViewer pageViewer;
	/**
	 * Whether the finished fling should switch page; set by start and read when run sees the
	 * scroller finished.
	 */
	private boolean forward;
	private final Scroller scroller;
	/**
	 * Cleared whenever run ends the fling; while true, run lays out each frame even if the
	 * scroller position is unchanged.
	 */
	public boolean running;
	/**
	 * Last position laid out. When the fling finishes without an abort, lastX and lastY become
	 * pageViewer.pageLeft and pageTop.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Touch mode of the fling: 1 pans the page, 2 and 4 slide horizontally, and 8 and 16 slide
	 * vertically.
	 */
	private int mode;
	/**
	 * Set by abort so that run keeps the page position instead of committing lastX and lastY; run
	 * clears it again.
	 */
	private boolean stopping;

	FlingRunnable(PageStandardViewer pageViewer, final Context context) {
		this.pageViewer = pageViewer;
		forward = true;
		running = false;
		lastX = 0;
		lastY = 0;
		mode = 1;
		stopping = false;
		scroller = new Scroller(context);
	}

	/**
	 * Stops the scroller at its current location and keeps the page position.
	 */
	void abort() {
		if (!scroller.isFinished()) {
			stopping = true;
			scroller.forceFinished(true);
		}
	}

	/**
	 * Start the fling running to go finish the current page transition.
	 * 
	 * @param velocityX
	 *            initial horizontal velocity for the fling
	 * @param velocityY
	 *            initial vertical velocity for the fling
	 * @param _mode
	 *            the current touch mode when the transition is released
	 *            (1 drags the current page)
	 * @param forward
	 *            whether the page turn is completed when the fling ends
	 */
	void start(final int velocityX, final int velocityY, final int _mode,
			final boolean forward) {
		// Calls are ignored while the viewer's transitioning flag is held by another transition.
		if (!pageViewer.transitioning) {
			mode = _mode;
			this.forward = forward;

			// initialize scroller
			pageViewer.transitioning = true;
			// Reset for the sliding modes, which fling from dragOffset on one axis; mode 1
			// overwrites both with the page origin.
			lastX = 0;
			lastY = 0;
			float duration;
			// the duration shrinks with the distance still left to travel
			if (mode == 4 || mode == 2) {
				// The duration scales with the distance still left, as 300 times remaining over
				// full. For an action width of 1000 and a dragOffset of -400, the divider is
				// 1000/600 ≈ 1.667, giving 180 ms. A drag covering the whole width makes the
				// divider infinite and the duration 0.
				final float divider = pageViewer.currentView.getActionWidth()
						/ (float) (pageViewer.currentView.getActionWidth() - Math
								.abs(pageViewer.dragOffset));
				duration = 300 / divider;

			} else {
				final float divider = pageViewer.currentView.getActionHeight()
						/ (float) (pageViewer.currentView.getActionHeight() - Math
								.abs(pageViewer.dragOffset));
				duration = 300 / divider;
			}
			if (mode == 1) {
				// A pan does not hold the transitioning flag, so a later start is not blocked
				// while the page is still panning.
				pageViewer.transitioning = false;
				duration = 700;
				// The page can move between the view size minus the scaled crop size and the saved
				// origin. For example, with viewWidth 800, a crop width of 600 and scale 2, minX
				// is 800 - 1200 = -400.
				final int minX = (int) (pageViewer.viewWidth - BookBase
						.getCropWidth(pageViewer.book.portrait)
						* pageViewer.scale);
				final int maxX = pageViewer.originX;
				final int minY = (int) (pageViewer.viewHeight - BookBase
						.getCropHeight(pageViewer.book.portrait)
						* pageViewer.scale);
				final int maxY = pageViewer.originY;
				lastX = pageViewer.pageLeft;
				lastY = pageViewer.pageTop;
				scroller.fling(pageViewer.pageLeft, pageViewer.pageTop,
						velocityX, velocityY, minX, maxX, minY, maxY);
			} else if (mode == 2) {
				// Sliding toward the right-hand page: the offset runs from 0 down to minus the
				// crop width, extended by originX when zoomed.
				pageViewer
						.setViewVisibility(pageViewer.leftView, View.INVISIBLE);
				pageViewer.setViewVisibility(pageViewer.rightView,
						View.VISIBLE);
				if (pageViewer.scale == 1) {
					scroller.fling(pageViewer.dragOffset, 0, velocityX, 0,
							-BookBase.getCropWidth(pageViewer.book.portrait), 0,
							0, 0);
				} else {
					scroller.fling(pageViewer.dragOffset, 0, velocityX, 0,
							-BookBase.getCropWidth(pageViewer.book.portrait)
									- pageViewer.originX, 0, 0, 0);
				}
			} else if (mode == 4) {
				// Mirror of mode 2: leftView is shown and the offset runs from 0 up to the crop
				// width, plus originX when zoomed.
				pageViewer.setViewVisibility(pageViewer.rightView,
						View.INVISIBLE);
				pageViewer.setViewVisibility(pageViewer.leftView, View.VISIBLE);
				if (pageViewer.scale == 1) {
					scroller.fling(pageViewer.dragOffset, 0, velocityX, 0, 0,
							BookBase.getCropWidth(pageViewer.book.portrait), 0,
							0);
				} else {
					scroller.fling(pageViewer.dragOffset, 0, velocityX, 0, 0,
							BookBase.getCropWidth(pageViewer.book.portrait)
									+ pageViewer.originX, 0, 0);
				}
			} else if (mode == 16) {
				// Vertical slide showing downView: the offset runs from 0 down to minus the crop
				// height, minus originY when zoomed.
				pageViewer.setViewVisibility(pageViewer.upView, View.INVISIBLE);
				pageViewer.setViewVisibility(pageViewer.downView, View.VISIBLE);
				if (pageViewer.scale == 1) {
					scroller.fling(0, pageViewer.dragOffset, 0, velocityY, 0, 0,
							-BookBase.getCropHeight(pageViewer.book.portrait), 0);
				} else {
					scroller.fling(0, pageViewer.dragOffset, 0, velocityY, 0, 0,
							-BookBase.getCropHeight(pageViewer.book.portrait)
									- pageViewer.originY, 0);
				}
			} else if (mode == 8) {
				// Vertical slide showing upView: the offset runs from 0 up to the crop height,
				// plus originY when zoomed.
				pageViewer.setViewVisibility(pageViewer.downView,
						View.INVISIBLE);
				pageViewer.setViewVisibility(pageViewer.upView, View.VISIBLE);
				if (pageViewer.scale == 1) {
					scroller.fling(0, pageViewer.dragOffset, 0, velocityY, 0, 0,
							0, BookBase.getCropHeight(pageViewer.book.portrait));
				} else {
					scroller.fling(0, pageViewer.dragOffset, 0, velocityY, 0, 0,
							0, BookBase.getCropHeight(pageViewer.book.portrait)
									+ pageViewer.originY);
				}
			}
			// Replaces the length the fling computed from its velocity with the duration chosen
			// above, in milliseconds.
			scroller.extendDuration((int) duration);

			// start running
			pageViewer.currentView.post(this);
		}
	}

	/**
	 * Stops a fling running if it was moving.
	 */
	void cancel() {
		// Unlike abort, this leaves stopping unset, so run still commits lastX and lastY as the
		// page position.
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
	}

	@Override
	public void run() {
		// The page view can be gone by the time the post runs; the transition is then released
		// without any layout.
		if (pageViewer.currentView == null) {
			pageViewer.transitioning = false;
			running = false;
			return;
		}
		// if finished, commit the final position and settle the pages
		if (scroller.isFinished()) {
			if (pageViewer.currentView == null) {
				pageViewer.transitioning = false;
				running = false;
				return;
			}
			// an aborted fling keeps the current page position
			if (stopping) {
				stopping = false;
			} else {
				pageViewer.pageLeft = lastX;
				pageViewer.pageTop = lastY;
			}
			// A forward fling in a sliding mode resets zoom to minScale and passes the mode to
			// switchPage.
			if (forward && mode != 1) {
				pageViewer.scale = pageViewer.minScale;
				pageViewer.switchPage(mode);
			} else if (pageViewer.scale == 1) {
				pageViewer
						.setViewVisibility(pageViewer.leftView, View.INVISIBLE);
				pageViewer.setViewVisibility(pageViewer.rightView,
						View.INVISIBLE);
				pageViewer.setViewVisibility(pageViewer.upView, View.INVISIBLE);
				pageViewer.setViewVisibility(pageViewer.downView,
						View.INVISIBLE);
				pageViewer.originY = pageViewer.savedY;
				pageViewer.originX = pageViewer.savedX;
				LayoutUtils.setLinearMarginsDefault(pageViewer.currentView,
						pageViewer.currentView.getActionWidth(),
						pageViewer.currentView.getActionHeight(),
						pageViewer.originX, pageViewer.originY);
				if (PageStandardViewer.animateEnabled) {
					LayoutUtils.setRelativeRule(pageViewer, -1, -1, -1);
				}
				pageViewer.currentView.invalidate();
			}
			// Both flags are cleared on every finished path, so a new start is accepted
			// afterwards.
			pageViewer.transitioning = false;
			running = false;
			return;
		}

		// fling isn't finished yet, so update scroller
		final boolean more = scroller.computeScrollOffset();
		final int newX = scroller.getCurrX();
		final int newY = scroller.getCurrY();

		if (running || lastX != newX || lastY != newY) {
			// In mode 1, the movement since the last frame goes to computeLayout, and the bounds
			// it returns become the new last position instead of the raw scroller values.
			if (mode == 1) {
				final Rect bounds = pageViewer.computeLayout(lastX - newX,
						lastY - newY);
				PageView.layoutAt(pageViewer.currentView, bounds.left,
						bounds.top, bounds.right, bounds.bottom);
				pageViewer.currentView.onBoundsChanged(false, bounds.left,
						bounds.top, bounds.right, bounds.bottom);
				lastX = bounds.left;
				lastY = bounds.top;
			} else {
				// Sliding modes pass the absolute scroller position to layoutActionViews.
				pageViewer.layoutActionViews(mode, newX, newY);
				lastX = newX;
				lastY = newY;
			}
		}

		// continue until is finished
		if (more) {
			pageViewer.currentView.post(this);
		}
	}
}

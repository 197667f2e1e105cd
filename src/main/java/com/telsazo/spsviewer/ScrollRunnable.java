package com.telsazo.spsviewer;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Uses a Scroller to animate the zoom of the page view between its scale
 * limits.
 */
class ScrollRunnable implements Runnable {
	/**
	 * Animates the zoom level between minScale and maxScale.
	 */
	final PageStandardViewer pageViewer;
	private boolean forward;
	private final Scroller scroller;
	private int lastX;
	private boolean started;

	ScrollRunnable(PageStandardViewer pageViewer, final Context context) {
		this.pageViewer = pageViewer;
		lastX = 0;
		started = false;
		scroller = new Scroller(context, new LinearInterpolator());
	}

	/**
	 * Starts zooming towards the maximum scale (forward) or the minimum scale.
	 */
	void slide(final boolean forward) {
		if (!pageViewer.transitioning) {
			// initialize scroller
			pageViewer.transitioning = true;
			this.forward = forward;
			// The scale is carried as hundredths so the integer scroller can animate it. Example:
			// scale 1.5 gives 150, maxScale 3 gives delta 150, and cur / 100 turns 300 back into
			// 3.0.
			final int start = (int) (pageViewer.scale * 100);
			final int delta;
			if (forward) {
				delta = pageViewer.maxScale * 100 - start;
			} else {
				delta = pageViewer.minScale * 100 - start;
			}
			scroller.startScroll(start, 0, delta, 0);
			// 150 ms with linear interpolation.
			final float duration = 150;
			scroller.extendDuration((int) duration);

			// start running
			pageViewer.currentView.post(this);
		}
	}

	@Override
	public void run() {
		if (pageViewer.currentView == null) {
			return;
		}
		// if finished set state back to normal
		if (scroller.isFinished()) {
			pageViewer.transitioning = false;
			return;
		}

		// scrolling isn't finished yet, so update scroller
		final boolean more = scroller.computeScrollOffset();
		final int cur = scroller.getCurrX();
		// Frames whose value did not change are skipped. Zooming in uses setZoom, zooming out uses
		// applyZoom.
		if (lastX != cur) {
			final float scale = cur / 100.0f;
			if (forward) {
				pageViewer.setZoom(scale);
			} else {
				pageViewer.applyZoom(scale);
			}
			lastX = cur;
		}

		// continue until is finished
		if (more) {
			pageViewer.currentView.post(this);
		}
	}
}

/*
 * Turns gesture callbacks into ThumbnailView clicks: only a single tap-up calls the view's
 * listener, and every other gesture is ignored and reported as unhandled.
 */
package com.telsazo.viewer.cache;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureHandler implements GestureDetector.OnGestureListener {
	final ThumbnailView button;

	GestureHandler( ThumbnailView button ){
		this.button = button;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// With no listener set, the tap is still consumed, silently.
		if ( button.clickListener != null ) {
			button.clickListener.onClick( button );
		}
		return true;

	}
}

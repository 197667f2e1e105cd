/*
 * Observes touches on a view without consuming them: returning false lets every event continue to
 * the view's own touch handling.
 */
package com.belrovio.kwave.book;

import android.view.MotionEvent;
import android.view.View;

class TouchIgnoreListener 
implements View.OnTouchListener {
	final MainActivity activity;

	TouchIgnoreListener(final MainActivity a) {
		activity = a;
	}

	@Override
	final public boolean onTouch(final View v, final MotionEvent m) {
		m.getAction();
		
		return false;
	}
}

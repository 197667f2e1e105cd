/*
 * Callback that receives a page and a touch event for it.
 */
package com.telsazo.viewer.preset.action;

import android.view.MotionEvent;

public interface TouchCallback {
	public void onPageTouch(PageHost page, MotionEvent event);
}

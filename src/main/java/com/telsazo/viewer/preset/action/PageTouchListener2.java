/*
 * Routes every touch on a page's content to the owner's touch callback and always consumes the
 * event by returning true.
 */
package com.telsazo.viewer.preset.action;

import android.view.MotionEvent;
import android.view.View;

class PageTouchListener2 implements View.OnTouchListener
{
	final PageView owner;

	PageTouchListener2(PageView pageView2) {
		owner = pageView2;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {

			owner.touchHandler.onPageTouch(owner, event);

			return true;
	}
}

/*
 * Each click resets the owner's web overlay. It hides the container, loads about:blank, clears the
 * history, drops child views and hides the soft keyboard.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

import com.common.util.KeyboardUtil;

class WebViewResetClickListener implements OnClickListener {
	ToolBarBase owner;
	WebViewResetClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.webContainer.setVisibility(View.INVISIBLE);
		owner.webView.loadUrl("about:blank");

		owner.webView.clearHistory();

		owner.webView.removeAllViews();
		KeyboardUtil.hideSoftInput(owner.webView);
		// The invalidate is posted to the container's queue, so the page viewer redraws after the
		// current click handling finishes.
		owner.webContainer.post(new InvalidateRunnable(WebViewResetClickListener.this));
	}
}

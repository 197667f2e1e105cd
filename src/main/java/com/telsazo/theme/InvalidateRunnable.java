/*
 * Posted by WebViewResetClickListener; when it runs, it invalidates the owner's page viewer so it
 * redraws.
 */
package com.telsazo.theme;

class InvalidateRunnable implements Runnable {
	WebViewResetClickListener owner;
	InvalidateRunnable(WebViewResetClickListener owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.owner.pageViewer.invalidate();
	}
}

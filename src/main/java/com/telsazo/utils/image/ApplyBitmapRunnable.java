/*
 * Posted on the task's handler to draw the bitmap cached under the task's url onto its view, if
 * the view is still alive.
 */
package com.telsazo.utils.image;

import android.view.View;

class ApplyBitmapRunnable implements Runnable {
	final WaitForBitmapRunnable waiter;
	ApplyBitmapRunnable(WaitForBitmapRunnable ff) {
		waiter = ff;
	}
	
	@Override
	public void run() {
		View view = (View)waiter.task.viewRef.get();
		waiter.task.applyBitmap(ImageLoader.cache.getBitmap(waiter.task.url, waiter.task.url), view);
	}
}

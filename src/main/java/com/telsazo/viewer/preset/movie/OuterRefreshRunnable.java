/*
 * Runnable that starts the background task of the activity reached through the full-screen holder.
 */
package com.telsazo.viewer.preset.movie;

class OuterRefreshRunnable implements Runnable {

	final FullScreenHolder holder;

	OuterRefreshRunnable(FullScreenHolder fullScreenHolder) {
		holder = fullScreenHolder;
	}

	public void run() {
		holder.activity.startBackgroundTask();
	}
}

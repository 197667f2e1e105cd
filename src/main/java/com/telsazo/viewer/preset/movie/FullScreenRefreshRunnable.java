/*
 * Runnable that starts the full-screen activity's background task each time it runs.
 */
package com.telsazo.viewer.preset.movie;

class FullScreenRefreshRunnable implements Runnable {

	final FullScreenMovie activity;

	FullScreenRefreshRunnable(FullScreenMovie movieActivity) {
		activity = movieActivity;
	}

	public void run() {
		activity.startBackgroundTask();
	}
}

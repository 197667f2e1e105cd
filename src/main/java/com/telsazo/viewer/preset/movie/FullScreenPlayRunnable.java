/*
 * Runnable that calls initVideoView on the activity's player view, which must be non-null when it
 * runs.
 */
package com.telsazo.viewer.preset.movie;

class FullScreenPlayRunnable implements Runnable {
	final FullScreenMovie activity;

	FullScreenPlayRunnable(FullScreenMovie movieActivity) {
		activity = movieActivity;
	}

	@Override
	public void run() {
		activity.playerView.initVideoView();
	}
}

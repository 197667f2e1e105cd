/*
 * Restarts the full-screen player unless it is gone or the activity is finishing. A paused movie
 * seeks back to the saved position before starting, and a stopped one starts as is.
 */
package com.telsazo.viewer.preset.movie;

class FullScreenDelayedResumeRunnable implements Runnable {

	final FullScreenMovie activity;

	FullScreenDelayedResumeRunnable(FullScreenMovie fullScreenMovie) {
		activity = fullScreenMovie;
	}

	@Override
	public void run() {
		if (activity.playerView != null && !activity.isFinishing()) {
			if (activity.playState == FullScreenMovie.statePaused) {
				activity.playerView.seekTo(activity.position);
				activity.playerView.start();
			} else if (activity.playState == FullScreenMovie.stateStopped) {
				activity.playerView.start();
			}
			// Any other state starts nothing but is still marked resumed.
			activity.playState = FullScreenMovie.stateResumed;
		}
	}
}

/*
 * Deferred task that calls initVideoView on the controller's video view, reaching the controller
 * through the prepared listener that posts it.
 */
package com.telsazo.viewer.preset.movie;

class ActionMoviePostRunnable implements Runnable {
	final ActionMoviePreparedListener parent;

	ActionMoviePostRunnable(ActionMoviePreparedListener videoPreparedListener) {
		parent = videoPreparedListener;
	}

	@Override
	public void run() {
		parent.controller.videoView.initVideoView();
	}
}

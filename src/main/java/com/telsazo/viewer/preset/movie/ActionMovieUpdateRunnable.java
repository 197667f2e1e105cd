/*
 * Runnable that simply calls startPlayback on the controller it was built with.
 */
package com.telsazo.viewer.preset.movie;

class ActionMovieUpdateRunnable implements Runnable {
	final ActionMovieController controller;

	ActionMovieUpdateRunnable(ActionMovieController videoController) {
		controller = videoController;
	}

	@Override
	public void run() {
		controller.startPlayback();
	}
}

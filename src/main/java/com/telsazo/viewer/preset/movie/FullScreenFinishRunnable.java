/*
 * Runnable that finishes the full-screen movie activity when run.
 */
package com.telsazo.viewer.preset.movie;

class FullScreenFinishRunnable implements Runnable {

	final FullScreenMovie activity;

	FullScreenFinishRunnable(FullScreenMovie fullScreenMovie) {
		activity = fullScreenMovie;
	}

	@Override
	public void run() {
		activity.finish();
	}
}

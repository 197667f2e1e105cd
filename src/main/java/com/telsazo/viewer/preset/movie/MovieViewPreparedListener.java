/*
 * When the player is prepared, the view is marked state 2 with pause and seeking allowed, and the
 * view's own prepared listener is notified. The video size is then read, any pending seek is
 * applied, and playback starts if the target state is 3.
 */
package com.telsazo.viewer.preset.movie;

import android.media.MediaPlayer;

class MovieViewPreparedListener implements MediaPlayer.OnPreparedListener {

	final MovieView movieView;

	MovieViewPreparedListener(MovieView moviePlayView) {
		movieView = moviePlayView;
	}

	public void onPrepared(MediaPlayer mp) {
		// A view already in error state -1 is never marked prepared.
		if (movieView.playState == -1) {
			return;
		}
		movieView.playState = 2;
		movieView.seekForwardAllowed = true;
		movieView.seekBackwardAllowed = true;
		movieView.pauseAllowed = true;
		if (movieView.preparedListener != null) {
			movieView.preparedListener.onPrepared(movieView.mediaPlayer);
		}
		if (movieView.mediaController != null) {
			movieView.mediaController.setEnabled(true);
		}

		try {
			movieView.videoWidth = mp.getVideoWidth();
			movieView.videoHeight = mp.getVideoHeight();
		} catch (Exception e) {
			// If the size cannot be read, the seek and start steps below are skipped.
			return;
		}
		int seekPos = movieView.seekPosition;
		if (seekPos != 0) {
			movieView.seekTo(seekPos);
		}
		// With a known size, playback starts here only if the surface already matches it;
		// otherwise surfaceChanged starts it once the fixed size takes effect.
		if (movieView.videoWidth != 0 && movieView.videoHeight != 0) {
			movieView.getHolder().setFixedSize(movieView.videoWidth, movieView.videoHeight);
			if (movieView.surfaceWidth == movieView.videoWidth && movieView.surfaceHeight == movieView.videoHeight) {
				if (movieView.targetState == 3) {
					movieView.start();
					if (movieView.mediaController != null) {
						movieView.mediaController.show();
					}
				} else if (!movieView.isPlaying()
						&& (seekPos != 0 || movieView.getCurrentPosition() > 0)) {
					if (movieView.mediaController != null) {
						movieView.mediaController.show(0);
					}
				}
			}
		} else if (movieView.targetState == 3) {
			movieView.start();
		}
	}
}

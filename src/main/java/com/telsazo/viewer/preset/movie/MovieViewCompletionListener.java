/*
 * On completion, sets both the view's play and target states to 5, hides its media controller and
 * forwards the event to the view's completion listener, if one is set.
 */
package com.telsazo.viewer.preset.movie;

import android.media.MediaPlayer;

class MovieViewCompletionListener implements MediaPlayer.OnCompletionListener {

	final MovieView movieView;

	MovieViewCompletionListener(MovieView moviePlayView) {
		movieView = moviePlayView;
	}

	public void onCompletion(MediaPlayer mp) {
		movieView.playState = 5;
		movieView.targetState = 5;
		if (movieView.mediaController != null) {
			movieView.mediaController.hide();
		}
		if (movieView.completionListener != null) {
			movieView.completionListener.onCompletion(movieView.mediaPlayer);
		}
	}
}

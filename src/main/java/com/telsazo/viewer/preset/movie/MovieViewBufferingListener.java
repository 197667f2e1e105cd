/*
 * Stores the player's latest buffering percentage in the movie view's bufferPercentage field, so
 * the view can tell how much has loaded.
 */
package com.telsazo.viewer.preset.movie;

import android.media.MediaPlayer;

class MovieViewBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	final MovieView movieView;

	MovieViewBufferingListener(MovieView moviePlayView) {
		movieView = moviePlayView;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		movieView.bufferPercentage = percent;
	}
}

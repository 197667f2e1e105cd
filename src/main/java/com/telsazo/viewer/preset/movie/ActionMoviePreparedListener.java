/*
 * Once the player is prepared, the container turns black behind the video and the vertical scale
 * is set equal to the horizontal one. When the movie layout enables controls, initVideoView is
 * posted 10 ms later.
 */
package com.telsazo.viewer.preset.movie;

import android.graphics.Color;
import android.media.MediaPlayer;

class ActionMoviePreparedListener implements MediaPlayer.OnPreparedListener {

	final ActionMovieController controller;

	ActionMoviePreparedListener(ActionMovieController videoController) {
		controller = videoController;

	}

	public void onPrepared(MediaPlayer mp) {
		controller.container.setBackgroundColor(Color.BLACK);
		controller.videoView.scaleY = controller.videoView.scaleX;
		if (((MovieAttributes)controller.layout).showController)
			controller.container.postDelayed(new ActionMoviePostRunnable(this), 10);
	}
}

/*
 * Handles the end of playback. It logs the whole clip to statistics and, unless the controller
 * restarts it, takes the controller out of the shared playing set and fades it out.
 */
package com.telsazo.viewer.preset.movie;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.telsazo.utils.statistics.StatisticsUtils;

class ActionMovieCompletionListener implements MediaPlayer.OnCompletionListener {

	final ActionMovieController controller;

	ActionMovieCompletionListener(ActionMovieController videoController) {
		controller = videoController;

	}

	public void onCompletion(MediaPlayer mp) {
		Log.e("ActionMovieController", "KDS3393 onCompletion");
		int position = mp.getDuration();
		// Duration is passed as both position and length, so a completed play counts as watched to
		// the end.
		StatisticsUtils.addVideo(controller.theme.getCurrentPageNum(), controller.layout.path, position, position);
		if (!controller.replayIfRequested()) {
			ActionMovieController.playingControllers.remove(controller);
			controller.hideWithFade();
			if (Build.VERSION.SDK_INT <= 14) {
				controller.videoView.requestLayout();
			}
			if (controller.hideButton != null) {
				controller.hideButton.setVisibility(View.INVISIBLE);
			}
		}
	}
}

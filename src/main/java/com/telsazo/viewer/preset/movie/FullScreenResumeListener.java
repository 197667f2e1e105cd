/*
 * Tap handler that restarts a paused full-screen movie. It starts playback only when the player
 * exists, has moved past position 0 and is not already playing, then marks the state resumed.
 */
package com.telsazo.viewer.preset.movie;

import android.util.Log;
import android.view.View;

class FullScreenResumeListener implements View.OnClickListener {

	final FullScreenMovie activity;

	FullScreenResumeListener(FullScreenMovie movieActivity) {
		activity = movieActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.playerView != null) {
			if (activity.playerView.getCurrentPosition() > 0) {
				if (!activity.playerView.isPlaying()) {
					Log.e("FullScreenMovie", "KDS3393 = onClick");
					activity.playerView.start();
					activity.playState = FullScreenMovie.stateResumed;
				}
			}
		}
	}
}

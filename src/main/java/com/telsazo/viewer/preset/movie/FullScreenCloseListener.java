/*
 * Close button of the full-screen player. It records the watched position if the movie is still
 * playing, stops and drops the player view, and finishes the activity with RESULT_OK.
 */
package com.telsazo.viewer.preset.movie;

import android.content.Intent;
import android.view.View;

import com.telsazo.utils.statistics.StatisticsUtils;

class FullScreenCloseListener implements View.OnClickListener {

	final FullScreenMovie activity;

	FullScreenCloseListener(FullScreenMovie movieActivity) {
		activity = movieActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.playerView != null) {
			// A negative page number skips the statistics entry.
			if (activity.playerView.isPlaying() && activity.pageNumber >= 0) {
				StatisticsUtils.addVideo(activity.pageNumber, activity.moviePath,
						activity.playerView.getCurrentPosition(), activity.playerView.getDuration());
			}
			activity.playerView.stopPlayback();
			activity.playState = FullScreenMovie.stateStopped;
			activity.playerView = null;
		}
		Intent intent = new Intent();
		activity.setResult(FullScreenMovie.RESULT_OK, intent);
		activity.finish();
	}
}

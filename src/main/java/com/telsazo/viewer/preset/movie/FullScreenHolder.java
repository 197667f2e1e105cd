package com.telsazo.viewer.preset.movie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while the keyguard is up. When the user unlocks the screen (USER_PRESENT) playback
 * resumes through OuterRefreshRunnable, as FullScreenRefreshRunnable does from onResume.
 */
class FullScreenHolder extends BroadcastReceiver {

	final FullScreenMovie activity;

	FullScreenHolder(FullScreenMovie movieActivity) {
		activity = movieActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.playState == FullScreenMovie.stateIdle) {
			activity.startPlayback();
		}
		activity.playerView.postDelayed(new OuterRefreshRunnable(this), 10L);
	}
}

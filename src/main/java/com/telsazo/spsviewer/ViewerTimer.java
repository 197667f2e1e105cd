/*
 * Countdown that ignores ticks. On expiry, it sets the activity's mapLoaded flag, which stops
 * VersionStateListener from reacting. It then shows the viewer, dismisses dialog 301 when
 * showUpdateOnResume is set, and cancels exitTimer.
 */
package com.telsazo.spsviewer;

import android.os.CountDownTimer;

class ViewerTimer extends CountDownTimer {
	final ViewerActivity activity;

	ViewerTimer(final ViewerActivity viewerActivity, final long millisInFuture,
			final long countDownInterval) {
		super(millisInFuture, countDownInterval);
		activity = viewerActivity;
	}

	@Override
	public void onFinish() {
		activity.mapLoaded = true;
		activity.showViewer();
		if (ViewerActivity.showUpdateOnResume) {
			activity.dismissDialog(301);
		}
		if (activity.exitTimer != null) {
			activity.exitTimer.cancel();
		}
	}

	@Override
	public void onTick(final long millisUntilFinished) {
	}
}

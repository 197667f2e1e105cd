/*
 * Routes a dialog's cancel event to the activity's onBackPressed, so cancelling a dialog behaves
 * like pressing back.
 */
package com.telsazo.spsviewer;

import android.content.DialogInterface;

class BackPressCancelListener implements DialogInterface.OnCancelListener {
	final ViewerActivity activity;

	BackPressCancelListener(final ViewerActivity viewerActivity) {
		activity = viewerActivity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.onBackPressed();
	}
}

/*
 * Click handler that dismisses the dialog, asks the viewer to resume its view through
 * onResumeView, and flags the activity for relayout.
 */
package com.telsazo.spsviewer;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final ViewerActivity activity;

	RetryDialogListener(final ViewerActivity viewerActivity) {
		activity = viewerActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		activity.viewer.onResumeView();
		activity.needsRelayout = true;
	}
}

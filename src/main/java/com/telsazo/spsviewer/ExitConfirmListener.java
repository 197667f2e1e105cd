/*
 * Click handler that clears the shared ViewerErrorState.errorShown flag, dismisses the dialog and
 * then hands control to the activity's back handling.
 */
package com.telsazo.spsviewer;

import android.content.DialogInterface;

import com.telsazo.utils.ViewerErrorState;

class ExitConfirmListener implements DialogInterface.OnClickListener {
	final ViewerActivity activity;

	ExitConfirmListener(final ViewerActivity viewerActivity) {
		activity = viewerActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		ViewerErrorState.errorShown = false;
		dialog.dismiss();
		activity.onBackPressed();
	}
}

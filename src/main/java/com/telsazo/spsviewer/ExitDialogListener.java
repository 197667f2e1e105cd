/*
 * Click handler that sets the activity's finishing flag, dismisses dialog 302 and then calls
 * onBackPressed, so the back handling runs with finishing already true.
 */
package com.telsazo.spsviewer;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final ViewerActivity activity;

	ExitDialogListener(final ViewerActivity viewerActivity) {
		activity = viewerActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		activity.finishing = true;
		activity.dismissDialog(302);
		activity.onBackPressed();
	}
}

/*
 * Click handler that closes the activity's managed dialog 302 through dismissDialog and leaves the
 * activity itself running.
 */
package com.telsazo.spsviewer;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final ViewerActivity activity;

	CloseDialogListener(final ViewerActivity viewerActivity) {
		activity = viewerActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		activity.dismissDialog(302);
	}
}

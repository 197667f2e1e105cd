/*
 * Click handler that dismisses the clicked dialog, flags the activity for relayout and makes the
 * viewer layout visible. Once the activity has resumed, it also shows the viewer and, when
 * showUpdateOnResume is set, dismisses dialog 301.
 */
package com.telsazo.spsviewer;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final ViewerActivity activity;

	DismissDialogListener(final ViewerActivity viewerActivity) {
		activity = viewerActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		activity.needsRelayout = true;
		if (activity.hasResumed) {
			Log.e("ViewerActivity", "DBG1024_check 1");
			activity.showViewer();
			if (ViewerActivity.showUpdateOnResume) {
				activity.dismissDialog(301);
			}
		}
		((RelativeLayout) activity.viewer).setVisibility(View.VISIBLE);
	}
}

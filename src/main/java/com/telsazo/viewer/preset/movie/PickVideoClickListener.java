/*
 * Album choice of the movie options dialog. It cancels the dialog and calls the theme's runAction
 * with the controller's gesture listener and action 1, then asks the system to pick a video, with
 * request code 4.
 */
package com.telsazo.viewer.preset.movie;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

class PickVideoClickListener implements DialogInterface.OnClickListener {
	private final View view;

	final ActionMoviePopupLongClickListener parent;

	PickVideoClickListener(ActionMoviePopupLongClickListener actionMoviePopupLongClickListener, View v) {
		parent = actionMoviePopupLongClickListener;
		view = v;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		parent.controller.theme.runAction(parent.controller.gestureListener, 1);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*");
		((Activity) view.getContext()).startActivityForResult(intent, 4);
	}
}

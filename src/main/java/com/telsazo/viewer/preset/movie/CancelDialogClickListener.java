/*
 * Cancel choice of the movie options dialog, which just cancels the dialog without touching the
 * movie or its controller.
 */
package com.telsazo.viewer.preset.movie;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

	final ActionMoviePopupLongClickListener parent;

	CancelDialogClickListener(ActionMoviePopupLongClickListener actionMoviePopupLongClickListener) {
		parent = actionMoviePopupLongClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}

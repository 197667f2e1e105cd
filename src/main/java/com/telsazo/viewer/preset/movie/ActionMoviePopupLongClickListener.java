/*
 * A long press on the movie opens an options dialog. Its camera, album, delete and cancel choices
 * each get a listener bound to this object, which they use to reach the controller.
 */
package com.telsazo.viewer.preset.movie;

import android.app.Activity;
import android.view.View;

import com.telsazo.theme.dialog.FullscreenDialog;
import com.telsazo.theme.dialog.MovieInsertDialogBuilder;

class ActionMoviePopupLongClickListener implements View.OnLongClickListener {

	final ActionMovieController controller;

	ActionMoviePopupLongClickListener(ActionMovieController videoController) {
		controller = videoController;

	}

	public boolean onLongClick(View v) {
		MovieInsertDialogBuilder builder = new MovieInsertDialogBuilder(v.getContext());
		builder.setCameraListener(new VideoCaptureClickListener(this, v)).setAlbumListener(
				new PickVideoClickListener(this, v)).setDeleteListener(new DeleteVideoClickListener(this)).setCancelListener(
						new CancelDialogClickListener(this));
		FullscreenDialog dialog = builder.build();
		// The built dialog is stored in the theme, then shown through the activity's managed
		// dialog id 100.
		controller.theme.setDialog(dialog);
		((Activity) v.getContext()).showDialog(100);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}

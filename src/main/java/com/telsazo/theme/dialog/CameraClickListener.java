/*
 * Forwards a camera-button click to the builder's camera listener with the dialog and BUTTON1. It
 * reads the field at click time, so it sees a listener replaced after build.
 */
package com.telsazo.theme.dialog;

import android.content.DialogInterface;
import android.view.View;

class CameraClickListener implements View.OnClickListener {
	
	final MovieInsertDialogBuilder builder;
	private final FullscreenDialog dialog;
	
	CameraClickListener(MovieInsertDialogBuilder builder, FullscreenDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		builder.cameraListener.onClick(dialog, DialogInterface.BUTTON1);
	}

}

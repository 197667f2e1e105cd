/*
 * Forwards an album-button click to the builder's album listener with the dialog and BUTTON2. It
 * reads the field at click time, so it sees a listener replaced after build.
 */
package com.telsazo.theme.dialog;

import android.content.DialogInterface;
import android.view.View;

class AlbumClickListener implements View.OnClickListener {

	final MovieInsertDialogBuilder builder;
	private final FullscreenDialog dialog;
	
	AlbumClickListener(MovieInsertDialogBuilder builder, FullscreenDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		builder.albumListener.onClick(dialog, DialogInterface.BUTTON2);
	}

}

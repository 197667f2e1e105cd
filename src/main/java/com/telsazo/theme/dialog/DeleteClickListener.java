/*
 * Forwards a delete-button click to the builder's delete listener with the dialog and BUTTON3. It
 * reads the field at click time, so it sees a listener replaced after build.
 */
package com.telsazo.theme.dialog;

import android.content.DialogInterface;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {

	final MovieInsertDialogBuilder builder;
	private final FullscreenDialog dialog;
	
	DeleteClickListener(MovieInsertDialogBuilder builder, FullscreenDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		builder.deleteListener.onClick(dialog, DialogInterface.BUTTON3);
	}

}

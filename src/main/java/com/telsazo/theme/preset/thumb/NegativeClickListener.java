/*
 * Cancel handler for the strip's page-select dialog: hides the keyboard and closes the dialog
 * without moving the viewer, leaving the dialog cached on the strip.
 */
package com.telsazo.theme.preset.thumb;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
	
	final StripClickListener owner;
	
	NegativeClickListener(StripClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		owner.owner.dialog.hideKeyboard();
		dialog.dismiss();
	}
}

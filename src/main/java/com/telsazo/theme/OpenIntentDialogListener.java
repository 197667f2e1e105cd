/*
 * Dialog button handler that starts the owner's callIntent from the owner's context and then
 * dismisses the dialog. callIntent has to be set first.
 */
package com.telsazo.theme;

import android.content.DialogInterface;

class OpenIntentDialogListener implements android.content.DialogInterface.OnClickListener {
	ToolBarBase owner;
	OpenIntentDialogListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		owner.getContext().startActivity(owner.callIntent); //launch
		dialogInterface.dismiss();
	}		
}

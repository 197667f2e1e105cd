/*
 * Dialog button handler that only dismisses the dialog, whichever button index i was pressed.
 */
package com.telsazo.theme;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	ToolBarBase owner;
	DismissDialogListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialogInterface,int i) {
		dialogInterface.dismiss();
	}

}

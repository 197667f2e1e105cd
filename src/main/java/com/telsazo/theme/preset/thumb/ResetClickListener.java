/*
 * Dialog button handler that hides the keyboard of the dialog held by its owner's owner, then
 * dismisses the dialog that was clicked.
 */
package com.telsazo.theme.preset.thumb;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {
	final ThumbItemClickListener3 owner;
	
	ResetClickListener(ThumbItemClickListener3 owner) {
		this.owner = owner;		
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	owner.owner.dialog.hideKeyboard();
        dialog.dismiss();
    }			
}

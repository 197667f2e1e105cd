/*
 * Dialog button handler that hides the keyboard of the grid's page-select dialog, reached through
 * its owner's owner, and then dismisses the dialog that was clicked.
 */
package com.telsazo.theme.preset.thumb;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ThumbItemClickListener owner;
	
	CancelClickListener(ThumbItemClickListener owner) {
		this.owner = owner;		
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	owner.owner.dialog.hideKeyboard();
        dialog.dismiss();
    }			
}

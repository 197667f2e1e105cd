package com.telsazo.theme.preset.thumb;

import android.content.DialogInterface;

/**
 * OK button: dismisses the dialog, hides the keyboard, passes the chosen page to goToPage
 * and hides the overlay.
 */
class SaveClickListener implements DialogInterface.OnClickListener {
	final ThumbItemClickListener owner;
	
	SaveClickListener(ThumbItemClickListener owner) {
		this.owner = owner;		
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	owner.owner.dialog.hideKeyboard();
    	owner.owner.viewerHost.goToPage(owner.owner.dialog.getCurrentPage());
    	owner.owner.viewerHost.hideOverlay();
    }			
}

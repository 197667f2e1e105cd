/*
 * OK handler for the page-select dialog opened from the thumbnail strip: closes it and the
 * keyboard, sends the viewer to the dialog's current page and hides the overlay.
 */
package com.telsazo.theme.preset.thumb;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
	
	final StripClickListener owner;
	
	PositiveClickListener(StripClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		owner.owner.dialog.hideKeyboard();
		owner.owner.viewerHost.goToPage(owner.owner.dialog.getCurrentPage());
		owner.owner.viewerHost.hideOverlay();
	}
}

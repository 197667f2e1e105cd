/*
 * OK handler for the page-select dialog opened from the thumbnail list: closes the dialog and
 * keyboard, moves the viewer to the dialog's chosen page, then hides the overlay.
 */
package com.telsazo.theme.preset.thumb;

import android.content.DialogInterface;

class ItemPositiveClickListener implements DialogInterface.OnClickListener {

	final ThumbItemClickListener3 owner;

	ItemPositiveClickListener(ThumbItemClickListener3 owner) {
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

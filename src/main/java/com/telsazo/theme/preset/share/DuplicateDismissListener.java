/*
 * OK-button handler for the dialog that ScrapClickListener shows when a scrap already exists; it
 * only dismisses the dialog.
 */
package com.telsazo.theme.preset.share;

import android.content.DialogInterface;

class DuplicateDismissListener implements DialogInterface.OnClickListener
{
	final ScrapClickListener owner;

	DuplicateDismissListener(ScrapClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

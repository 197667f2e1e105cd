/*
 * Dismisses the dialog it is attached to whenever any of its buttons is clicked, whichever button
 * was pressed.
 */
package com.telsazo.theme;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final ScrapClickListener scrapListener;
	
	DialogDismissListener(ScrapClickListener scrapClickListener) {
		scrapListener = scrapClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

/*
 * Closes the dialog it is set on when its button is pressed, whichever button index the click
 * reports.
 */
package com.belrovio.kwave.book.manager;

import android.content.Context;
import android.content.DialogInterface;

/**
 * OK button of AppUtils.showMessage: closes the message.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	final Context context;

	ConfirmClickListener(Context c) {
		context = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

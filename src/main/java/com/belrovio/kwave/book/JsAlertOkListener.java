/*
 * Confirms the pending JavaScript alert when the OK button is pressed, releasing the page script
 * that called alert(); cancellation is handled by JsAlertCancelListener.
 */
package com.belrovio.kwave.book;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener 
implements DialogInterface.OnClickListener {
	final WebDialogChromeClient chromeClient;
	private final JsResult      result;

	JsAlertOkListener(final WebDialogChromeClient client, final JsResult res) {
		chromeClient = client;
		result = res;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		result.confirm();
	}
}

/*
 * Treats cancelling the confirm dialog by back or an outside touch like pressing Cancel, so the
 * page's confirm() returns false instead of waiting.
 */
package com.belrovio.kwave.book;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmDismissListener 
implements DialogInterface.OnCancelListener {
	final WebDialogChromeClient chromeClient;
	private final JsResult      result;

	JsConfirmDismissListener(final WebDialogChromeClient client, final JsResult res) {
		chromeClient = client;
		result = res;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		result.cancel();
	}
}

/*
 * Confirms the pending JavaScript confirm when OK is pressed, so the page's confirm() call returns
 * true; both cancel paths use the sibling listeners.
 */
package com.belrovio.kwave.book;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener 
implements DialogInterface.OnClickListener {
	final WebDialogChromeClient chromeClient;
	private final JsResult      result;

	JsConfirmOkListener(final WebDialogChromeClient client, final JsResult res) {
		chromeClient = client;
		result = res;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		result.confirm();
	}
}

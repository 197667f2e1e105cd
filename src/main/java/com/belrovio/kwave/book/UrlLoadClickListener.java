/*
 * Loads the text typed into the given field into the activity's WebView when the dialog button is
 * clicked; the text goes to loadUrl exactly as entered.
 */
package com.belrovio.kwave.book;

import android.content.DialogInterface;
import android.widget.EditText;

class UrlLoadClickListener implements DialogInterface.OnClickListener {
	private final EditText urlField;
	final   MainActivity   activity;

	UrlLoadClickListener(final MainActivity a, final EditText text) {
		activity = a;
		urlField = text;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		String s = urlField.getText().toString();
		activity.webView.loadUrl(s);
	}
}

/*
 * Applies messages from BookDownloader's background thread to its progress dialog. A what of 100
 * sets the text, and any other value parses obj as a progress number; nothing happens when the
 * task shows no dialog.
 */
package com.belrovio.kwave.book.manager;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    ProgressHandler(BookDownloader v) {
    	owner = v;
    }
    final BookDownloader owner;

    @Override
    public void handleMessage(Message msg) {
		if (!owner.showDialog) {
			return;
		}
		if (msg.what == 100)
			owner.progressDialog.setMessage((String) msg.obj);
		else
			owner.progressDialog.setProgress(Integer.parseInt((String) msg.obj));
    }
}

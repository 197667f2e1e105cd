/*
 * Forwards a cancel of BookDownloader's progress dialog to the task as cancel(true), which also
 * interrupts its thread.
 */
package com.belrovio.kwave.book.manager;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener { 
	CancelListener(BookDownloader v) {
		owner = v;
	}
	final BookDownloader owner;
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.cancel(true);
		
	}
	
}

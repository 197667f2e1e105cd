/*
 * Replaces WebView's default JavaScript alert and confirm dialogs with native dialogs titled from
 * the app's resources, and mirrors page load progress into the activity's progress bar. Each
 * dialog hands its JsResult to small listener classes that confirm or cancel it, and returning
 * true tells WebView the dialog is handled here.
 */
package com.belrovio.kwave.book;

import android.app.AlertDialog;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebDialogChromeClient extends WebChromeClient {
	final MainActivity activity;

	WebDialogChromeClient(final MainActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		return super.onCreateWindow(view, isDialog, isUserGesture,
				resultMsg);
	}

	@Override
	public boolean onJsAlert(final WebView view, final String url,
			final String message, final JsResult res) {
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext()); 
		builder.setTitle(activity.getResources().getString(R.string.msg_message));
		builder.setMessage(message);
		// An alert has only one outcome, so both OK and cancellation confirm the result.
		builder.setPositiveButton(android.R.string.ok,new JsAlertOkListener(this,res));
		builder.setCancelable(true);
		builder.setOnCancelListener(new JsAlertCancelListener(this,res));
		builder.create().show();
		return true;
	}

	@Override
	public boolean onJsConfirm(final WebView view,	final String url, 	final String message, final JsResult res) {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext()); 
		builder.setTitle(activity.getResources().getString(R.string.msg_message));
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok,	new JsConfirmOkListener(this,res));
		// The negative button and cancellation both cancel the result, so confirm() returns false
		// unless OK is pressed.
		builder.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this,res));
		builder.setCancelable(true);
		builder.setOnCancelListener(new JsConfirmDismissListener(this,res));
		builder.create().show();
		return true;
	}

	@Override
	public void onProgressChanged(final WebView view,final int progress) {
		// The value comes straight from WebView, which reports load progress from 0 to 100.
		activity.progressBar.setProgress(progress);
	}
}

/*
 * Loads the viewer configuration off the UI thread and hands over to the UI. onPreExecute shows
 * progress dialog 301 when showUpdateOnResume is set. runLoad prepares configuration and
 * directories, then posts message 10 to ViewerHandler if ViewerErrorState holds no error.
 * onPostExecute shows any error dialog. If one appears, it dismisses dialog 301; otherwise it
 * starts exitTimer.
 */
package com.telsazo.spsviewer;

import android.os.AsyncTask;
import android.os.Message;

import com.common.progress.CircleProgressDialog;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.messages.LocaleMessages;
import com.telsazo.viewer.cache.ConfigXml;

public class ViewerLoadTask extends AsyncTask {
	final ViewerActivity activity;

	protected ViewerLoadTask(final ViewerActivity viewerActivity) {
		super();
		activity = viewerActivity;
	}

	protected Boolean runLoad(final Object... indexes) {
		activity.hasResumed = true;
		ConfigFileChecker.checkConfigFile();
		ViewerPaths.initDirectories(activity);
		activity.pageIndicator = new ConfigXml(1);
		// A negative pendingPage is replaced by the page stored in the ConfigXml.
		if (activity.pendingPage < 0) {
			activity.pendingPage = (int) activity.pageIndicator.getPage();
		}
		activity.viewer.showNavigator();
		Boolean error = false;
		if (ViewerErrorState.hasError()) {
			error = true;
		} else {
			final Message msg = new Message();
			msg.what = 10;
			activity.uiHandler.sendMessage(msg);
		}
		// handleResult decides from ViewerErrorState.showErrorDialog rather than from this value.
		return error;
	}

	protected void handleResult(final Boolean result) {
		final boolean res = ViewerErrorState.showErrorDialog(activity);
		if (res) {
			if (ViewerActivity.showUpdateOnResume) {
				activity.dismissDialog(301);
			}
		} else if (activity.exitTimer != null) {
			activity.exitTimer.start();
		}
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return runLoad(params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		handleResult((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		if (ViewerActivity.showUpdateOnResume) {
			((CircleProgressDialog) activity.customDialog)
					.setMessage(LocaleMessages
							.getLocalizedMessage(303));
			activity.showDialog(301);
		}
	}
}

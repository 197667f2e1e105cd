/*
 * Runs activity work on this handler's thread in response to message codes. Code 10, sent by
 * ViewerLoadTask when loading had no error, sets up the viewer. Code 11, sent by PageDownloadTask,
 * preloads a page. Code 12 cancels loading, resets the error state and reloads pages. Code 1
 * clears the finishing flag. Other codes are ignored.
 */
package com.telsazo.spsviewer;

import android.os.Handler;
import android.os.Message;

import com.common.progress.CircleProgressDialog;
import com.common.util.log.DebugChecker;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.messages.LocaleMessages;

class ViewerHandler extends Handler {
	final ViewerActivity activity;

	ViewerHandler(final ViewerActivity viewerActivity) {
		super();
		activity = viewerActivity;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 10:
			if (ViewerActivity.showUpdateOnResume && activity.customDialog != null
					&& activity.customDialog instanceof CircleProgressDialog) {
				((CircleProgressDialog) activity.customDialog)
						.setMessage(LocaleMessages
								.getLocalizedMessage(304));
			}
			// setup runs before setStartPage, so the start page is applied to a prepared viewer;
			// ViewerLoadTask fills pendingPage when it was negative.
			activity.viewer.setup();
			activity.viewer.setStartPage(activity.pendingPage);
			// The viewer is shown here only when relayout was requested, and dialog 301 is closed
			// only if it is still showing.
			if (activity.needsRelayout) {
				activity.showViewer();
				if (activity.customDialog != null
						&& activity.customDialog.isShowing()) {
					activity.dismissDialog(301);
				}
			}
			DebugChecker.check(1);
			break;
		case 11:
			// msg.obj holds a page id; nothing is preloaded when the viewer or its page viewer is
			// null.
			final String value = (String) msg.obj;
			if (activity.viewer != null && activity.viewer.getPageViewer() != null) {
				activity.viewer.getPageViewer().preloadPage(value);
			}
			break;
		case 12:
			activity.cancelLoading();
			ViewerErrorState.reset();		
			activity.viewer.reloadPages();
			break;
		case 1:
			activity.finishing = false;
			break;
		}
	}
}

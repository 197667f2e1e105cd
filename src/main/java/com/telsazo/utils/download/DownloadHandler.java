package com.telsazo.utils.download;

import android.os.Handler;
import android.os.Message;

/**
 * Passes download progress to the manager's listener on this handler's thread.
 */
class DownloadHandler extends Handler {
	final MSPSBackGroundDownloadManager manager;

	DownloadHandler(MSPSBackGroundDownloadManager paramMSPSBackGroundDownloadManager) {
		this.manager = paramMSPSBackGroundDownloadManager;
	}

	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		default:
			return;
		// Code 10 is the page-ready event sent through postEvent. Other codes are ignored, and with
		// no listener set the event is dropped.
		case 10:
			PageDownloadRequest localPageDownloadRequest = (PageDownloadRequest) paramMessage.obj;
			if (manager.listener != null)
				manager.listener.onPageReady(localPageDownloadRequest.session, localPageDownloadRequest.page, localPageDownloadRequest.size);
		}
	}

}

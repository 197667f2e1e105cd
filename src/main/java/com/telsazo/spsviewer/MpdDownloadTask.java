/*
 * Queues a book with the activity's download manager and hands that manager to the viewer;
 * startDownload posts it 100 ms later when no manager is bound yet.
 */
package com.telsazo.spsviewer;

import com.telsazo.utils.download.MslsManager;

class MpdDownloadTask implements Runnable {
	final ViewerActivityMPD activity;
	private final MslsManager book;

	MpdDownloadTask(ViewerActivityMPD activity, MslsManager book) {
		this.activity = activity;
		this.book = book;
	}

	@Override
	public void run() {
		activity.downloadManager.enqueueRequest(book);
		activity.viewer.setDownloadService(activity.downloadManager);
	}
}

/*
 * Throttles percent reports into a ViewerLoadTask2 the same way as the book listener, posting only
 * when the percent grows by three or more.
 */
package com.telsazo.spsviewer;

import com.telsazo.utils.download.ProgressListener;

class DownloadProgressListener implements ProgressListener {
	final ViewerLoadTask2 task;
	int lastPercent;

	DownloadProgressListener(ViewerLoadTask2 task) {
		this.task = task;
		this.lastPercent = 0;
	}

	@Override
	public boolean onProgress(String id, long done, long total) {
		int percent = (int) ((float) done / (float) total * 100.0F);
		// With lastPercent 40, a callback at 43 adds 3 and posts, one at 42 changes nothing, and
		// 100 after 98 posts the id with 100.
		int diff = percent - lastPercent;
		if (diff > 2) {
			task.progress += diff;
			task.postProgress();
			lastPercent = percent;
		} else if (percent == 100) {
			task.postProgress(id, percent);
		}
		return true;
	}
}

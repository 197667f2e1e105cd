/*
 * Throttles download progress for a PageDownloadTask. While the task is not finished, it forwards
 * a report only on a rise of more than two percentage points or at 100. It returns false once the
 * task is finished.
 */
package com.telsazo.spsviewer;

import com.telsazo.utils.download.ProgressListener;

class DownloadProgressListener2 implements ProgressListener {
	final PageDownloadTask task;

	DownloadProgressListener2(final PageDownloadTask pageDownloadTask) {
		task = pageDownloadTask;
	}

	@Override
	public boolean onProgress(final String name, final long read, final long total) {
		if (!task.finished) {
			final int percent = (int) ((float) read / (float) total * 100);
			// With lastPercent at 10, a value of 12 is dropped and 13 is posted and stored. A
			// value of 100 is always posted but does not update lastPercent.
			if (percent - task.lastPercent > 2) {
				task.postProgress(name, read, total);
				task.lastPercent = percent;
			} else if (percent == 100) {
				task.postProgress(name, read, total);
			}
			return true;
		}
		return false;
	}
}

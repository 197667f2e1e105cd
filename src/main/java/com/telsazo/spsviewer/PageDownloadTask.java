/*
 * Downloads and opens the remaining pages of the activity's book sequence on a background thread.
 * Files missing on disk are fetched through ProgressiveDownloader and opened with MspsFileManager.
 * Each opened page id goes to the activity's uiHandler as message 11. Progress flows from
 * DownloadProgressListener2 through postProgress and back on the UI thread to the page viewer's
 * updateProgress. onPostExecute sets finished, which also stops the listener from forwarding
 * progress.
 */
package com.telsazo.spsviewer;

import android.os.AsyncTask;
import android.os.Message;

import com.common.util.log.DebugLog;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.download.ProgressListener;
import com.telsazo.utils.download.ProgressiveDownloader;

import java.io.File;

public class PageDownloadTask extends AsyncTask {
	final ViewerActivity activity;
	/**
	 * Checked after each download, where it clears the file manager and ends the loop, and read by
	 * the progress listener.
	 */
	public boolean finished;
	/**
	 * Last percentage reported; it is reset to 0 after each file so the next file's progress is
	 * measured from zero.
	 */
	int lastPercent;
	private ProgressListener progressListener;

	protected PageDownloadTask(final ViewerActivity viewerActivity) {
		super();
		lastPercent = 0;
		finished = false;
		progressListener = new DownloadProgressListener2(this);
		activity = viewerActivity;
	}

	protected Boolean downloadPages(final Object... params) {
		try {
			final MspsFileManager fileManager = MspsFileManager.getInstance();
			// Resumes at index activity.initialPageCount.
			for (int i = activity.initialPageCount; i < activity.mspsBook.sequence.size(); i++) {
				final DownloadFile file = (DownloadFile) activity.mspsBook.sequence.get(i);
				final File f = new File(file.path);
				boolean result = false;
				// Only files absent on disk are downloaded. An existing file goes straight to
				// openSpsFile, whatever its loaded flag.
				if (!f.exists()) {
					// files already marked as downloaded are skipped
					if (file.loaded) {
						continue;
					}
					result = ProgressiveDownloader.getInstance().download(
							activity, file, progressListener);
					lastPercent = 0;
					// A failed download stops the whole run at this file.
					if (!result) {
						return result;
					}
					if (finished) {
						MspsFileManager.getInstance().clear();
						return false;
					}
				}
				// Stores whether opening succeeded. Only a successful open tells the UI that the
				// page can be preloaded.
				file.loaded = fileManager.openSpsFile(activity,
						(AutoRotateBook) BookBase.getInstance(), file.path,
						file, false);
				if (file.loaded) {
					// Message 11 makes ViewerHandler preload the page with this id on the UI
					// thread.
					final Message msg = new Message();
					msg.what = 11;
					msg.obj = file.pageId;
					activity.uiHandler.sendMessage(msg);
				}
			}
		} catch (Exception ex) {
			DebugLog.logException("ViewerActivity", ex);
		}
		// Reached after a complete loop or an exception, so onDownloadFinished receives false on
		// every path.
		return false;
	}

	// lets the progress listener report through this task
	void postProgress(final Object... values) {
		publishProgress(values);
	}

	protected void onDownloadFinished(final Boolean result) {
		finished = true;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return downloadPages(params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		onDownloadFinished((Boolean) result);
	}

	@Override
	protected void onProgressUpdate(final Object... values) {
		// The values arrive as name, bytes read and total bytes, in the order the progress
		// listener posts them.
		activity.viewer.getPageViewer().updateProgress((String) values[0],
				(long) values[1], (long) values[2]);
	}
}

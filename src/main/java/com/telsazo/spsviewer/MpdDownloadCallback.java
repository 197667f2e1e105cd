/*
 * Forwards download-service events to a ViewerActivityMPD and acts only on the book whose height
 * equals ViewerPaths.pageToDownload, apart from status handling, which every completion and error
 * reaches. The activity's two downloadFlags gate the work: while either is set, progress is not
 * shown in the page viewer and ready pages are not opened.
 */
package com.telsazo.spsviewer;

import android.os.Message;

import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.download.DownloadCallback;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MslsManager;
import com.telsazo.utils.download.MspsFileManager;

import java.io.File;

class MpdDownloadCallback implements DownloadCallback {
	final ViewerActivityMPD activity;

	MpdDownloadCallback(ViewerActivityMPD activity) {
		this.activity = activity;
	}

	@Override
	public int getCurrentPageIndex(int[] indices) {
		if (indices != null) {
			// Reports the target page through the caller's array; the return value stays 0.
			indices[0] = ViewerPaths.pageToDownload;
		}
		return 0;
	}

	@Override
	public boolean onCancel(MslsManager book) {
		// When flag 0 is clear, the activity's own book is queued again and handed to the viewer;
		// flag 1 is cleared either way.
		if (!activity.downloadFlags[0]) {
			activity.downloadFlags[1] = false;
			activity.downloadManager.enqueueRequest(activity.mspsBook);
			activity.viewer.setDownloadService(activity.downloadManager);
		} else {
			activity.downloadFlags[1] = false;
		}
		return true;
	}

	@Override
	public boolean onStart(MslsManager book, int serial) {
		return activity.allowRetry(book, serial);
	}

	@Override
	public boolean onProgress(MslsManager book, String id, long sess,
			long sessTotal, long file, long fileTotal) {
		if (book.height == ViewerPaths.pageToDownload) {
			if ((!activity.downloadFlags[0]) && (!activity.downloadFlags[1])
					&& activity.viewer != null
					&& activity.viewer.getPageViewer() != null) {
				activity.viewer.getPageViewer().updateProgress(id, sess, sessTotal);
			}
			activity.onDownloadProgress(book.height, file, fileTotal);
		}
		return false;
	}

	@Override
	public boolean onComplete(MslsManager book, int error) {
		boolean logout = activity.handleStatus(book, error);
		if (book.height == ViewerPaths.pageToDownload
				&& (error == 0 || error == -100)) {
			logout = true;
			activity.isCancelled(book);
		}
		return logout;
	}

	@Override
	public boolean onError(MslsManager book, int error) {
		activity.handleStatus(book, error);
		// False only for error -3.
		return error != -3 && error != -3;
	}

	@Override
	public boolean onPageReady(MslsManager book, DownloadFile entity, long size) {
		if (!activity.downloadFlags[0] && !activity.downloadFlags[1]
				&& book.height == ViewerPaths.pageToDownload) {
			MspsFileManager mgr = MspsFileManager.getInstance();
			if (!activity.finishing) {
				entity.loaded = mgr.openSpsFile(activity,
						(AutoRotateBook) BookBase.getInstance(), entity.path, entity,
						false);
				File f = new File(entity.path);
				if (entity.loaded) {
					Message msg = new Message();
					// Tells the UI handler that the page opened, as message 11 carrying the page
					// id.
					msg.what = 11;
					msg.obj = entity.pageId;
					activity.uiHandler.sendMessage(msg);
				}
			}
		}
		return false;
	}
}

/*
 * Viewer variant that downloads pages through a bound background download service: onStart binds
 * it, the service connection stores the manager and listener, and startDownload queues books with
 * it. downloadFlags hold two pause states that the callback checks before showing progress or
 * opening pages.
 */
package com.telsazo.spsviewer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;

import com.telsazo.utils.download.DownloadCallback;
import com.telsazo.utils.download.MSPSBackGroundDownloadManager;
import com.telsazo.utils.download.MslsManager;

public class ViewerActivityMPD extends ViewerActivity {
	public MSPSBackGroundDownloadManager downloadManager;

	/**
	 * Both entries take the result of pausing the service's task on connect; startDownload clears
	 * index 0 and a cancel clears index 1.
	 */
	boolean[] downloadFlags = new boolean[2];
	DownloadCallback downloadListener = new MpdDownloadCallback(this);

	private ServiceConnection downloadConnection = new MpdServiceConnection(
			this);

	@Override
	protected void startDownload(MslsManager book) {
		// While index 1 is set, the book is not queued here; onCancel queues the activity's book
		// once index 0 is clear.
		if (downloadFlags[1] == false) {
			downloadFlags[0] = false;
			if (downloadManager == null) {
				new Handler().postDelayed(new MpdDownloadTask(this, book), 100);
			} else {
				downloadManager.enqueueRequest(book);
				viewer.setDownloadService(downloadManager);
			}
		} else {
			downloadFlags[0] = false;
		}
	}

	/**
	 * Hooks called by the download callback; these defaults allow every start and report nothing.
	 */
	protected boolean allowRetry(MslsManager book, int serial) {
		return true;
	}

	protected boolean handleStatus(MslsManager book, int status) {
		return false;
	}

	protected boolean isCancelled(MslsManager book) {
		return false;
	}

	protected void onDownloadProgress(int serial, long bytesDone, long bytesTotal) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After a finishing back press, the listener is detached and the service moves on to its
		// next task.
		if (finishing && this.downloadManager != null) {
			this.downloadManager.setListener(null);
			this.downloadManager.startNextTask();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Binds only while no manager is held. It unbinds in onStop when finishing, otherwise in onDestroy.
		if (downloadManager == null) {
			Intent intent = new Intent(ViewerActivityMPD.this,
					MSPSBackGroundDownloadManager.class);
			bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (finishing && downloadManager != null) {
			unbindService(downloadConnection);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (!finishing && downloadManager != null) {
			unbindService(downloadConnection);
		}
		super.onDestroy();
	}
}

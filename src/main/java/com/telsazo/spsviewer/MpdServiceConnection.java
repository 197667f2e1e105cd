/*
 * Takes the download manager from the bound service's binder, pauses its current task, copies
 * whether that pause happened into both of the activity's download flags, and installs the
 * activity's download listener; disconnection is ignored.
 */
package com.telsazo.spsviewer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telsazo.utils.download.ManagerBinder;

class MpdServiceConnection implements ServiceConnection {
	final ViewerActivityMPD activity;

	MpdServiceConnection(ViewerActivityMPD activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ManagerBinder binder = (ManagerBinder) service;
		activity.downloadManager = binder.getManager();
		boolean paused = activity.downloadManager.pauseCurrentTask();
		activity.downloadFlags[0] = activity.downloadFlags[1] = paused;
		activity.downloadManager.setListener(activity.downloadListener);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}

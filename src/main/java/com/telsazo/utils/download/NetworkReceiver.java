package com.telsazo.utils.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Wi-Fi state changes registered by the manager: once a network is back, NetworkCheckRunner
 * re-runs a head task that failed with -11.
 */
class NetworkReceiver extends BroadcastReceiver {
	final MSPSBackGroundDownloadManager manager;

	NetworkReceiver(MSPSBackGroundDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (this.manager.taskList.size() > 0) {
			DownloadTask head = (DownloadTask) this.manager.taskList.getFirst();
			if (head.errorCode == -11 && !head.isRunning) {
				this.manager.scheduleStart(1000);
			}
		}
	}
}

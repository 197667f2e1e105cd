/*
 * Checks connectivity to resume a stalled download. When the active network is connected and the
 * head task carries -11 and is not running, that task becomes current and is executed.
 * DownloadTask.onFinish sets that -11 on a requeued task. Otherwise retryHandler is cleared and
 * pauseAndResume(1000) is called.
 */
package com.telsazo.utils.download;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkCheckRunner implements Runnable {
    final MSPSBackGroundDownloadManager manager;

    NetworkCheckRunner(MSPSBackGroundDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.manager.getBaseContext().getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED && this.manager.taskList != null && this.manager.taskList.size() > 0) {
            DownloadTask firstTask = (DownloadTask) this.manager.taskList.getFirst();
            if (firstTask.errorCode == -11 && !firstTask.isRunning) {
                this.manager.currentTask = firstTask;
                this.manager.executeTask(this.manager.currentTask);
                return;
            }
        }

        this.manager.retryHandler = null;
        this.manager.pauseAndResume(1000);
    }
}

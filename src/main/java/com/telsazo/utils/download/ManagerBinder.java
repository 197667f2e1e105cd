/*
 * Binder that returns the download manager it was built with, so a bound client can call that
 * manager directly.
 */
package com.telsazo.utils.download;

import android.os.Binder;

public class ManagerBinder extends Binder {
    final MSPSBackGroundDownloadManager manager;

    public ManagerBinder(MSPSBackGroundDownloadManager manager) {
        this.manager = manager;
    }

    public MSPSBackGroundDownloadManager getManager() {
        return this.manager;
    }
}

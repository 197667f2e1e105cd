/*
 * Unbound service whose onStartCommand handles cancellation requests. An intent with a numeric
 * "downloadcancel" extra is parsed and passed to the DownloadManager singleton's cancelTask. The
 * download state fields are only declared here, and onCreate and onDestroy just call the
 * superclass.
 */
package com.belrovio.kwave.book.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Vector;

public class DownloadTaskManagerService extends Service {
    private Vector tasks = null;
    int port = 11000;
    boolean running = true;
    private Thread workerThread = null;
    boolean paused = false;
    String apkFileName = "magbook.apk";
    String savePath = "";
    String downloadUrl = "";
    boolean cancelled = false;
    boolean finished = false;
    boolean failed = false;
    boolean connected = false;
    boolean writing = false;
    HttpURLConnection connection = null;
    HttpURLConnection redirectConnection = null;
    InputStream input = null;
    InputStream redirectInput = null;
    FileOutputStream output = null;
    FileOutputStream tempOutput = null;
    RandomAccessFile randomFile = null;
    RandomAccessFile resumeFile = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so the extra is read only
        // when there is an intent.
        String cancelTaskId = intent != null ? intent.getStringExtra("downloadcancel") : null;
        if(cancelTaskId != null && cancelTaskId.trim().length() > 0){

            try
            {
                // A non-numeric value such as "abc" throws NumberFormatException, which is caught
                // and printed, so the request is ignored.
                int progressId = Integer.parseInt(cancelTaskId);
                DownloadManager.getInstance().cancelTask(progressId);

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
        // Returns the default start mode chosen by Service.
        return super.onStartCommand(intent, flags, startId);
    }

}

/*
 * Lazily created singleton holding download state: a task list, status flags, stream and file
 * handles, a handler for UI messages and a notification manager. cancelTask marks a queued task
 * inactive by id and, for any task after the first, also drops it from the list and clears its
 * notification.
 */
package com.belrovio.kwave.book.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Vector;

public class DownloadManager {
    /**
     * Static, so every use of the manager shares it; DownloadHandler reads it for toasts and
     * activity callbacks.
     */
    static Context context;

    private static DownloadManager instance = null;

    /**
     * A Vector, so each add, get and remove call is synchronized, but the scan in cancelTask is
     * not one atomic step.
     */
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
    FileOutputStream apkOutput = null;
    RandomAccessFile randomFile = null;
    RandomAccessFile resumeFile = null;

    Handler handler = new DownloadHandler(this);
    private DownloadListener listener = new DownloadCallback(this);
    private NotificationManager notificationManager;

    private DownloadManager() {
        tasks = new Vector();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static DownloadManager getInstance() {
        if(instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Returns true when a task with the id is found. A match at index 0 is only flagged inactive
     * and keeps its notification; a later match is also removed and its notification cancelled.
     * Example: for ids [5, 7], cancelTask(7) removes index 1 and cancels notification 7, while
     * cancelTask(5) only sets active to false. An unknown id, an empty list or an exception gives
     * false.
     */
    public boolean cancelTask(int id) {
        try {
            DownloadTask task = null;
            if(tasks != null && tasks.size() > 0) {
                for(int i=0; i<tasks.size(); i++) {
                    task = (DownloadTask)tasks.get(i);
                    if(task.id == id) {
                        task.active = false;
                        if(i != 0) {
                            tasks.remove(i);
                            if(notificationManager != null) {
                                notificationManager.cancel(id);
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * Downloads the files of one session in order on an AsyncTask and reports to the manager's
 * listener and by broadcast. onPreExecute counts files already on disk and marks the task -100
 * when none remain. runDownload builds the session from the request when needed, fetches each
 * incomplete file through ProgressiveDownloader with a DownloadProgressListener, posts event 10
 * per file and rewrites the config. onFinish turns errorCode into a retry, a requeue, a cancel or
 * a completion. selectPage can redirect the loop to one file while it runs; targetPageId and
 * pageIndex are checked under the task's own lock.
 */
package com.telsazo.utils.download;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.common.util.FileUtils;
import com.common.util.KeyboardUtil;
import com.common.util.log.DebugLog;
import com.telsazo.viewer.cache.ConfigData;
import com.telsazo.viewer.cache.ConfigXml;

import java.io.File;
import java.util.ArrayList;

public class DownloadTask extends AsyncTask {
    final MSPSBackGroundDownloadManager manager;
    /**
     * Set true when runDownload starts and false by onFinish; NetworkCheckRunner only restarts a
     * head task that is not running.
     */
    public boolean isRunning = false;
    /**
     * Outcome code: runDownload sets -1000 on config failure, -3 for lack of space, -1 when
     * cancelled and -10 or -11 for failed downloads; onPreExecute sets -100 when nothing is left.
     */
    int errorCode = 0;
    private int previousError = 0;
    /**
     * Session byte progress: reset to manager.calculateTotalSize(session) before each file, then
     * raised by the listener as bytes arrive.
     */
    long totalBytes = 0L;
    /**
     * Read by the listener, which then returns false, and by runDownload after each download;
     * onFinish maps it to -1.
     */
    boolean cancelled = false;
    private String pageFilter = null;
    private int retryAttempts = 0;
    /**
     * -1 means files are taken in order; zero or more makes the next iteration fetch that file
     * instead.
     */
    private int pageIndex = -1;
    /**
     * Page picked by selectPage; while set, the listener rejects progress for other file names.
     */
    String targetPageId = null;
    private int completedFiles = 0;
    /**
     * Per-file progress state kept by the listener; resetProgress zeroes both before each
     * download.
     */
    int lastPercent = 0;
    long lastBytes = 0L;
    private ProgressListener progressListener = new DownloadProgressListener(this);
    /**
     * totalBytes at the moment the last progress broadcast went out.
     */
    private long lastNotifyBytes = 0L;
    public DownloadCacheInfo request;
    MslsManager session;

    /**
     * The session stays null here, so onPreExecute skips its completion count and runDownload
     * builds the session from the request.
     */
    public DownloadTask(MSPSBackGroundDownloadManager manager, DownloadCacheInfo request) {
        this.manager = manager;
        this.request = request;
    }

    /**
     * Used for retries and requeues: the request is derived from the existing session, whose
     * sequence onPreExecute can count.
     */
    public DownloadTask(MSPSBackGroundDownloadManager manager, MslsManager session) {
        this.manager = manager;
        this.session = session;
        this.request = new DownloadCacheInfo(session);
    }

    final String getTargetPageId() {
        return this.targetPageId;
    }

    /**
     * Counts files from the start of the sequence that are done. An unmarked file whose on-disk
     * length equals entry.size also counts, is marked completed, and event 10 is posted for it.
     * Counting stops at the first missing or short file. Example: done, matching, missing, done
     * gives 2.
     */
    private int countCompletedFiles() {
        int completed = 0;

        for (int i = 0; i < this.session.sequence.size(); ++i) {
            DownloadFile entry = (DownloadFile) this.session.sequence.get(i);
            File file = new File(entry.path);
            if (entry.completed) {
                ++completed;
            } else {
                if (!file.exists() || entry.size != file.length()) {
                    break;
                }

                entry.completed = true;
                PageDownloadRequest pageRequest = new PageDownloadRequest(this.manager);
                pageRequest.setPageInfo(entry, entry.size, this.session);
                this.manager.postEvent(10, pageRequest);
                ++completed;
            }
        }

        return completed;
    }

    /**
     * Without this, a new file's first callback would take its delta against the previous file's
     * final count, for example 10 minus 5000, and lower totalBytes.
     */
    private void resetProgress() {
        this.lastPercent = 0;
        this.lastBytes = 0L;
    }

    // Lets the progress listener publish progress through this task.
    void reportProgress(Object... values) {
        this.publishProgress(values);
    }

    public int getRequestIndex() {
        return this.request.magazineId;
    }

    protected Boolean runDownload(Object... params) {
        this.isRunning = true;
        Boolean result;
        // -100 from onPreExecute means every file was already complete, so the task succeeds
        // without downloading.
        if (this.errorCode == -100) {
            result = true;
            return result;
        } else {
            // A request-only task builds its session here; the category copied into pageLimit
            // later decides which broadcasts are sent. A failed syncConfig ends the task with
            // -1000.
            if (this.session == null) {
                this.session = new MslsManager();
                this.session.setParams(this.request.version, this.request.magazineId, this.request.coverUrl, this.request.title, this.request.pageCount);
                this.session.pageLimit = this.request.category;
                this.session.setSelectedPages(this.request.pageNumbers);
                if (!this.session.syncConfig(this.request.localPath, this.request.coverUrl)) {
                    this.errorCode = -1000;
                    result = false;
                    return result;
                }
            }

            try {
                ArrayList files = this.session.sequence;
                // count is fixed before the loop. A handled target decrements i so the displaced
                // position comes round again. Example: with index 5 picked before iteration 2,
                // file 5 is fetched, i drops to 1, and the ++ brings the loop back to file 2.
                int count = files.size();

                for (int i = 0; i < count; ++i) {
                    DownloadFile entry;
                    if (this.pageIndex >= 0) {
                        entry = (DownloadFile) files.get(this.pageIndex);
                    } else {
                        entry = (DownloadFile) files.get(i);
                    }

                    // Space is checked for every file, finished ones included, and a shortfall
                    // ends the task with -3.
                    if (!MSPSBackGroundDownloadManager.hasSpaceFor(entry.size)) {
                        this.errorCode = -3;
                        return false;
                    }

                    File file = new File(entry.path);
                    this.totalBytes = this.manager.calculateTotalSize(this.session);
                    // A file marked complete with the right length on disk is reported as fully
                    // done without downloading; if it is the target, the target is cleared and
                    // position i is revisited.
                    if (file.exists() && entry.completed && file.length() == entry.size) {
                        long size = entry.size;
                        this.publishProgress(entry.fileName, size, size);
                        synchronized (this) {
                            if (this.targetPageId != null && this.targetPageId.equals(entry.fileName)) {
                                --i;
                                this.pageIndex = -1;
                                this.targetPageId = null;
                            }
                        }
                    } else {
                        this.resetProgress();
                        Log.e("MSPSBackGroundDownloadManager", "DEV7001_TEST_Down idx = " + this.getRequestIndex() + " pageid = " + entry.fileName);
                        boolean downloaded = ProgressiveDownloader.getInstance().download(this.manager.getBaseContext(), entry, this.progressListener);
                        synchronized (this) {
                            // A page selected during this download redirects the loop: --i plus
                            // continue make the next iteration fetch the target through pageIndex,
                            // skipping the checks and event for this entry, and position i comes
                            // round again afterwards. When the target is this entry, it is cleared
                            // and processing goes on.
                            if (this.targetPageId != null) {
                                --i;
                                if (!this.targetPageId.equals(entry.fileName)) {
                                    continue;
                                }
                                this.pageIndex = -1;
                                this.targetPageId = null;
                            }
                        }

                        if (this.pageFilter != null) {
                            FileUtils.deleteDirectory(this.pageFilter);
                            this.errorCode = -2;
                            return false;
                        }

                        if (this.cancelled) {
                            this.errorCode = -1;
                            return false;
                        }

                        // The failure is coded by network type: -11 when getNetworkType is not 1,
                        // which NetworkCheckRunner waits on, and -10 otherwise, which onFinish
                        // retries.
                        if (!downloaded) {
                            if (KeyboardUtil.getNetworkType(this.manager.getBaseContext()) != 1) {
                                this.errorCode = -11;
                            } else {
                                this.errorCode = -10;
                            }

                            return false;
                        }

                        if (this.cancelled) {
                            this.errorCode = -1;
                            return false;
                        }

                        PageDownloadRequest pageRequest = new PageDownloadRequest(this.manager);
                        pageRequest.setPageInfo(entry, entry.size, this.session);
                        this.manager.postEvent(10, pageRequest);
                    }
                }

                // After all files, the config in the content file's directory is rewritten. A
                // missing config is written as page 0 and max 0, and max fills both position
                // arguments.
                String parent = (new File(this.session.contentInfo.path)).getParent();
                ConfigData configData = ConfigXml.readConfig(parent);
                if (configData == null) {
                    configData = new ConfigData();
                    configData.page = 0;
                    configData.max = 0;
                }

                ConfigXml.writeConfig(parent, configData.page, configData.max, configData.max);
            } catch (Exception e) {
                DebugLog.logException("MSPSBackGroundDownloadManager", e);
                if (KeyboardUtil.getNetworkType(this.manager.getBaseContext()) != 1) {
                    this.errorCode = -11;
                } else if (this.cancelled) {
                    this.errorCode = -1;
                } else {
                    this.errorCode = -10;
                }

                return false;
            }

            result = true;
            return result;
        }
    }


    /**
     * Called from onPostExecute on the main thread with runDownload's result; cancellation
     * overrides the code before any branch.
     */
    protected void onFinish(Boolean success) {
        if (this.cancelled) {
            this.errorCode = -1;
        }

        if (this.errorCode == -10) {
            // On -10 this task is removed and a new task for the same session goes to the head,
            // with scheduleStart(1000). The count rises unless the listener returns 0 from
            // getCurrentPageIndex, which keeps it at 0. Example: counts 0, 1 and 2 retry, and a
            // -10 at count 3 becomes -1000.
            if (this.retryAttempts < 3) {
                this.manager.removeTask(this);
                DownloadTask retryTask = new DownloadTask(this.manager, this.session);
                if (this.manager.listener == null || this.manager.listener.getCurrentPageIndex((int[]) null) != 0) {
                    retryTask.retryAttempts = this.retryAttempts + 1;
                } else {
                    retryTask.retryAttempts = 0;
                }

                retryTask.previousError = this.errorCode;
                this.manager.addTaskFirst(retryTask);
                this.manager.scheduleStart(1000);
                this.isRunning = false;
                return;
            }

            // With retries used up, the failure is handled below as -1000, with a requeue and
            // onError.
            this.errorCode = -1000;
        }

        this.manager.removeTask(this);
        if (success && this.errorCode == -100) {
            ;
        }

        this.isRunning = false;
        // Failure other than -2: -1 calls onCancel. Any other code requeues a new task at the head
        // for this session and calls onError. No next start is scheduled on this path.
        if (!success && this.errorCode != -2) {
            if (this.errorCode == -1) {
                if (this.manager.listener != null) {
                    this.manager.listener.onCancel(this.session);
                }
            } else {
                DownloadTask restoredTask = new DownloadTask(this.manager, this.session);
                restoredTask.previousError = this.errorCode;
                this.manager.addTaskFirst(restoredTask);
                // The -11 lets NetworkCheckRunner find this head task once the network is
                // connected; onPreExecute resets it to 0 when the task runs.
                if (this.errorCode == -11) {
                    restoredTask.errorCode = -11;
                }

                if (this.manager.listener != null) {
                    this.manager.listener.onError(this.session, this.errorCode);
                }
            }

            this.manager.currentTask = null;
        } else {
            // Success, including the -100 case, and -2 schedule the next task and report
            // onComplete with the code.
            this.manager.currentTask = null;
            this.manager.scheduleStart(1);
            if (this.manager.listener != null) {
                this.manager.listener.onComplete(this.session, this.errorCode);
            }
        }

        boolean skipFinish;
        // Only a successful task whose session pageLimit is 1 sends the finish broadcast; every
        // failure, and a success with any other pageLimit, sends the cancel broadcast, which also
        // carries session.totalBytes as the progress maximum.
        if (this.session.pageLimit == 1) {
            skipFinish = false;
        } else {
            skipFinish = true;
        }

        if (!success || skipFinish) {
            Intent intent = new Intent("action.msps.background.download.cancel");
            intent.putExtra("extra.msps.current.package.name", this.manager.getPackageName());
            intent.putExtra("extra.msps.background.error.type", this.errorCode);
            intent.putExtra("BRAND_IDX", this.session.width);
            intent.putExtra("MAG_IDX", this.session.height);
            intent.putExtra("ROOT_FOLDER", this.session.deviceId);
            intent.putExtra("EXTRA_MAG_MSLS_URL", this.session.mslsUrl);
            intent.putExtra("MAG_CONTENT_NAME", this.session.label);
            intent.putExtra("MAG_CONTENT_MONTH", this.session.mode);
            intent.putExtra("extra.msps.background.progress.max", this.session.totalBytes);
            this.manager.getBaseContext().sendBroadcast(intent);
        } else {
            Intent intent = new Intent("action.msps.background.download.finish");
            intent.putExtra("extra.msps.current.package.name", this.manager.getPackageName());
            intent.putExtra("extra.msps.background.error.type", this.errorCode);
            intent.putExtra("BRAND_IDX", this.session.width);
            intent.putExtra("MAG_IDX", this.session.height);
            intent.putExtra("ROOT_FOLDER", this.session.deviceId);
            intent.putExtra("EXTRA_MAG_MSLS_URL", this.session.mslsUrl);
            intent.putExtra("MAG_CONTENT_NAME", this.session.label);
            intent.putExtra("MAG_CONTENT_MONTH", this.session.mode);
            this.manager.getBaseContext().sendBroadcast(intent);
        }

    }

    /**
     * Sets targetPageId only when an entry matches. pageIndex takes the first matching position,
     * and the return value tells whether one was found.
     */
    public synchronized boolean selectPage(String pageId) {
        // Holds the task lock that the download loop also takes around its targetPageId checks, so
        // a selection is seen at those checks; null entries are skipped.
        int count = this.session.sequence.size();

        for (int i = 0; i < count; ++i) {
            DownloadFile entry = (DownloadFile) this.session.sequence.get(i);
            if (entry != null && entry.fileName.equals(pageId)) {
                this.targetPageId = pageId;
                this.pageIndex = i;
                return true;
            }
        }

        return false;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return this.runDownload(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onFinish((Boolean) result);
    }

    /**
     * Runs before runDownload. Clearing errorCode first drops a carried -11. An empty sequence
     * counts as done, since 0 of 0 gives -100. On -100 it returns before onStart and the start
     * broadcast, so the listener gets onComplete without onStart.
     */
    @Override
    protected void onPreExecute() {
        this.errorCode = 0;
        if (this.session != null) {
            this.completedFiles = this.countCompletedFiles();
            if (this.completedFiles == this.session.sequence.size()) {
                this.errorCode = -100;
                return;
            }
        }

        // 현재 download task에 대한 onStart 콜백 호출
        if (this.manager.listener != null) {
            this.manager.listener.onStart(this.session, this.request.magazineId);
        }

        // Only category 1 sends the start broadcast; runDownload copies category into pageLimit
        // for a session it builds, and onFinish and onProgressUpdate test pageLimit the same way.
        if (this.request.category == 1) {
            Intent intent = new Intent("action.msps.background.download.start");
            intent.putExtra("extra.msps.current.package.name", this.manager.getPackageName());
            intent.putExtra("extra.msps.background.error.type", this.errorCode);
            intent.putExtra("BRAND_IDX", this.request.version);
            intent.putExtra("MAG_IDX", this.request.magazineId);
            intent.putExtra("ROOT_FOLDER", this.request.coverUrl);
            intent.putExtra("EXTRA_MAG_MSLS_URL", this.request.localPath);
            intent.putExtra("MAG_CONTENT_NAME", this.request.title);
            intent.putExtra("MAG_CONTENT_MONTH", this.request.pageCount);
            intent.putExtra("extra.msps.background.progress.max", this.request.lastModified);
            this.manager.getBaseContext().sendBroadcast(intent);
        }

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (this.pageFilter == null) {
            // 현재 다운로드 Item의 progress 콜백 호출
            if (this.manager.listener != null) {
                this.manager.listener.onProgress(this.session, (String) values[0], (Long) values[1], (Long) values[2], this.totalBytes, this.session.totalBytes);
            }

            // The listener gets every update, but the broadcast is throttled by bytes: it goes out
            // once totalBytes is more than bufferSize past lastNotifyBytes, and only for pageLimit
            // 1.
            if (this.totalBytes - this.lastNotifyBytes > MSPSBackGroundDownloadManager.bufferSize
                    && this.session.pageLimit == 1) {
                Intent intent = new Intent("action.msps.background.progress");
                intent.putExtra("extra.msps.current.package.name", this.manager.getPackageName());
                intent.putExtra("BRAND_IDX", this.session.width);
                intent.putExtra("MAG_IDX", this.session.height);
                intent.putExtra("MAG_CONTENT_NAME", this.session.label);
                intent.putExtra("extra.msps.background.progress.current", this.totalBytes);
                intent.putExtra("extra.msps.background.progress.max", this.session.totalBytes);
                this.manager.getBaseContext().sendBroadcast(intent);
                this.lastNotifyBytes = this.totalBytes;
            }
        }

    }
}

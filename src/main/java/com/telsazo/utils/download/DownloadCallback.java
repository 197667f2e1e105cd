/*
 * Callback contract through which a download session reports start, progress, each ready page,
 * completion, cancellation and errors, and is asked for the current page index.
 */
package com.telsazo.utils.download;

public interface DownloadCallback {
    int getCurrentPageIndex(int[] pageIndex);

    boolean onCancel(MslsManager session);

    boolean onStart(MslsManager session, int magazineId);

    boolean onPageReady(MslsManager session, DownloadFile file, long size);

    boolean onProgress(MslsManager session, String fileName, long current, long total, long downloadedBytes, long totalBytes);

    boolean onComplete(MslsManager session, int errorCode);

    boolean onError(MslsManager session, int errorCode);
}

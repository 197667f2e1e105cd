/*
 * Listener implementation that only keeps a reference to the DownloadManager it was created for.
 */
package com.belrovio.kwave.book.manager;

class DownloadCallback implements DownloadListener {
    final DownloadManager manager;

    DownloadCallback(DownloadManager manager) {
        this.manager = manager;
    }
}

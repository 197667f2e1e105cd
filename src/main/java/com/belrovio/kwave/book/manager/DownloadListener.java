/*
 * Marker interface with no methods, implemented by DownloadCallback for the download manager.
 */
package com.belrovio.kwave.book.manager;

public interface DownloadListener {
}

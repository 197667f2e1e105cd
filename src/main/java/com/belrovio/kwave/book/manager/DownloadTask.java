/*
 * Entry in the download queue: an id that cancelTask matches and an active flag that cancellation
 * clears.
 */
package com.belrovio.kwave.book.manager;

class DownloadTask {
    public int id;
    public boolean active;
}

/*
 * Sends one HTTP GET to a fixed URL, for use as a Runnable on another thread, and discards the
 * result.
 */
package com.belrovio.kwave.book;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

class HttpGetRunnable implements java.lang.Runnable {
	private final String url;
    final MainActivity activity;

    HttpGetRunnable(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * A 10-second connect and read timeout bounds the call. Asking for the response code makes the
     * request actually run and its status line get read; the status and body are then ignored.
     * Failures are printed, and the connection is always released in finally.
     */
    public void run() {
        HttpURLConnection conn = null;
        try {
            Log.d("Koriia", "Koriia - MainActivity setHttpGetValue()");
            conn = (HttpURLConnection) new URL(this.url).openConnection();
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

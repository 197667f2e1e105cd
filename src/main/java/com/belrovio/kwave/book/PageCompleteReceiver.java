/*
 * Reports a finished viewer session to the web page when the broadcast action matches
 * ViewerPaths.finishAction, compared without regard to case. Any matching broadcast clears
 * viewerOpen. Only when online does it save the book's page count, compute the session duration
 * and timestamp, and call the page's JavaScript with the results. Exceptions inside the try are
 * silently dropped.
 */
package com.belrovio.kwave.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsazo.spsviewer.ViewerPaths;
import com.belrovio.kwave.book.manager.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

class PageCompleteReceiver extends BroadcastReceiver {
    final MainActivity activity;

    PageCompleteReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        boolean isPageEnd = intent.getAction().equalsIgnoreCase(ViewerPaths.finishAction);
        try {
            if (isPageEnd) {
                int pageTo = 0;
                int pageMax = 0;
                String duration = "";
                String srcDate = "";
                this.activity.viewerOpen = false;
                if (this.activity.isOnline()) {
                    // Missing extras read as 0.
                    pageTo = intent.getIntExtra("extra_msls_page_to", 0);
                    pageMax = intent.getIntExtra("extra_msls_page_max", 0);
                    // Stored as a string under "totalbooksize" followed by the book id; for
                    // example, book 12 with 240 pages stores "240" under "totalbooksize12".
                    AppUtils.putPreference(context, "totalbooksize" + this.activity.currentBook.bookId, "" + pageMax);
                    long endTime = System.currentTimeMillis();
                    // Milliseconds since viewStartTime; for example, a start at 1000 and an end at
                    // 61000 give "60000".
                    duration = "" + (endTime - this.activity.viewStartTime);
                    srcDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(endTime));
                    int startPage = AppUtils.getContinuePage(this.activity, this.activity.currentBook.bookId);
                    String statString = AppUtils.readStatistics(this.activity, this.activity.currentBook.bookId);
                    if (this.activity.isOnline()) {
                        // Passes six single-quoted string arguments in this order: book id, end
                        // time, start page, last page reached, duration, and the stored statistics
                        // string.
                        this.activity.webView.loadUrl("javascript:LQ.piiple.bookViewComplete(" + "'" + this.activity.currentBook.bookId + "'" + "," + "'" + srcDate + "'" + "," + "'" + startPage + "'" + "," + "'" + pageTo + "'" + "," + "'" + duration + "'" + "," + "'" + statString + "'" + ")");
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}

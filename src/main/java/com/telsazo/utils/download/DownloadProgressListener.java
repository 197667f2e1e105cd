/*
 * Feeds per-file byte progress from the downloader into a DownloadTask's shared counters and
 * publishes about one update per whole-percent step.
 */
package com.telsazo.utils.download;

class DownloadProgressListener implements ProgressListener {
    final DownloadTask task;

    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public boolean onProgress(String fileName, long current, long total) {
        boolean result;
        // Returns false once the task is cancelled, or when a target page is set and fileName is
        // another file.
        if (!this.task.cancelled && (this.task.targetPageId == null || this.task.targetPageId.equals(fileName))) {
            this.task.totalBytes += current - this.task.lastBytes;
            this.task.lastBytes = current;
            int percent = (int) ((float) current / (float) total * 100.0F);

            // Steps under one percent are dropped, except 100, which is published without moving
            // lastPercent. Example: lastPercent 40 and 405 of 1000 gives 40, dropped.
            if (percent - this.task.lastPercent < 1) {
                if (percent != 100) {
                    result = true;
                    return result;
                }

                this.task.reportProgress(new Object[]{fileName, current, total});
            } else {
                this.task.reportProgress(new Object[]{fileName, current, total});
                this.task.lastPercent = percent;
            }

            result = true;
        } else {
            result = false;
        }

        return result;
    }
}

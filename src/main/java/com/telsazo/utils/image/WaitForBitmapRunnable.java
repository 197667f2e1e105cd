/*
 * Polls every 10 ms until the cache holds the task's url, then posts ApplyBitmapRunnable on the
 * task's handler; it gives up when the url is no longer loading and nothing was cached.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;

import com.telsazo.utils.log.ConfigFileChecker;

class WaitForBitmapRunnable implements Runnable {
	final ImageDownloadTask task; 
	WaitForBitmapRunnable(ImageDownloadTask imageDownloadTask) {
		task = imageDownloadTask;
	}
	
	@Override
	public void run() {
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				ConfigFileChecker.logException("ImageDownloaderTask", e);
				Thread.currentThread().interrupt();
				return;
			}
			// Once no load is listed, the cache decides: a bitmap is applied, and none ends the
			// thread.
			if(ImageLoader.loadingUrls.get(task.url) == null) {
				Bitmap b = ImageLoader.cache.getBitmap(task.url, task.url);
				if(b == null) {
					return;
				}
				break;
			}
		}while(ImageLoader.cache.getBitmap(task.url, task.url) == null);
		
		Bitmap b = ImageLoader.cache.getBitmap(task.url, task.url);
		if(b != null) {
			
			task.handler.post(new ApplyBitmapRunnable(this));
		}
	}
}

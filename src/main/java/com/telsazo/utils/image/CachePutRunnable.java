package com.telsazo.utils.image;

import android.view.View;

/**
 * Stores the task's bitmap and view, then drops the url from loadingUrls; does nothing once the
 * view is collected.
 */
class CachePutRunnable implements Runnable {
	final ImageDownloadTask task;
	CachePutRunnable(ImageDownloadTask imageDownloadTask) {
		task = imageDownloadTask;
	}
	
	
	@Override
	public void run() {
		View view = (View)task.viewRef.get();
		while(view != null){
			// Spins until no other operation holds the flag; the flag is tested and set under the
			// loader's lock, which the UI thread's cache changes hold too.
			synchronized (ImageLoader.class) {
				if(ImageLoader.busy) {
					continue;
				}
				ImageLoader.setBusy(true); 
				ImageLoader.cache.putBitmap(task.tag,
						task.url,
						task.bitmap,
						ImageLoader.busy);
				ImageLoader.cache.addView(task.tag,
						task.url,
						view,
						ImageLoader.busy);
				ImageLoader.loadingUrls.remove(task.url);
				ImageLoader.setBusy(false);
				break;
			}
		}
	}

}

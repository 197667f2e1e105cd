/*
 * Loads one bitmap for one view on the AsyncTask pool and delivers it in onPostExecute. loadBitmap
 * picks the source from the task mode and BookBase.mode: a package entry, a file decode or the
 * shared cache. deliverBitmap then starts a CachePutRunnable thread to store the result. When a
 * cache-reading mode found nothing, it starts a WaitForBitmapRunnable thread instead, which later
 * posts ApplyBitmapRunnable through handler.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.log.ConfigFileChecker;

import java.lang.ref.WeakReference;

public class ImageDownloadTask extends AsyncTask {
	Bitmap bitmap;
	public String url;
	String tag;
	WeakReference viewRef;
	private int mode = -1;
	private float scale = 1;
	private Size size = null;
	private BitmapCallback callback;

	/**
	 * Bound to the looper of the thread that builds the task, where ApplyBitmapRunnable's view
	 * change then runs.
	 */
	Handler handler = new Handler();

	public ImageDownloadTask(String url, View view, int mode, float scale, Size size) {
		this.mode = mode;
		this.url = url;
		viewRef = new WeakReference(view);
		// The view's tag is its page key and must be a String, and the view cannot be null here.
		this.tag  = (String)view.getTag();
		this.scale = scale;
		this.size  = size;
	}

	private Bitmap decodeBitmap(String url) {
		try
		{
			Bitmap bm = null;
			// Modes 3, 100, 11 and 101 decode the file and report it to callback; other modes and
			// exceptions give null.
			if(mode == 3 || mode == 100 || mode == 11) {
				bm = ImageUtils.readBitmap(url, scale);
				if(callback != null) {
					callback.onBitmapReady(bm);
				}
				return bm;
			}
			else if(mode == 101) {
				bm = ImageUtils.readBitmap(url, scale);
				if(callback != null) {
					callback.onBitmapReady(bm);
				}
				return bm;
			}
		}
		catch(Exception e) {
			ConfigFileChecker.logException("ImageDownloaderTask", e);
		}
		
		return null;
	}
	private ImageDownloadTask getTask(View imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getBackground();
			if(drawable == null) {
				if(imageView instanceof ImageView) {
					drawable = ((ImageView)imageView).getDrawable();
				}
			}
			if (drawable instanceof TaskHolder) {
				return ((TaskHolder)drawable).getTask();
			}
		}
		return null;
	}

	void applyBitmap(Bitmap bitmap, View view) {
		if(view != null){
			if(mode != 103) {
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap((String[]) params);
	}

	protected Bitmap loadBitmap(String[] params) {	
		Bitmap rValue = null;
		// Example: mode 3 reads the package entry under BookBase.mode 1 and decodes the file under
		// 0; mode 11 always decodes; mode 102 only reads the cache.
		if(mode <= 101) {
			if(BookBase.mode != 0 && mode != 11) {
				if(BookBase.mode == 1) {
					rValue = ImageUtils.readMspsBitmap(params[0], tag, scale, size);
				}
			}else {
				rValue = decodeBitmap(params[0]);
			}
		}else {
			rValue = ImageLoader.cache.getBitmap(this.url, params[0]);
		}

		return rValue;
	}

	@Override
	protected void onPostExecute(Object result) {
		Bitmap temp = null;
		temp = (Bitmap) result;
		deliverBitmap(temp);
	}

	protected void deliverBitmap(Bitmap bm) {
		
		if(isCancelled()) {
			Log.e("ImageDownloaderTask", "KDS3393 isCancelled = "+url +" mBitmap = "+bitmap);
			bm.recycle();
			return;
		}
	
		// Below mode 100 a null result ends the task; above 101 another task may still be storing
		// the bitmap, so a thread waits for the cache.
		if(bm == null && mode < 100) {
			return;
		}
		else if(bm == null && mode > 101){
			// wait until another task has cached the bitmap
			Thread tt = new Thread(new WaitForBitmapRunnable(this));
			tt.start();
			return;
		}
		bitmap = bm;
		if(viewRef != null){
			View view = (View)viewRef.get();
			ImageDownloadTask downloadTask;
			if(view != null) {
				Thread tt = new Thread(new CachePutRunnable(this));
				tt.start();
				
			}
			downloadTask = getTask(view);
			// Only the task that the view's drawable still names may draw, so a stale task for a
			// reused view leaves it alone.
			if (mode != 100 && mode != 101 && this == downloadTask) {
				applyBitmap(bm, view);
			}
		}
	}
}

/*
 * Decides for each view whether an image comes from the shared cache, is decoded at once, or is
 * loaded by an ImageDownloadTask, and later frees bitmaps no longer shown or outside the current
 * pages. Before starting a task, loadImage marks the view with a TaskHolder drawable, which lets
 * shouldLoad and the task tell whether the view still wants that url. The removal methods reset
 * each view's background to a SizedDrawable before recycling the bitmap, and they skip their work
 * when busy is already set.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import code.samsung.drm.DrmManager;

import com.common.util.Size;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageManager;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.viewer.preset.SizedDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Static loader around one shared cache keyed by page tag and url; the busy flag is set around
 * every cache change made here, under the class's lock.
 */
public class ImageLoader {

	public static ImageCacheManager cache = new ImageCacheManager(); 

	private static DrmManager drm = null;

	//Returns the cached bitmap of the given page and url
	public static Bitmap getBitmap(String indexPage, String url) {
		Bitmap retValue = null;
		if(url == null || url.isEmpty()) {
			return null;
		}

		Bitmap bm = cache.getBitmap(indexPage, url);
		if(bm != null) {
			retValue = bm;
		}
		return retValue;
	}

	public static DrmManager getDrm() {
		return drm;
	}

	/**
	 * Urls with a load in progress: loadImage and WaitForBitmapRunnable read it, CachePutRunnable
	 * removes an entry, and clearAll empties it.
	 */
	public static HashMap loadingUrls = new HashMap();
	private static ImageDownloadTask getTask(View imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getBackground();
			if (drawable instanceof TaskHolder) {
				return ((TaskHolder)drawable).getTask();
			}
		}
		return null;
	}

	public synchronized static void releaseView(View view, String url) {
		// A busy loader drops the release instead of waiting, so the bitmap stays cached.
		if(busy) {
			return;
		}
		setBusy(true);

		ArrayList bitmaps = cache.getViewList((String)view.getTag(), url);
		boolean okToRemove = false;
		if(bitmaps != null) {
			// The bitmap may go only if every other view sharing it has lost its background; the
			// first other view still drawn stops the scan. Example: [A with no background, view]
			// gives true, [view, B drawn] gives false, and no list gives false.
			for(Object viewFromCache : bitmaps) {
				if(viewFromCache != view){
					if(((View)viewFromCache).getBackground() == null) {
						okToRemove = true;
					}
					else {
						okToRemove = false;
						break;
					}
				}
				else {
					okToRemove = true;
				}
			}
		}

		if(okToRemove) {
			Drawable oldBg = view.getBackground();
			// The view keeps its old minimum size through a SizedDrawable, or gets no background
			// if it had none.
			view.setBackgroundDrawable(oldBg != null ? new SizedDrawable(oldBg.getMinimumWidth(), oldBg.getMinimumHeight()) : null);

			if(cache.getBitmap((String)view.getTag(), url) != null){
				cache.getBitmap((String)view.getTag(), url).recycle();
				cache.putBitmap((String)view.getTag(), url, null, busy);
			}
			cache.removeBitmap(url, busy);
			cache.removeViews(url);
		}
		setBusy(false);
	}

	public static void setDrm(DrmManager drm) {
		ImageLoader.drm = drm;
	}
	// Caches the bitmap and registers the view under the view's page tag
	public synchronized static void cacheBitmap(String key, Bitmap bm, View view) {
		// loadImage calls this while holding the class lock; Java locks are reentrant, so that
		// does not block.
		if(view == null || bm == null) return;
		while(busy);
		setBusy(true);
		cache.putBitmap((String)view.getTag(), key, bm, busy);
		cache.addView((String)view.getTag(), key, view, busy);
		setBusy(false);
	}

	public static void loadImage(String url, View view, int mode, boolean needsDownload, float sampleSize) {
		// With Size(0,0), a negative sampleSize leaves package decodes at full size, and
		// placeholders report zero minimum size.
		loadImage(url, view, mode, needsDownload, sampleSize, new Size(0,0));
	}

	public synchronized static void loadImage(String url, View view, int mode, boolean needsDownload, float sampleSize, Size defaultSize) {
		if(url == null || url.isEmpty()) {
			return;
		}
		// view must be non-null, since its tag is read before any null check.
		Bitmap bitmap = cache.getBitmap((String)view.getTag(), url); 

		// && binds tighter: a load starts when nothing is cached, or when the mode is at most 100
		// and neither 3 nor 11. Example: mode 5 reloads over a cached bitmap, while mode 3 or 102
		// reuses it.
		if(bitmap == null || mode != 3 && mode != 11 && mode <= 100) {
			if(shouldLoad(url, view)) {
				if(needsDownload) {
					ImageDownloadTask task = null;
					ConfigFileChecker.logMessage("ImageDownloader", "KDS3393 "+mode+" Download = "+url);
					if(loadingUrls.get(url) == null) { // not being loaded yet
						// Only a first request for the url is switched to mode 3; a later one for
						// a url still loading keeps its mode above 100 and reads the cache.
						if (mode > 100){
							// load it as a background image
							mode = 3;
							task = new ImageDownloadTask(url, view, mode, sampleSize, defaultSize);
						}else {
							task = new ImageDownloadTask(url, view, mode, sampleSize, defaultSize);
						}
					} else {
						task = new ImageDownloadTask(url, view, mode, sampleSize, defaultSize);
					}

					if (view != null) {
						// An existing TaskBitmapDrawable is pointed at the new task; a background
						// that is no TaskHolder is replaced by a transparent placeholder naming
						// it, which deliverBitmap checks before drawing.
						if(view.getBackground() instanceof TaskBitmapDrawable) {
							((TaskBitmapDrawable)view.getBackground()).setTask(task,defaultSize);
						}
						else if(!(view.getBackground() instanceof TaskHolder)){
							PlaceholderDrawable placeholder = new PlaceholderDrawable(task, defaultSize);
							if (view != null){
								view.setBackgroundDrawable(placeholder);
							}
						}
					}
					// Runs on the shared pool, so several loads proceed in parallel; the url
					// arrives as params[0].
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
				}
				else {
					// Without download, the bitmap is decoded on this thread while the class lock
					// is held, and only mode 3 draws it here.
					if(BookBase.mode == 1) {
						bitmap = ImageUtils.readMspsBitmap(url, (String)(view.getTag()), sampleSize, defaultSize);
					}
					else {
						bitmap = ImageUtils.decodeFile(url);
					}
					cacheBitmap(url, bitmap, view); //memory
					if(mode == 3 && view != null) {
						view.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				}
			}
		}
		else {
			// Cached bitmap: draw it at once and register the view so later releases see it.
			if(view != null){
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
				cache.addView((String)view.getTag(), url, view, busy);
			}
		}
	}

	public synchronized static void recycleUnused(String mIndexPage, PageManager pm) { 
		if(busy) {
			return; 
		}
		setBusy(true);

		Iterator keys = cache.keyIterator();
		ArrayList removeKeys = new ArrayList();

		ArrayList pageIndex = pm.getPageKeys(mIndexPage);
		while(keys.hasNext()) {
			String url = (String)keys.next();
			ArrayList viewList = cache.getViews(url);
			boolean okToRemove = false;
			if(viewList != null) {
				ArrayList copiedList = new ArrayList();
				boolean result = false;
				for(Object view : viewList) {
					if(view == null) {
						continue;
					}
					String indexPage = (String)((View)view).getTag();
					ConfigFileChecker.logMessage("ImageDownloader", "KDS3393_doRecycle page = "+indexPage +" view = "+view+" mIndexPage = "+mIndexPage + " key = "+url);
					boolean isNotChecked = isNotProtected(indexPage, pageIndex);
					// Only views outside the kept pages are reset and dropped from the url's list.
					if(isNotChecked) {
						copiedList.add((View)view);
					}
				}
				Iterator it = copiedList.iterator();
				while(it.hasNext()) {
					View view = (View)it.next();
					Drawable oldBg = view.getBackground();
					Drawable newBg = null;
					if(oldBg != null) {
						newBg = new SizedDrawable(view.getBackground().getMinimumWidth(), view.getBackground().getMinimumHeight());
					}
					view.setBackgroundDrawable(newBg);
					viewList.remove(view);
				}
				// A url is freed once no view is left, or when it has no view list.
				if(viewList.size() <= 0) {
					result = true;
				}

				okToRemove = result;
			}
			else {
				okToRemove = true;
			}

			if(okToRemove) {
				if(cache.getBitmap(null, url) != null){
					if(viewList != null) {
						for(Object view : viewList) {
							if(view != null)
							{
								Drawable oldBg = ((View)view).getBackground();
								Drawable newBg = null;

								if(oldBg != null) {
									newBg = new SizedDrawable(((View)view).getBackground().getMinimumWidth(), ((View)view).getBackground().getMinimumHeight());
								}
								((View)view).setBackgroundDrawable(newBg);
							}
						}
					}
					cache.getBitmap(null, url).recycle();
					cache.putBitmap(null, url, null, busy);
					removeKeys.add(url);
				}
				else {
					removeKeys.add(url);
				}
			}
		}
		// Keys are removed only after the key iteration ends, so the cache is not changed while
		// being iterated.
		Iterator keyIterator = removeKeys.iterator();
		while(keyIterator.hasNext()) {
			String key = (String)keyIterator.next();
			cache.removeBitmap(key, busy);
			cache.removeViews(key);
		}
		if(ConfigFileChecker.enabled && cache.size() > 30) {
			logCacheSize();
		}
		setBusy(false);
		return;
	}

	/**
	 * Plain write with no lock of its own; the methods here and CachePutRunnable set it inside the
	 * class lock.
	 */
	protected static void setBusy(boolean busy) {
		ImageLoader.busy = busy;
	}

	private static boolean shouldLoad(String url, View imageView) {
		boolean load = true;
		ImageDownloadTask task = getTask(imageView);
		if (task != null) {
			String mUrl = task.url;
			// A view already loading the same url, compared without case, is left alone; a
			// different or null url cancels the old task and loads anew.
			if ((mUrl == null) || (!mUrl.equalsIgnoreCase(url))) {
				task.cancel(true);
			} else {
				load = false;
			}
		}
		return load;
	}

	public static boolean isNotProtected(String tag, ArrayList pageKeys) {
		boolean result = true;
		if(tag == null) {
			return false;
		}else if(tag.equalsIgnoreCase("Toolbar") || tag.equalsIgnoreCase("Background") || tag.equalsIgnoreCase("content.sps") || tag.equalsIgnoreCase("product.sps") || tag.equalsIgnoreCase("common_page.sps")) {
			return false;
		}
		Iterator it = pageKeys.iterator();
		while(it.hasNext()) {
			String pageKey = (String)it.next();
			if(pageKey == null) {
				continue;
			}
			if(tag.equalsIgnoreCase(pageKey)){
				result = false;
				break;
			}
		}

		return result;
	}

	public synchronized static void clearAll() {
		if(busy) return;
		setBusy(true);
		Iterator itor = cache.keyIterator();
		while(itor.hasNext()) {
			String key = (String)itor.next();
			if(cache.getBitmap(null, key) != null){
				cache.getBitmap(null, key).recycle();
				cache.putBitmap(null, key, null, busy);
			}
			ArrayList viewList = cache.getViewList(null, key);
			if(viewList != null) {
				for(Object view : viewList) {
					Drawable oldBg = ((View)view).getBackground();
					Drawable newBg = null;

					if(oldBg != null) {
						newBg = new SizedDrawable(((View)view).getBackground().getMinimumWidth(), ((View)view).getBackground().getMinimumHeight());
					}
					((View)view).setBackgroundDrawable(newBg);
				}
			}
		}
		cache.clear();
		loadingUrls.clear();
		System.gc();
		setBusy(false);
	}

	/**
	 * volatile so a thread reading it outside the lock sees the latest write.
	 */
	public static volatile boolean busy = false;

	public static void logCacheSize() {
		Iterator it = cache.keyIterator();
		float totalSize = 0;
		ConfigFileChecker.logMessage("ImageDownloader", "KDS3393 Log Start ================================ ");
		while(it.hasNext()) {
			String key = (String)it.next();
			ArrayList views = cache.getViewList(null, key);
			if(views != null) {
				for(Object view : views){
					String tag = (String)((View)view).getTag();
					float bitmapSize = 0;
					if(tag != null) {
						Bitmap bitmap = cache.getBitmap(null, key);
						if(bitmap != null) {
							int height = bitmap.getHeight();
							int width = bitmap.getWidth();
							// Megabytes at 4 bytes per pixel: 1024x768 gives 3.0. A bitmap is
							// added once per tagged view, so one shared by several views counts
							// several times.
							bitmapSize = width * height * 4.0f / 1024.0f / 1024.0f;
							totalSize += bitmapSize;
							ConfigFileChecker.logMessage("ImageDownloader", "KDS3393 page = "+tag + " Byte = "+bitmapSize +" url = "+key);
						}
					}else {
						ConfigFileChecker.logMessage("ImageDownloader", "KDS3393 view = "+view);
					}
				}
			}
		}
		ConfigFileChecker.logMessage("ImageDownloader", "KDS3393 Log End total Size = "+ totalSize+ "================================== ");
	}
}

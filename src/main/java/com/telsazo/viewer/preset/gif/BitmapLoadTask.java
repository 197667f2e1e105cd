/*
 * Decodes one frame in the background and stores it in the owner's frameBitmaps on the main
 * thread. params[0] is a path format and params[1] is the Integer frame index.
 */
package com.telsazo.viewer.preset.gif;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;

public class BitmapLoadTask extends AsyncTask {
	final GifPreset owner;
	private int index = 0;

	protected BitmapLoadTask(final GifPreset owner) {
		super();
		this.owner = owner;
	}

	protected Bitmap decode(Object... params) {
		Bitmap bitmap = null;
		// The index is kept in a field because onPostExecute receives only the bitmap and needs
		// the map key.
		index = (Integer) params[1];

		// A frame already cached is returned as it is. Otherwise BookBase.mode 1 reads the frame's
		// own path, and other modes format the path with the index: a format of frame%d.png with
		// index 3 gives frame3.png.
		if (owner.frameBitmaps.get(index) == null) {
			if(BookBase.mode == 1){
				Log.e("ActionGIFController", "DEV0001_list 3 = "+((ViewerItem)((GifModel) owner.layout).frames.get(index)).path);
				bitmap = ImageUtils.readMspsBitmap(((ViewerItem)((GifModel) owner.layout).frames.get(index)).path, (String)owner.imageView.getTag(), owner.layout.scale, null);
			}else{
				bitmap = ImageUtils.readBitmap(String.format((String) params[0], index), owner.layout.scale);
			}
		} else
			bitmap = (Bitmap) owner.frameBitmaps.get(index);
		return bitmap;
	}
	
	protected void cacheResult(Bitmap bitmap) {
		// The result is dropped while RecycleRunnable is clearing the map.
		if (owner.frameBitmaps != null && !owner.recycling)
			owner.frameBitmaps.put(index, bitmap);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return decode(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		cacheResult((Bitmap) result);
	}
}

/*
 * Loads the gallery's first image off the main thread, stores it in slot 0 of the owner's
 * drawables and shows it in the image view. In mode 1 the bitmap is read from the first parsed
 * item. Otherwise params[0] is a path format, filled with beginIndex and decoded by the
 * BitmapDrawable file constructor.
 */
package com.telsazo.viewer.preset.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;

public class FirstImageTask extends AsyncTask {
    final GalleryPreset owner;

    protected FirstImageTask(GalleryPreset owner) { this.owner = owner; }
    @Override
    protected void onPreExecute() {}
    @Override
    protected void onCancelled() {}
    @Override
    protected void onPostExecute(Object result) {
        applyImage((BitmapDrawable)result);
    }

    protected BitmapDrawable loadImage(Object...params) {
        BitmapDrawable dr = null;
        try {
            if (BookBase.mode == 1) {
                dr = new BitmapDrawable(ImageUtils.readMspsBitmap(((ViewerItem)((GalleryAttrParser)owner.layout).images.get(0)).path, (String)owner.imageView.getTag(), 1.0f, null));
            } else {
            	dr = new BitmapDrawable(String.format((String)params[0], 0 + owner.layout.beginIndex ));
            }
        } catch (Exception ex) {
            // A failure leaves the result null, and applyImage still stores that null and sets it
            // on the view.
            Log.w("FirstImageTask", "Failed to load first image", ex);
        }
        
        return dr;
    }
    
    protected void applyImage(BitmapDrawable image) {
        // drawables is null after reloadPages(), so a result that arrives after a reload is
        // dropped.
        if (owner.drawables != null) {
            if (owner.drawables.size() == 0) {
                owner.drawables.add(image);
            } else {
                owner.drawables.set(0, image);
            }
            owner.imageView.setImageDrawable(image);
        }
    }

    @Override
    protected Object doInBackground(Object...params) { 
        return loadImage(params);
    }
}

/*
 * Prefetches gallery images one index at a time. Each task decodes a single image, stores it in
 * the owner's drawables, then starts a new task for the next index. params[0] is the path format
 * and params[1] the index, and mode 1 reads from the parsed item instead. The chain ends at the
 * end of the list or once a task is cancelled, and owner.loadTask always holds the newest task so
 * that reloadPages() can cancel it.
 */
package com.telsazo.viewer.preset.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;

/**
 * Prefetches images sequentially
 */
public class SequentialLoadTask extends AsyncTask {
    
    private int position = 0;
    private boolean cancelled;
    final GalleryPreset owner;
    
    protected SequentialLoadTask(GalleryPreset owner) { 
        this.owner = owner; 
    }
    
    @Override
    protected void onPreExecute() { 
        cancelled = false;
    }
    
    @Override
    protected void onCancelled() {
        cancelled = true;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        applyImage((BitmapDrawable)result);
    }
    
    @Override
    protected Object doInBackground(Object...params) {
        return loadImage(params);
    }

    /**
     * Loads the image at the position given in params[1].
     */
    protected BitmapDrawable loadImage(Object...params) {

        position = (Integer)params[1];
        BitmapDrawable dr = null;
        
        try {
            if (BookBase.mode == 1) {
                dr = new BitmapDrawable(ImageUtils.readMspsBitmap(((ViewerItem)((GalleryAttrParser)owner.layout).images.get(position)).path, (String)owner.imageView.getTag(), 1.0f, null));
            } else {
            	dr = new BitmapDrawable(String.format((String)params[0], position + owner.layout.beginIndex));
            }
        
            // A cancel that arrives while the image is decoding discards the image.
            if (cancelled) {
                dr = null;
            }
        } catch (Exception e) {
            dr = null;
        }
        return dr;
    }
    
    protected void applyImage(BitmapDrawable drawable) {   
        if (owner.drawables != null) {
            Log.e("ActionTrackingController", "DEV0001_TEST_mImages = " + owner.drawables.size() + " mPosition = " + position + " mMainModel.mNumOfImage = " + owner.layout.imageCount);
            if (owner.drawables.size() > position) {
                owner.drawables.set(position, drawable);
            } else {
                // When the list is shorter than the index, the result goes into the last slot
                // instead.
                position = owner.drawables.size()-1;
                owner.drawables.set(position, drawable);
            }
            // Index 0 is shown as soon as it loads, without waiting for a swipe.
            if (position == 0) {
                owner.imageView.setImageDrawable(drawable);
            }
        }
        // The next index is measured against the list size, so the chain stops after the last
        // slot.
        ++position;
        if (!cancelled) {
            if (owner.drawables.size() > position) {
                owner.loadTask = new SequentialLoadTask(owner);
                owner.loadTask.execute(owner.layout.getPath(), position);
            }
        }
    }
}

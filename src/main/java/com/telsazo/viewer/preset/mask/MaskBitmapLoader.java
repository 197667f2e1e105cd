/*
 * Loads a MaskView's image on a background thread and hands it to that view on the UI thread.
 * doInBackground reads the file by one of two routes chosen by BookBase.mode and enlarges it when
 * the model scale is above 1. onPostExecute then clears the view's clip path and circles and
 * stores the bitmap.
 */
package com.telsazo.viewer.preset.mask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageUtils;

public class MaskBitmapLoader extends AsyncTask{
    private int fileIndex = 0;
    final MaskView owner;

    protected MaskBitmapLoader(MaskView owner) {
        super();
        this.owner = owner;
    }

    protected Bitmap loadBitmap(Object... args) {
        Bitmap result;
        if(args == null) {
            result = null;
        } else {
            // The first argument is a format pattern, and fileIndex fills its placeholder.
            String fileName = String.format((String)args[0], fileIndex);
            Log.v("ActionMaskView", "fileName : "+fileName);
            if(BookBase.mode == 1) {
                result = ImageUtils.readMspsBitmap(fileName, (String)this.owner.getTag(), this.owner.model.scale,null);
            } else {
                Bitmap given = ImageUtils.readBitmap(fileName, this.owner.model.scale);
                // Above scale 1 the image is enlarged, so 200x100 at scale 1.5 becomes 300x150.
                // The source is recycled only when createScaledBitmap returned a new object, since
                // it may return the same one.
                if(this.owner.model.scale > 1.0f) {
                    result = Bitmap.createScaledBitmap(given, Math.round(given.getWidth() * this.owner.model.scale), Math.round(given.getHeight() * this.owner.model.scale),true);
                    if(result != given) {
                        given.recycle();
                    }
                } else {
                    result = given;
                }
            }
        }
        return result;
    }
    protected void applyBitmap(Bitmap bitmap) {
        // A null result leaves the previous bitmap, path and circles untouched.
        if(bitmap != null) {
            this.owner.clipPath.reset();
            this.owner.circles.clear();
            this.owner.bitmap = bitmap;
        }
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadBitmap(args);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyBitmap((Bitmap)result);
    }
}

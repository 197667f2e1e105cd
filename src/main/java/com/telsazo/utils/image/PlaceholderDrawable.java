/*
 * A transparent background that marks a view as waiting on an ImageDownloadTask. It holds the task
 * weakly and reports the requested default size as its minimum size, so the view can be laid out
 * before the bitmap arrives.
 */
package com.telsazo.utils.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.common.util.Size;

import java.lang.ref.WeakReference;

public class PlaceholderDrawable extends ColorDrawable implements TaskHolder {
    private final WeakReference taskRef;
    private int minWidth;
    private int minHeight;

    public PlaceholderDrawable(ImageDownloadTask task, Size defaultSize) {
        super(Color.TRANSPARENT );
        taskRef = new WeakReference(task);
        minWidth = defaultSize.width;
        minHeight = defaultSize.height;
    }

    public ImageDownloadTask getTask() {
        return (ImageDownloadTask)taskRef.get();
    }
    
    @Override
    public int getMinimumHeight() {
    	return minHeight;
    }
    @Override
    public int getMinimumWidth() {
    	return minWidth;
    }
}

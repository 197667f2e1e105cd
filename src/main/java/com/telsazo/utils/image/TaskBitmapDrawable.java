/*
 * A bitmap background that can name an ImageDownloadTask weakly and report a chosen minimum size;
 * setTask must run before getTask, since the reference starts null, and the minimum sizes are zero
 * until then.
 */
package com.telsazo.utils.image;

import android.graphics.drawable.BitmapDrawable;

import com.common.util.Size;

import java.lang.ref.WeakReference;

public class TaskBitmapDrawable extends BitmapDrawable implements TaskHolder {
	private WeakReference taskRef;
	private int minWidth;
	private int minHeight;
	
	
	public TaskBitmapDrawable() {
		super();
	}

	@Override
	public ImageDownloadTask getTask() {
		return (ImageDownloadTask)taskRef.get();
	}
	public void setTask(ImageDownloadTask task, Size defaultSize){
		taskRef = new WeakReference(task);
		minWidth = defaultSize.width;
        minHeight = defaultSize.height;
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

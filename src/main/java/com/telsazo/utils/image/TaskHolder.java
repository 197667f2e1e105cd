/*
 * Implemented by view drawables that name the download task currently loading into the view.
 */
package com.telsazo.utils.image;

public interface TaskHolder {
	public ImageDownloadTask getTask();
}

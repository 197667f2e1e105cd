/*
 * Receives the bitmap ImageDownloadTask decodes from a file, which may be null.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onBitmapReady(Bitmap bitmap);
}

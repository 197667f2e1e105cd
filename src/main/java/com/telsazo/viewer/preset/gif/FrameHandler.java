/*
 * Shows the cached frame whose index is message.what on the thread that created the handler; a
 * frame not yet decoded gives a null bitmap.
 */
package com.telsazo.viewer.preset.gif;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class FrameHandler extends Handler {
	final GifPreset owner;

	FrameHandler(final GifPreset parent) {
		super();
		this.owner = parent;
	}

	@Override
	public void handleMessage(Message message) {
		
		owner.imageView.setImageBitmap((Bitmap) owner.frameBitmaps.get(message.what));
		owner.imageView.invalidate();
	}
}

/*
 * Timer tick that posts the current frame index and advances it. Past the last frame it restarts
 * from beginIndex until repeatCount passes are done, then cancels itself. For example, beginIndex
 * 0, imageCount 3 and repeatCount 2 post 0, 1, 2, 0, 1, 2, then stop. While paused, ticks neither
 * post nor advance.
 */
package com.telsazo.viewer.preset.gif;

import android.os.Message;

import java.util.TimerTask;

class FrameTickTask extends TimerTask {
	final GifPreset owner;

	FrameTickTask(final GifPreset owner) {
		super();
		this.owner=owner;
	}

	@Override
	public void run() {
		if ((((GifModel)owner.layout).frames.size() > 0) && !owner.paused) {
			Message msg = new Message();
			msg.what = owner.frameIndex;

			owner.frameHandler.sendMessage(msg);

			owner.frameIndex++;

			if (owner.frameIndex >= (owner.layout.imageCount + owner.layout.beginIndex)) {
				if (owner.loopIndex < (((GifModel)owner.layout).repeatCount - 1)) {
					owner.loopIndex++;
					owner.frameIndex = owner.layout.beginIndex;
				} else {
					owner.loopIndex = 0;
					owner.frameTimer = null;
					cancel();
				}
			}
		}
	}
}

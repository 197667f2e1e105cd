/*
 * Polls until recycling is done, then cancels only itself, leaving the Timer usable, and schedules
 * frame ticks on it.
 */
package com.telsazo.viewer.preset.gif;

import java.util.TimerTask;

class RestartTask extends TimerTask {
	final GifPreset owner;
	RestartTask(final GifPreset owner) {
		super();
		this.owner=owner;
	}

	@Override
	public void run() {
		if(!owner.recycling){
			cancel();
			owner.scheduleFrames();
		}
	}
}

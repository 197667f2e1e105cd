/*
 * Each timer tick posts an empty message to the owner's handler, which performs one auto-scroll
 * step.
 */
package com.telsazo.viewer.preset.action;

import android.os.Message;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {
	final PageScrollView2 owner;

	AutoScrollTask(PageScrollView2 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.handler.sendMessage(new Message());
	}
}

/*
 * Posted by raise when jumpDelay is positive; passes code 4 and the model's page to the theme.
 */
package com.telsazo.viewer.preset.audio;

class DelayedTrigger implements Runnable {
	final AudioController controller;

	DelayedTrigger(AudioController ActionAudioController) {
		this.controller = ActionAudioController;
	}

	public void run() {
		this.controller.theme.handleMessage(4, ((AudioParams) this.controller.layout).page);
	}
}

/*
 * Posted by raise after the model's delay, so auto-play clips are prepared late.
 */
package com.telsazo.viewer.preset.audio;

class AudioPrepareTask implements Runnable {
	final AudioController controller;

	AudioPrepareTask(AudioController ActionAudioController) {
		this.controller = ActionAudioController;
	}

	public void run() {
		this.controller.preparePlayer();
	}
}

/*
 * Starts playback once preparation finishes, but only for auto-play models; other clips wait for a
 * tap to call play.
 */
package com.telsazo.viewer.preset.audio;

import android.media.MediaPlayer;

class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioController controller;

	AudioPreparedListener(AudioController ActionAudioController) {
		this.controller = ActionAudioController;
	}

	public void onPrepared(MediaPlayer player) {
		if (((AudioParams) this.controller.layout).autoPlay) {
			this.controller.play();
		}
	}
}

/*
 * Logs MediaPlayer errors with their two codes; returning false leaves the error unhandled, so
 * MediaPlayer then calls the completion listener, which counts it as a finished play.
 */
package com.telsazo.viewer.preset.audio;

import android.media.MediaPlayer;

import com.telsazo.utils.log.ConfigFileChecker;

class AudioErrorListener implements MediaPlayer.OnErrorListener {
	final AudioController controller;

	AudioErrorListener(AudioController ActionAudioController) {
		this.controller = ActionAudioController;
	}

	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		ConfigFileChecker.logMessage("ActionAudioController", "Audio onError arg1 = " + arg1 + " arg2 = " + arg2);
		return false;
	}
}

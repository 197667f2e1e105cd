/*
 * Notified by AudioController.play just before a clip starts playing.
 */
package com.telsazo.viewer.preset.audio;

public interface PlayerCallback {
	void onPlay(AudioController audioController);
}

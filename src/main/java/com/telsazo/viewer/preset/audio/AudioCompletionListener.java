/*
 * Counts finished plays and restarts the clip until repeatCount plays are done, then unchecks a
 * toggle button; for example, repeatCount 3 gives three plays, while 0 or 1 gives one.
 */
package com.telsazo.viewer.preset.audio;

import android.media.MediaPlayer;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioController controller;

	AudioCompletionListener(AudioController ActionAudioController) {
		this.controller = ActionAudioController;
	}

	public void onCompletion(MediaPlayer arg0) {
		this.controller.completionCount = this.controller.completionCount + 1;
		if (((AudioParams) this.controller.layout).repeatCount > this.controller.completionCount) {
			this.controller.player.seekTo(0);
			this.controller.player.start();
		} else if (((AudioParams) this.controller.layout).selected) {
			this.controller.view.setChecked(false);
		}
	}
}

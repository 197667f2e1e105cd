/*
 * Handles taps on an audio button by driving its AudioController, and records each tap for the
 * current page even when no player exists.
 */
package com.telsazo.viewer.preset.audio;

import android.view.View;

import com.telsazo.utils.statistics.StatisticsUtils;

class AudioClickListener implements View.OnClickListener {
	final AudioController controller;

	AudioClickListener(AudioController ActionAudioController) {
		this.controller = ActionAudioController;
	}

	public void onClick(View v) {
		if (this.controller.player != null) {
			// Toggle mode follows the view's checked state; otherwise stop then play restarts a
			// playing clip from zero.
			if (((AudioParams) this.controller.layout).selected) {
				if (this.controller.view.checked == false) {
					this.controller.stopPlayback();
				} else {
					this.controller.play();
				}
			} else {
				this.controller.stopPlayback();
				this.controller.play();
			}
		}
		StatisticsUtils.recordAction(this.controller.theme.getCurrentPageNum(), this.controller.layout.name);
	}
}

/*
 * Installed by AudioGroup on each child; when one clip starts, every other child is stopped and
 * unchecked. Children are compared by identity and must be AudioControllers.
 */
package com.telsazo.viewer.preset.audio;

import com.telsazo.viewer.preset.PresetNode;

import java.util.Iterator;

class GroupListener implements PlayerCallback {
	final AudioGroup group;

	GroupListener(AudioGroup ActionAudioGroup) {
		this.group = ActionAudioGroup;
	}

	public void onPlay(AudioController player) {
		Iterator iterator = this.group.children.iterator();
		while (iterator.hasNext()) {
			PresetNode li = (PresetNode) iterator.next();
			if (li != player) {
				((AudioController) li).stopPlayback();
			}
		}
	}
}

/*
 * Keeps only one of its audio buttons playing: each added child gets a GroupListener, and a touch
 * goes to the children in insertion order until one claims it.
 */
package com.telsazo.viewer.preset.audio;

import com.telsazo.utils.d.book.Action;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;

import java.util.Iterator;

public class AudioGroup extends PresetNode {
	public AudioGroup() {
		this.layout = new PresetItem();
	}

	public void handleActionEvent(String id, Action action) {
	}

	public boolean dispatchTouch(int x, int y) {
		if (this.children != null) {
			Iterator iterator = this.children.iterator();
			while (iterator.hasNext()) {
				if (((PresetNode) iterator.next()).dispatchTouch(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	public void addChild(PresetNode child) {
		((AudioController) child).setListener(new GroupListener(this));
		child.offsetX = this.offsetX;
		child.offsetY = this.offsetY;
		child.active = this.active;
		child.locked = this.locked;
		child.index = this.index;
		super.addChild(child);
	}

	public void setAnimationScale(float scale) {
		super.setAnimationScale(scale);
	}
}

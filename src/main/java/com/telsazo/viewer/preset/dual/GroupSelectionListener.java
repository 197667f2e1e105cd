/*
 * Listens for expansion in a DualContainer: it collapses, without fade, every other expanded
 * sibling of the selected preset, then calls the container's controller onShow, which must be set.
 */
package com.telsazo.viewer.preset.dual;

import java.util.Iterator;

class GroupSelectionListener implements SelectionListener {
	final DualContainer owner;

	GroupSelectionListener(final DualContainer parent) {
		super();
		owner = parent;
	}

	@Override
	public void onSelected(DualPreset selected) {
		Iterator k = owner.children.iterator();
		while (k.hasNext()) {
			DualPreset dual = (DualPreset) k.next();
			if (dual != selected && dual.expanded)
				dual.setSelected(false, false);
		}

		owner.controller.onShow();
	}
}

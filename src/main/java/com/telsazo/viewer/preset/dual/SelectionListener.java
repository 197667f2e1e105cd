/*
 * Callback that DualPreset.setSelected invokes each time the preset expands.
 */
package com.telsazo.viewer.preset.dual;

public interface SelectionListener {
	public void onSelected(DualPreset selected);
}

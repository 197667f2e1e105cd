/*
 * Acts on clicks only while the button is visible. A click is handled only if the model's selected
 * flag is set or the preset is collapsed, and then it toggles or selects the preset. Every click
 * on a visible button is recorded with StatisticsUtils, even when the toggle is skipped.
 */
package com.telsazo.viewer.preset.dual;

import android.view.View;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.statistics.StatisticsUtils;

class ToggleClickListener implements View.OnClickListener {
	final DualPreset owner;

	ToggleClickListener(final DualPreset parent) {
		super();
		this.owner = parent;
	}

	@Override
	public void onClick(View view) {
		if (owner.buttonView.getVisibility() == View.VISIBLE) {
			// In a group outside BookBase.mode 1, a click only ever expands the preset and checks
			// the button; only a sibling's selection collapses it.
			if (owner.grouped) {
				if (owner.buttonModel.selected || !owner.expanded){
					if(BookBase.mode == 1){
						owner.setSelected((!owner.expanded), false);
					}else{
						owner.buttonView.setChecked(true);
						owner.setSelected(true, false);
					}
				}
			} else if (owner.buttonModel.selected || !owner.expanded)
				owner.setSelected((!owner.expanded), false);

			StatisticsUtils.recordAction(owner.theme.getCurrentPageNum(), owner.buttonModel.name);
		}
	}
}

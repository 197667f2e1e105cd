/*
 * Toggles its preset's thumbnail list: a visible list is made INVISIBLE, and any other state goes
 * through showThumbList, which also positions the list on the current page.
 */
package com.telsazo.theme.preset.thumb;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	
	final ThumbListPreset owner;
	
	ButtonClickListener(ThumbListPreset owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View target) {
		
		if (owner.thumbList.getVisibility() == View.VISIBLE) {
			owner.thumbList.setVisibility(View.INVISIBLE);
		} else {
			owner.showThumbList();
		}
	}
}

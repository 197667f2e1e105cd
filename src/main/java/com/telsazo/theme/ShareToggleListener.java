/*
 * Closes the page list overlay, then toggles the share list. Opening it is left to shareTo with
 * the JPEG type.
 */
package com.telsazo.theme;

import android.view.View;

class ShareToggleListener implements View.OnClickListener {

	final ThemeNavigator navigator;

	ShareToggleListener(ThemeNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void onClick(View v) {
		navigator.dimLayout.setVisibility(View.INVISIBLE);
		if (navigator.owner.shareList.getVisibility() == View.VISIBLE) {
			navigator.owner.shareList.setVisibility(View.INVISIBLE);
		} else {
			navigator.owner.shareList.shareTo("image/jpeg");
		}
	}
}

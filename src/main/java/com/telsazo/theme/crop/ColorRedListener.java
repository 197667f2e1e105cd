/*
 * Click handler that sets the owning TextStyleBar's colour to #ff0000, wrapping the whole text in
 * a font tag.
 */
package com.telsazo.theme.crop;

import android.view.View;

class ColorRedListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	ColorRedListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.applyColor("#ff0000");
	}
}

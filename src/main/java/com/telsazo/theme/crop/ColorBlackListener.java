/*
 * Click handler that sets the owning TextStyleBar's colour to black, #000000, which writes no font
 * tag.
 */
package com.telsazo.theme.crop;

import android.view.View;

class ColorBlackListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	ColorBlackListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.applyColor("#000000");
	}
}

/*
 * Click handler that sets the owning TextStyleBar's colour to #0000ff, wrapping the whole text in
 * a font tag.
 */
package com.telsazo.theme.crop;

import android.view.View;

class ColorBlueListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	ColorBlueListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.applyColor("#0000ff");
	}
}

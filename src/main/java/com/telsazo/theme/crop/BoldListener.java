/*
 * Click handler that toggles the owning TextStyleBar's bold flag, which rebuilds the editor's
 * whole text.
 */
package com.telsazo.theme.crop;

import android.view.View;

class BoldListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	BoldListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.toggleBold();
	}
}

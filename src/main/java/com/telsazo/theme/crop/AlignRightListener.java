/*
 * Click handler for the right-alignment button; it asks the owning TextStyleBar to apply
 * Gravity.RIGHT to its bound editor.
 */
package com.telsazo.theme.crop;

import android.view.Gravity;
import android.view.View;

class AlignRightListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	AlignRightListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.applyGravity(Gravity.RIGHT);
	}
}

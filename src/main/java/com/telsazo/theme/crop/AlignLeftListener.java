/*
 * Click handler for the left-alignment button; it asks the owning TextStyleBar to apply
 * Gravity.LEFT to its bound editor.
 */
package com.telsazo.theme.crop;

import android.view.Gravity;
import android.view.View;

class AlignLeftListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	AlignLeftListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.applyGravity(Gravity.LEFT);
	}
}

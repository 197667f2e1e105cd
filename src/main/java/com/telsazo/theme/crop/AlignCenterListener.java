/*
 * Click handler for the centre-alignment button; it asks the owning TextStyleBar to apply
 * Gravity.CENTER to its bound editor.
 */
package com.telsazo.theme.crop;

import android.view.Gravity;
import android.view.View;

class AlignCenterListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	AlignCenterListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.applyGravity(Gravity.CENTER);
	}
}

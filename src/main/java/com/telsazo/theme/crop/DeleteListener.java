/*
 * Click handler for the delete button; it calls TextStyleBar.clearText, which may empty the text
 * or hand off to the theme.
 */
package com.telsazo.theme.crop;

import android.view.View;

class DeleteListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	DeleteListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.clearText();
	}
}

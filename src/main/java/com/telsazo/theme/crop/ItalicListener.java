/*
 * Click handler that toggles the owning TextStyleBar's italic flag, which rebuilds the editor's
 * whole text.
 */
package com.telsazo.theme.crop;

import android.view.View;

class ItalicListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	ItalicListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.toggleItalic();
	}
}

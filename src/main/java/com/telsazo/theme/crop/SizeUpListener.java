/*
 * Click handler that raises the owning TextStyleBar's text size by 1 sp per press.
 */
package com.telsazo.theme.crop;

import android.view.View;

class SizeUpListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	SizeUpListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.changeTextSize(true);
	}
}

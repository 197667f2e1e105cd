/*
 * Click handler that lowers the owning TextStyleBar's text size by 1 sp per press.
 */
package com.telsazo.theme.crop;

import android.view.View;

class SizeDownListener implements View.OnClickListener {
	final TextStyleBar toolbar;

	SizeDownListener(TextStyleBar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		toolbar.changeTextSize(false);
	}
}

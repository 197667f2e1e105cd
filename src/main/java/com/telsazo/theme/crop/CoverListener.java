/*
 * Click handler installed for type COVER; it moves the theme's page viewer to selection 0, the
 * first position.
 */
package com.telsazo.theme.crop;

import android.view.View;

class CoverListener implements View.OnClickListener {
	final ActionButton button;
	CoverListener(ActionButton button){
		this.button = button;
	}
	@Override
	public void onClick(View v) {
		button.theme.getPageViewer().setSelection(0);
	}
}

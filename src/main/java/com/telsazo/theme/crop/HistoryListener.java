/*
 * Click handler installed for type HISTORY; it calls goBack() on the page viewer reached through
 * the button's theme.
 */
package com.telsazo.theme.crop;

import android.view.View;

class HistoryListener implements View.OnClickListener {
	final ActionButton button;
	HistoryListener(ActionButton button){
		this.button = button;
	}
	@Override
	public void onClick(View v) {
		button.theme.getPageViewer().goBack();
	}
}

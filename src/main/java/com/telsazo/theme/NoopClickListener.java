/*
 * Listener for the classic page-list button; onClick has an empty body, so a click changes
 * nothing.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class NoopClickListener implements OnClickListener {
	ClassicNavigator owner;
	NoopClickListener(ClassicNavigator owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {

	}
}

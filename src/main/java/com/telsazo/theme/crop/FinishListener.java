/*
 * Click handler installed for type FINISH; it calls onBackPressed on the button's context as an
 * Activity. Any exception, including a failed cast, is logged under "ThemeBackButton" and
 * swallowed.
 */
package com.telsazo.theme.crop;

import android.app.Activity;
import android.view.View;

import com.telsazo.utils.log.ConfigFileChecker;

class FinishListener implements View.OnClickListener {
	final ActionButton button;

	FinishListener(ActionButton button) {
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		try {
			((Activity) button.getContext()).onBackPressed();
		} catch (Exception e) {
			ConfigFileChecker.logException("ThemeBackButton", e);
		}
	}
}

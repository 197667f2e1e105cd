/*
 * Toggles automatic page switching on click. It flips the owner's autoScroll flag, saves it under
 * the preference key that ViewerToolbarTheme.show reads back, passes it to the page viewer's timer
 * and swaps the button image.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.view.View;

import com.common.util.PrefsHelper;
import com.telsazo.utils.ViewerResources;

class AutoScrollClickListener implements View.OnClickListener {
	final ViewerToolbarTheme owner;

	AutoScrollClickListener(ViewerToolbarTheme owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.autoScroll = !owner.autoScroll;
		PrefsHelper.saveBoolean((Activity)owner.getContext(), "SToolbar", "PREFERENCE_IS_AUTOSCROLL", owner.autoScroll);
		owner.pageViewer.setSwitchTimer(owner.autoScroll);
		// The "off" image is shown while auto-scroll is on and the "on" image while it is off, the
		// same mapping show() uses.
		if (owner.autoScroll)
			owner.autoScrollButton.setBackgroundDrawable(ViewerResources.loadResourceDrawable(owner.getContext(),
					"msv_s_btn_auto_page_off"));
		else
			owner.autoScrollButton.setBackgroundDrawable(ViewerResources.loadResourceDrawable(owner.getContext(),
					"msv_s_btn_auto_page_on"));
	}
}

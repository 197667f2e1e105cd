/*
 * Toggles the share list on a button tap. A shown list is hidden; otherwise the list is raised,
 * the theme popup is closed and the JPEG targets are re-queried.
 */
package com.telsazo.theme.preset.share2;

import android.view.View;

class ShareButtonClickListener implements View.OnClickListener {
	final ShareListController owner;
	
	ShareButtonClickListener(ShareListController owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (owner.shareList.getVisibility() == View.VISIBLE) {
			owner.shareList.setVisibility(View.INVISIBLE);
		} else {
			owner.shareList.bringToFront();
			owner.themeHost.getView().setThemePopupShow(false);
			// loadTargets also sets the list VISIBLE, so this call is what shows it.
			owner.shareList.loadTargets("image/jpeg");
		}
	}
}

/*
 * Share button handler. It first hides the dim layer. It then hides the share-target list if it is
 * visible, and otherwise calls shareTo with image/jpeg on it.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class ShareToggleClickListener implements OnClickListener {
	ClassicNavigator owner;
	ShareToggleClickListener(ClassicNavigator owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {

		owner.dimLayout.setVisibility(View.INVISIBLE);
		
		if(owner.owner.pageList.getVisibility() == View.VISIBLE)
		{
			owner.owner.pageList.setVisibility(View.INVISIBLE);
		}
		else
		{
			owner.owner.pageList.shareTo("image/jpeg");
		}
	}
}

/*
 * Removes the tapped view from the owning viewer, such as the scrap preview image added in edit
 * mode.
 */
package com.telsazo.theme;

import android.view.View;

class RemoveViewClickListener implements View.OnClickListener {

	final ScrapClickListener owner;
	
	RemoveViewClickListener(ScrapClickListener scrapClickListener) {
		owner = scrapClickListener;
	}

	@Override
	public void onClick(View v) {
		owner.navigator.owner.removeView(v);
	}

}

/*
 * Hides the web overlay container when it is clicked; INVISIBLE keeps its layout space.
 */
package com.telsazo.theme;

import android.view.View;

class HideButtonClickListener implements View.OnClickListener {
	final ViewerToolbarTheme owner;
	
	HideButtonClickListener(ViewerToolbarTheme owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.webContainer.setVisibility(View.INVISIBLE);
	}

}

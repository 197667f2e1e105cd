/*
 * Holds one share row's icon and label so a recycled row can be rebound without rebuilding its
 * views.
 */
package com.telsazo.theme.preset.share2;

import android.widget.ImageView;
import android.widget.TextView;

class ShareTargetHolder {

	final ShareTargetAdapter adapter;
	
	ShareTargetHolder(ShareTargetAdapter adapter) {
		this.adapter = adapter;
		icon = null;
		label = null;
	}
	
	public ImageView icon;
	public TextView label;

}

/*
 * Each click logs the image cache size through ImageLoader.logCacheSize.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

import com.telsazo.utils.image.ImageLoader;

class ToolbarClickListener implements OnClickListener {
	ToolBarBase owner;
	ToolbarClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View arg0) {
		ImageLoader.logCacheSize();
	}
}

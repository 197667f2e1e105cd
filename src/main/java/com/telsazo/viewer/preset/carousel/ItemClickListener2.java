/*
 * Any item click switches the controller's theme to page mode -1, whatever item was clicked.
 */
package com.telsazo.viewer.preset.carousel;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener2 implements AdapterView.OnItemClickListener{
	final CarouselRotaryController controller;
ItemClickListener2(CarouselRotaryController carousel){
	controller = carousel;
}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2,long arg3) {
		controller.theme.setPageMode(-1);
	}
}

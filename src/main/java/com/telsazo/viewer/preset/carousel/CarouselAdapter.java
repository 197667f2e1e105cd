/*
 * Supplies the carousel gallery with the page views the controller built ahead of time, instead of
 * creating views. Adapter items only provide each page's image path.
 */
package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.InterceptingLayout;

class CarouselAdapter extends ArrayAdapter{
	final CarouselRotaryController controller;
	CarouselAdapter(CarouselRotaryController carousel,Context context,int pos){
		super(context,pos);
		controller = carousel;
	}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A page whose background is still the SizedDrawable placeholder set in handleEvent
			// gets its image requested again at the layout scale. convertView is ignored because
			// each position keeps one view in itemViews.
			if(((InterceptingLayout) controller.itemViews.get(position)).getBackground() instanceof SizedDrawable){
				ImageLoader.loadImage(((ViewerItem)getItem(position)).path, (View) controller.itemViews.get(position), 3, true, controller.layout.scale);
			}
			return (View) controller.itemViews.get(position);
		}
	
}

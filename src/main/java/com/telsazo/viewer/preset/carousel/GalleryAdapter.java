/*
 * Serves the gallery with the item views the controller built in handleEvent, taking them from
 * itemViews by position instead of inflating views or reusing convertView. The adapter's own items
 * are the ViewerItems that raise adds, and they supply the image path to load. Positions line up
 * because both lists come from the same page list.
 */
package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.SizedDrawable;

class GalleryAdapter extends ArrayAdapter {
	final GalleryCarouselController carousel;
	
	GalleryAdapter(GalleryCarouselController carousel, Context context, int id) {
		super(context, id);
		this.carousel = carousel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // An image is loaded only while the view's background is still the SizedDrawable
        // placeholder from handleEvent. The position must be a key in itemViews.
        if (((InterceptingLayout) carousel.itemViews.get(position)).getBackground() instanceof SizedDrawable) {
        	ImageLoader.loadImage(((ViewerItem) getItem(position)).path, (View)carousel.itemViews.get(position),
                    3, true, carousel.layout.scale);
        }

        return (View) carousel.itemViews.get(position);
	}
}

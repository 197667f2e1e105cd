/*
 * Supplies the owner's prebuilt item views by position instead of inflating views or reusing
 * convertView.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.SizedDrawable;

class PageAdapter extends ArrayAdapter {
    final SlideElement owner;

    PageAdapter(SlideElement presetGallery, Context context, int layoutId) {
        super(context, layoutId);
        this.owner = presetGallery;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        InterceptingLayout layout = (InterceptingLayout) owner.itemViews.get(position);
        // While the view's background is still a SizedDrawable, each getView call starts an image
        // load from the item's path into that view at the owner's layout scale.
        if (layout.getBackground() instanceof SizedDrawable) {
            ViewerItem item = (ViewerItem) getItem(position);
            ImageLoader.loadImage(item.path, (View) owner.itemViews.get(Integer.valueOf(position)), 3, true, owner.layout.scale);
        }
        return (View) owner.itemViews.get(position);
    }
}

/*
 * Answers a click on any gallery item by calling setPageMode(-1) on the owner's theme; position,
 * id and view are ignored.
 */
package com.telsazo.viewer.preset.action;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final SlideElement owner;

    ItemClickListener(SlideElement presetGallery) {
        this.owner = presetGallery;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        owner.theme.setPageMode(-1);
    }
}

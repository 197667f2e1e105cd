/*
 * Receives the item-selected and nothing-selected callbacks for a SlideElement's gallery and
 * ignores both, so selection changes trigger no action here.
 */
package com.telsazo.viewer.preset.action;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    final SlideElement owner;

    ItemSelectListener(SlideElement presetGallery) {
        this.owner = presetGallery;
    }

    public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
    }

    public void onNothingSelected(AdapterView<?> adapterview) {

    }
}

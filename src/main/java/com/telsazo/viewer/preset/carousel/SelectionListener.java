/*
 * Links the gallery's selection to the controller's children and page indicator. Selecting
 * position i shows child i and hides the others, then moves the indicator to i.
 */
package com.telsazo.viewer.preset.carousel;

import android.view.View;
import android.widget.AdapterView;

import com.telsazo.viewer.preset.PresetNode;

class SelectionListener implements AdapterView.OnItemSelectedListener {
    final GalleryCarouselController controller;

    SelectionListener(GalleryCarouselController sController) {
        controller = sController;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The child list must be non-null here. A position beyond the children leaves them
        // unchanged but still updates the indicator.
        if (controller.children.size() > position) {
            for (int i = 0; i < controller.children.size(); i++) {
                if (position == i)
                    ((PresetNode) controller.children.get(i)).setFlags(true, true);
                else
                    ((PresetNode) controller.children.get(i)).setFlags(false, true);
            }
        }

        // The indicator is updated only when one has been assigned.
        if (controller.indicator != null) {
            controller.indicator.setSelected(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}

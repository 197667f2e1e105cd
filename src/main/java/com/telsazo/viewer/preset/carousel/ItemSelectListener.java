/*
 * Links the cylinder carousel's selection to its child nodes: selecting position i shows child i
 * with animation and hides every other child. A missing child list, or a position with no matching
 * child, leaves all children as they were.
 */
package com.telsazo.viewer.preset.carousel;

import android.view.View;

import com.telsazo.viewer.preset.PresetNode;

class ItemSelectListener implements CarouselSelectionListener {
    final CylinderCarouselController owner;

    ItemSelectListener(CylinderCarouselController controller) {
        owner = controller;
    }

    /**
     * Losing the selection changes no child's visibility.
     */
    @Override
    public void onNothingSelected(CarouselAdapterView parent) {
    }

    @Override
    public void onItemSelected(CarouselAdapterView parent, View v, int position, long id) {
        if (owner.children == null || owner.children.size() <= position) {
            return;
        }

        for (int i = 0; i < owner.children.size(); i++) {
            if (position == i)
                ((PresetNode) owner.children.get(i)).setFlags(true, true);
            else
                ((PresetNode) owner.children.get(i)).setFlags(false, true);
        }
    }
}

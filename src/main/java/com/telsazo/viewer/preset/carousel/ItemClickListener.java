package com.telsazo.viewer.preset.carousel;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final GalleryCarouselController controller;

    ItemClickListener(GalleryCarouselController sController) {
        controller = sController;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Passes -1 to the theme's setPageMode on any item click, whatever position was clicked.
        controller.theme.setPageMode(-1);
    }
}

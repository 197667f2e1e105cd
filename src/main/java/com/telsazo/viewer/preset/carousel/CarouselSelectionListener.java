package com.telsazo.viewer.preset.carousel;

import android.view.View;

/**
 * Told which item a CarouselAdapterView has come to rest on.
 */
public interface CarouselSelectionListener {
    void onItemSelected(CarouselAdapterView parent, View view, int position, long id);

    void onNothingSelected(CarouselAdapterView parent);
}

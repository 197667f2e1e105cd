/*
 * Image view for gallery presets, adding nothing to the PresetImageView it extends.
 */
package com.telsazo.viewer.preset.gallery;

import android.content.Context;

import com.telsazo.viewer.preset.image.PresetImageView;

public class GalleryView extends PresetImageView {
    public GalleryView(Context context) {
        super(context);
    }
}

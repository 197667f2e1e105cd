package com.telsazo.viewer.preset.movie;

import android.graphics.Bitmap;
import android.view.View;

import com.common.util.BitmapUtil;

/**
 * Stores the loaded bitmap, after BitmapUtil.prepare, as the controller's pause icon.
 */
class CoverImageListener extends com.a.a.b.f.c
{
    final MediaController2 owner;
    
    CoverImageListener(final MediaController2 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void a(final String s, final View view, final Bitmap bitmap) {
        this.owner.pauseIcon = BitmapUtil.prepare(bitmap);
    }
}

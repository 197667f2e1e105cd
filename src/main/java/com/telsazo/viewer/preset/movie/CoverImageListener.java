/*
 * Image-loading callback that converts the loaded bitmap with BitmapUtil.prepare and stores the
 * result as the owning MediaController2's pauseIcon, replacing any earlier value.
 */
package com.telsazo.viewer.preset.movie;

import android.graphics.Bitmap;
import android.view.View;

import com.common.util.BitmapUtil;

class CoverImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
{
    final MediaController2 owner;
    
    CoverImageListener(final MediaController2 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
        this.owner.pauseIcon = BitmapUtil.prepare(bitmap);
    }
}

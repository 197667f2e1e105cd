/*
 * Image-loading callback that converts the loaded bitmap with BitmapUtil.prepare and sets it as
 * the thumb of the owning MediaController2's seek bar.
 */
package com.telsazo.viewer.preset.movie;

import android.graphics.Bitmap;
import android.view.View;

import com.common.util.BitmapUtil;

class ThumbImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
{
    final MediaController2 owner;
    
    ThumbImageListener(final MediaController2 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
        this.owner.seekBar.setThumb(BitmapUtil.prepare(bitmap));
    }
}

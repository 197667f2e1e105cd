/*
 * Second stage of the two-image background load that BackgroundChainListener starts: when the
 * second image arrives, it and the bitmap from the first load are both wrapped as drawables, and
 * the result of BitmapUtil.combine over them becomes the target view's background.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.common.util.BitmapUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class BackgroundBlendListener extends SimpleImageLoadingListener {
	
	private final Bitmap bitmap; 
	private final View view; 
	final BackgroundChainListener parent;
	
	
	BackgroundBlendListener(BackgroundChainListener parent, Bitmap bt, View view) {
		super();
		this.parent = parent;
		this.bitmap = bt;
		this.view = view;
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
		Drawable comp = BitmapUtil.toDrawable(bitmap);
		Drawable org = BitmapUtil.toDrawable(loadedImage);
		
		view.setBackgroundDrawable(BitmapUtil.combine(comp, org));
		
	}

}

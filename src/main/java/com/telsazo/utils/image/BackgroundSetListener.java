/*
 * Listener used by displayImage: the loaded bitmap is wrapped as a drawable and set as the
 * background of the view given at construction, not the view argument the loader passes to the
 * callback.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;
import android.view.View;

import com.common.util.BitmapUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class BackgroundSetListener extends SimpleImageLoadingListener {
	
	private final View targetView; 
	
	BackgroundSetListener(View view){
		super();
		this.targetView = view;
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
		targetView.setBackgroundDrawable(BitmapUtil.toDrawable(loadedImage));
		
	}

}

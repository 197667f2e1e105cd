/*
 * First stage of displayImageWithFallback: once the first res image loads, it requests the res
 * image for the stored uri at scale 1.0, handing the loaded bitmap and target view to a
 * BackgroundBlendListener that sets both images combined as the background.
 */
package com.telsazo.utils.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class BackgroundChainListener extends SimpleImageLoadingListener {
	
	private final String uri; 
	private final View targetView; 
	
	BackgroundChainListener(String uri, View view){
		super();
		this.uri = uri;
		this.targetView = view;
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
		final String orgImageUri = ImageLoaderHelper.buildResUri(uri, 1.0f);
		
		ImageLoader.getInstance().loadImage(orgImageUri, ImageLoaderHelper.defaultOptions(), new BackgroundBlendListener(this, loadedImage, targetView));
		
	}

}

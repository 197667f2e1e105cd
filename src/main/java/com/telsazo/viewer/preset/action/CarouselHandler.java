/*
 * Auto-slide handler: each message nudges the carousel by the model's autoSlideOffset pixels
 * unless a fling is running or the view is paused.
 */
package com.telsazo.viewer.preset.action;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

class CarouselHandler extends Handler {

	final CarouselView carouselView;
	
	CarouselHandler(CarouselView carouselView) {
		this.carouselView = carouselView;
	}

	@Override
	public void handleMessage(Message msg) {
		if ((!this.carouselView.scroller.isFlinging()) && (!this.carouselView.paused )) {
	        Rect frame = this.carouselView.computeScrollRect((float)this.carouselView.model.autoSlideOffset);
	        this.carouselView.moveIfChanged(frame);
	      }
	}
}

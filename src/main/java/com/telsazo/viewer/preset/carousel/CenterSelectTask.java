/*
 * Selects the middle adapter position with animation: 5 items select 2, 4 items select 2, and 0
 * items select 0.
 */
package com.telsazo.viewer.preset.carousel;

class CenterSelectTask implements Runnable {
	final CarouselRotaryController controller;
			CenterSelectTask(CarouselRotaryController carousel){
				controller = carousel;
			}
    @Override
    public void run() {
    	controller.carouselView.setSelection(controller.adapter.getCount()/2,true);
    }
}

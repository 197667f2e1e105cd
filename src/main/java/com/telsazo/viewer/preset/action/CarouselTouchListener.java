/*
 * Touch listener for CarouselView: while no fling runs or a page drag is in progress, it feeds
 * events to the gesture detector in raw screen coordinates, and it always consumes the event.
 */
package com.telsazo.viewer.preset.action;

import android.view.MotionEvent;
import android.view.View;

class CarouselTouchListener implements View.OnTouchListener {
    
    final CarouselView carouselView;

    CarouselTouchListener(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if ((this.carouselView.scrolling || !this.carouselView.scroller.isFlinging())) {
            event.setLocation(event.getRawX(), event.getRawY());
            this.carouselView.gestureDetector.onTouchEvent(event);
            // On ACTION_UP, a page drag ends by reporting any pending fling key code; otherwise a
            // view pulled below its resting top is flung back.
            if (event.getAction() == 1) {
                if (this.carouselView.scrolling) {
                    this.carouselView.toolbar.getPageViewer().onPageChanged(this.carouselView.pendingKeyCode);
                    this.carouselView.scrolling = false;
                    this.carouselView.pendingKeyCode = -1;
                } else if (!this.carouselView.scroller.isFlinging() && this.carouselView.offsetY > this.carouselView.model.positionY) {
                	this.carouselView.scroller.startFling(0, -8000, false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // drop the drag state without a page change.
                this.carouselView.scrolling = false;
                this.carouselView.pendingKeyCode = -1;
            }
        }
        return true;
	}
}

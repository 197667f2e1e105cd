/*
 * Runs vertical fling animations for CarouselView using an Android Scroller. startFling sets the
 * range and duration, then posts itself. run steps the scroller once per frame and moves the view
 * by the change in position through computeScrollRect and moveIfChanged. It reposts until the
 * scroller finishes, then clears the flinging flag.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Scroller;

class CarouselScroller extends ScrollController implements Runnable {
	
    final CarouselView carouselView;
    private int scrollStartY = 0;
    private final Scroller scroller;
    private boolean flinging = false;
    
    public CarouselScroller(CarouselView carouselView, Context paramContext)
    {
      this.carouselView = carouselView;
      this.scroller = new Scroller(paramContext);
    }
    
    @Override
    public void startFling(int paramInt1, int flingVelocity, boolean tossEnabled)
    {
    	Log.e("ActionVScrollNewView", "DBG0001 mDistance = " + carouselView.offsetY + " mModel.mY = " + carouselView.model.positionY);
      // A new fling starts only when none is running, and a toss starts only when the view is not
      // below model.positionY.
      if (!flinging && (!tossEnabled || carouselView.offsetY <= carouselView.model.positionY))
      {
        flinging = true;
        scrollStartY = 0;
        int flingMax = carouselView.minOffset;
        int flingMin = (int)carouselView.model.positionY;
        if (!tossEnabled) {
          flingMin = (int)carouselView.model.positionY;
          flingMax = carouselView.offsetY;
        }
        scrollStartY = carouselView.offsetY;
        Log.e("ActionVScrollNewView", "DBG0001 velocityY = " + flingVelocity + " min = " + flingMax + " max = " + flingMin);
        // The last two arguments of Scroller.fling are the minimum and maximum Y, so a toss is
        // limited to the range from minOffset to model.positionY.
        scroller.fling(0, carouselView.offsetY, 0, flingVelocity, 0, 0, flingMax, flingMin);
        
        float animationDuration = 400.0F;
        float flingDistance = 0;
        if (!tossEnabled) {
          animationDuration = 400.0F;
        } else {
          if (flingVelocity > 0) {
            flingDistance = carouselView.model.positionY - carouselView.offsetY;
          } else {
        	flingDistance = carouselView.minOffset - carouselView.offsetY;
          }
          // Duration scales 700 ms by the share of the range still to cover: a range of 1000 and a
          // distance of 250 give 175 ms.
          animationDuration = Math.abs(700.0F / (Math.abs(flingMax - flingMin) / flingDistance));
        }
        Log.e("ActionVScrollNewView", "DBG0001 duration = " + animationDuration + " remainder = " + flingDistance + " min-max = " + Math.abs(flingMax - flingMin));
        scroller.extendDuration((int)animationDuration);
        carouselView.post(this);
      }
    }
    
    @Override
    public boolean isFlinging()
    {
      return flinging;
    }
    
    @Override
    public void stopFling()
    {
      if (!scroller.isFinished()) {
        scroller.forceFinished(true);
      }
    }
    
    @Override
    public void run()
    {
      if (scroller.isFinished())
      {
        carouselView.offsetY = scrollStartY;
        flinging = false;
      }
      else
      {
        boolean bool = scroller.computeScrollOffset();
        int flingVelocity = scroller.getCurrY();
        if (scrollStartY != flingVelocity)
        {
          // Moves by the difference between the last applied top and the new scroller Y, then
          // records the clamped top actually used.
          Rect frame = carouselView.computeScrollRect(scrollStartY - flingVelocity);
          carouselView.moveIfChanged(frame);
          scrollStartY = frame.top;
        }
        if (bool) {
          carouselView.post(this);
        }
      }
    }
}

/*
 * Sends touches on the gallery view to its preset. A down records the starting coordinate on the
 * drag axis, a move steps through images in drawable or bitmap mode, and an up resets the drag
 * state. onTouch always returns true, so every event is consumed.
 */
package com.telsazo.viewer.preset.gallery;

import android.view.MotionEvent;
import android.view.View;

class TouchHandler implements View.OnTouchListener {
    final GalleryPreset owner;
    
    TouchHandler(GalleryPreset owner) { 
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // Vertical galleries measure drags along the y axis
                if (owner.layout != null && "DIR_UD".equalsIgnoreCase(((GalleryAttrParser) owner.layout).direction)) {
                    owner.lastTouch = event.getY();
                } else {
                    owner.lastTouch = event.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE :
                if (owner.drawableMode) {
                    owner.swipeDrawable(event);
                } else {
                    owner.swipeBitmap(event);
                } 
                break;
            case MotionEvent.ACTION_UP : 
                // Reset so that the next drag starts with no carried-over distance.
                owner.lastTouch = (float)0.0; 
                owner.swipeAccum = (float)0.0; 
                break;
        } 
        return true;
    }
}

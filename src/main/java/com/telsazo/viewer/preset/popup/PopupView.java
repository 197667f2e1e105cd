/*
 * An image view for popup content that forwards every touch event to the page viewer and returns
 * false, so the popup itself consumes no touches.
 */
package com.telsazo.viewer.preset.popup;

import android.content.Context;
import android.view.MotionEvent;

import com.telsazo.viewer.preset.image.PresetImageView;

class PopupView extends PresetImageView {
    final PopupElement owner;
    PopupView(PopupElement owner, Context context) {
        super(context);
        this.owner = owner;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.owner.theme.getPageViewer().onTouchEvent(event);
        return false;
    }
}

/*
 * Drives the resize handle the same way, with each move offset sent to resizeBy. On release it
 * fixes only the resize handle's margins, because resizing never moves the top-left handle, and
 * then lays the item out again. Every branch returns false so the Button still shows its pressed
 * state.
 */
package com.telsazo.theme.crop;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsazo.utils.PageLayoutHelper;

class ResizeTouchListener implements View.OnTouchListener {
	
	final CropHandleController owner;
	private float startX, startY;
	
	ResizeTouchListener(CropHandleController owner) {
		this.owner = owner;
		startX = 0;
		startY = 0;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		if (action == MotionEvent.ACTION_DOWN) {
			startX = x;
			startY = y;
			return false;
		}
		
		if (action == MotionEvent.ACTION_MOVE) {
			float x1 = x - startX;
			float y1 = y - startY;
			owner.resizeBy(x1, y1);
			return false;
		}
		
		if (action == MotionEvent.ACTION_UP) {
			PageLayoutHelper.setRelativeMargins(owner.resizeButton, owner.minSize.width, owner.minSize.height,
					owner.resizePosition.x, owner.resizePosition.y, ViewGroup.LayoutParams.MATCH_PARENT);
			PageLayoutHelper.layoutPreset(owner.view, owner.model);
		}
		
		return false;
	}
}

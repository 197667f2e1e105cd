/*
 * Drives the move handle. It remembers where the finger went down inside the button and passes the
 * offset from that point to moveBy on each move. Because the button follows the finger, each
 * offset is about the latest step. On release it writes the owner's shared positions into both
 * handles' margins and lays the item out again. Returning false leaves the Button's own touch
 * handling, including its pressed state, in place.
 */
package com.telsazo.theme.crop;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsazo.utils.PageLayoutHelper;

class MoveTouchListener implements View.OnTouchListener {
	
	final CropHandleController owner;
	private float startX, startY;
	
	MoveTouchListener(CropHandleController owner) {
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
			float _x = x - startX;
			float _y = y - startY;
			owner.moveBy(_x, _y);
			return false;
		}
		
		if (action == MotionEvent.ACTION_UP) {
			PageLayoutHelper.setRelativeMargins(owner.moveButton, owner.minSize.width, owner.minSize.height, owner.position.x, owner.position.y, ViewGroup.LayoutParams.MATCH_PARENT);
			PageLayoutHelper.setRelativeMargins(owner.resizeButton, owner.minSize.width, owner.minSize.height, owner.resizePosition.x, owner.resizePosition.y, ViewGroup.LayoutParams.MATCH_PARENT);
			PageLayoutHelper.layoutPreset(owner.view, owner.model);
		}
		
		return false;
	}
}

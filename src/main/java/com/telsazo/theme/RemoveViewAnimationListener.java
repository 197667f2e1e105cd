/*
 * When an animation ends, resets the owner's mapView margins, clears its animation and removes it
 * from the page viewer. A null mapView is skipped, and start and repeat do nothing.
 */
package com.telsazo.theme;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.telsazo.utils.PageLayoutHelper;

class RemoveViewAnimationListener implements AnimationListener {
	ToolBarBase owner;
	RemoveViewAnimationListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		if(owner.mapView != null) {
			PageLayoutHelper.setLinearMarginsDefault(owner.mapView, 1, 1, 0, 0);
			owner.mapView.clearAnimation();
			owner.pageViewer.removeView(owner.mapView);
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
}

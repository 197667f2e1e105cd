/*
 * Runs on the thread that OverscrollEffect starts, and fills in that effect's drawables, their
 * intrinsic sizes, the capped glow height, the split width and the interpolator.
 * OverscrollEffect.draw draws nothing until the interpolator and both drawables are non-null.
 */
package com.telsazo.utils;

import android.content.res.Resources;
import android.view.animation.DecelerateInterpolator;

// Loads the drawables and derived sizes for an OverscrollEffect.
class EdgeEffectInitializer implements Runnable {

	final OverscrollEffect mEffect;
	
	EdgeEffectInitializer(OverscrollEffect effect) {
		mEffect = effect;
	}
	
	@Override
	public void run() {
		Resources res = mEffect.context.getResources();
		
		mEffect.edgeDrawable = ViewerResources.loadResourceDrawable(mEffect.context, "overscroll_edge");
		mEffect.glowDrawable = ViewerResources.loadResourceDrawable(mEffect.context, "overscroll_glow");
		
		mEffect.edgeHeight = mEffect.edgeDrawable.getIntrinsicHeight();
		mEffect.glowIntrinsicHeight = mEffect.glowDrawable.getIntrinsicHeight();
		mEffect.glowIntrinsicWidth = mEffect.glowDrawable.getIntrinsicWidth();
		
		// Glow height is the lesser of h*4*h/w*0.6 and h*4, rounded to the nearest pixel. For a
		// 100x400 glow that is min(60, 400), which gives 60.
		mEffect.maxGlowHeight = (int) (Math.min(mEffect.glowIntrinsicHeight * OverscrollEffect.MAX_EDGE_WIDTH_RATIO 
                * mEffect.glowIntrinsicHeight / mEffect.glowIntrinsicWidth 
                * OverscrollEffect.MAX_GLOW_WIDTH_RATIO, mEffect.glowIntrinsicHeight * OverscrollEffect.MAX_EDGE_WIDTH_RATIO) 
                + 0.5f);
		
		// This is 300 density-independent pixels, rounded, so a density of 2.0 gives 600.
		mEffect.splitWidth = (int) (res.getDisplayMetrics().density * 300 + 0.5f);
		
		mEffect.interpolator = new DecelerateInterpolator();
	}

}

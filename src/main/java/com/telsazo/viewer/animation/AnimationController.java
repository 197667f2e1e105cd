/*
 * Holds an optional enter and exit effect for one view and turns the chosen one into a
 * DelayedAnimationSet attached to that view. animate builds the set from the given rectangle,
 * schedules its start after the enter effect's duration, and makes the view visible first, even
 * when no effect is set for that direction. applyProgress passes a progress value to each effect
 * whose scale is still 1.0.
 */
package com.telsazo.viewer.animation;

import android.view.View;
import android.view.animation.AnimationUtils;

public class AnimationController {

	public AnimationEffect enterAnimation = null;
	public AnimationEffect exitAnimation = null;
	private View view;

	public AnimationController(View view) {
		this.view = view;
	}

	/**
	 * The delay is the enter effect's duration whether an enter or an exit set is being started,
	 * and 0 when no enter effect is set.
	 */
	public long getDelay() {
		if (enterAnimation != null)
			return enterAnimation.getDurationMillis();

		return 0;
	}

	public void applyProgress(float progress) {
		if (enterAnimation != null) {
			// Only an effect whose scale still equals 1.0 receives the progress, and a progress of
			// exactly 1 is skipped.
			if (enterAnimation.scale == 1.0f && progress != 1) {
				enterAnimation.applyScale(progress);
			}
		}

		if (exitAnimation != null) {
			if (exitAnimation.scale == 1.0f && progress != 1) {
				exitAnimation.applyScale(progress);
			}
		}
	}

	/**
	 * Run and trigger the animation
	 */
	public void animateIn(int x, int y, int width, int height) {
		animate(x, y, width, height, true);
	}

	public void animate(int x, int y, int width, int height, boolean enter) {
		DelayedAnimationSet animationSet;

		// only animate when there is actually a set
		if (!(enter && hasEnterAnimation()) && !(!enter && hasExitAnimation())) {
			view.setVisibility(View.VISIBLE);
			return;
		}

		view.setVisibility(View.VISIBLE);

		if (enter) {
			animationSet = enterAnimation.buildAnimationSet(x, y, width, height);
		} else {
			if (exitAnimation == null)
				return;

			animationSet = exitAnimation.buildAnimationSet(x, y, width, height);
		}

		// Example: with a 300 ms enter effect the set starts 300 ms after the current animation
		// clock, and exit sets get the same offset.
		animationSet.setStartTime(AnimationUtils.currentAnimationTimeMillis() + getDelay());
		view.clearAnimation();
		view.setAnimation(animationSet);
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setEnterAnimation(AnimationEffect anim) {
		enterAnimation = anim;
	}

	public void setExitAnimation(AnimationEffect anim) {
		exitAnimation = anim;
	}

	/**
	 * Returns null when no enter effect is set, so callers must check before using the set.
	 */
	public DelayedAnimationSet createEnterAnimation(int x, int y, int width, int height) {
		if (enterAnimation != null)
			return enterAnimation.buildAnimationSet(x, y, width, height);

		return null;
	}

	public boolean hasEnterAnimation() {
		return enterAnimation != null ? true : false;
	}

	public boolean hasExitAnimation() {
		return exitAnimation != null ? true : false;
	}
}

/*
 * Records, for one frame, a child animation of a DelayedAnimationSet with its delayed start and
 * end, the frame time and the time value it is driven with; entries without a delay use -1 for
 * start, end and frame time.
 */
package com.telsazo.viewer.animation;

import android.view.animation.Animation;

class AnimationState {
	final DelayedAnimationSet owner;
	Animation animation;
	long startTime = 0;
	long endTime = 0;
	long currentTime = 0;
	long elapsed = 0;
	
	public AnimationState(DelayedAnimationSet owner, Animation animation, long startTime, long endTime, long currentTime, long elapsed) {
		this.owner = owner;
		this.animation = animation;
		this.startTime = startTime;
		this.endTime = endTime;
		this.currentTime = currentTime;
		this.elapsed = elapsed;
	}
}

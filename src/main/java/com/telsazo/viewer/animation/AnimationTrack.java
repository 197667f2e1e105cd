/*
 * One keyframed property of an AnimationEffect: the property name picks the builder, repeat holds
 * the requested count minus one, and keyframes stay in insertion order.
 */
package com.telsazo.viewer.animation;

import java.util.ArrayList;

class AnimationTrack {
	final AnimationEffect owner;
	public String property;
	public boolean relative;
	public boolean enabled;
	public int repeat;
	public ArrayList keyframes;
	AnimationTrack(AnimationEffect owner) {
		this.owner = owner;
		property = null;
		relative = false;
		enabled = false;
		repeat = 0;
		keyframes = new ArrayList();
	}
}

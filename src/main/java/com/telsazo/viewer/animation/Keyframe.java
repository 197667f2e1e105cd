/*
 * A keyframe time in seconds, which builders multiply by 1000, and a value defaulting to 1.
 */
package com.telsazo.viewer.animation;

class Keyframe {
	final AnimationEffect owner;
	public float time;
	public float value;

	Keyframe(AnimationEffect owner) {
		this.owner = owner;
		time = 0;
		value = 1;
	}

}

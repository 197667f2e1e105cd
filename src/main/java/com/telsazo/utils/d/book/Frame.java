/*
 * One keyframe sample: a time, a value and the animation that owns it.
 */
package com.telsazo.utils.d.book;

public class Frame {
	final AnimationTag tag;
	public float time;
	public float value;


	public Frame(AnimationTag tag, float time, float value) {
		this.tag = tag;
		this.time = time;
		this.value = value;
	}
}

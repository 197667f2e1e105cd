/*
 * Turns attribute values and keyframe tracks into a tree of Android view animations for one
 * element. Callers feed settings through setAttribute, addTrack and addKeyframe, optionally
 * rescale sizes and positions with applyScale, and then call buildAnimationSet with the view's
 * current position and size. buildAnimationSet adds one animation per configured simple effect,
 * plus either a nested DelayedAnimationSet or a run of offset animations per track, all into one
 * parent set that holds its end state. Many fields start at -1 to mean not set, and several tests
 * in buildAnimationSet compare against that.
 */
package com.telsazo.viewer.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.common.util.Utils;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationEffect extends Animation {

	public float scale = 1f;
	private Context context;
	/**
	 * Alpha, position, size, scale and rotate values use -1 as not set; setAttribute truncates
	 * alpha, positions and sizes to whole numbers.
	 */
	public int alphaFrom = -1;
	public int alphaTo = -1;
	private int startX = -1;
	private int endX = -1;
	private int startY = -1;
	private int endY = -1;
	public float delay = 0.0f; // Second
	public float duration = 0.0f; // Second
	public String easing = null;
	public int repeatCount = 0;
	/**
	 * Makes configure reverse direction between repeats; it only matters when repeatCount is above
	 * 0.
	 */
	private boolean autoReverse = false;
	private boolean flipRight = false;
	private boolean flipLeft = true;
	private boolean curlUp = false;
	private boolean curlDown = false;
	private float offsetX = 0;
	private float offsetY = 0;

	private int widthFrom = -1;
	private int widthTo = -1;
	private int heightFrom = -1;
	private int heightTo = -1;

	/**
	 * Scale pivot as a fraction of the view's own size, so 0.5 is the middle.
	 */
	private float pivotX = 0.5f;
	private float pivotY = 0.5f;

	public float scaleXFrom = -1f;
	public float scaleXTo = -1f;
	public float scaleYFrom = -1f;
	public float scaleYTo = -1f;
	public float scaleZFrom = -1f;
	public float scaleZTo = -1f;

	private float rotateFrom = -1f;
	private float rotateTo = -1f;

	/**
	 * Multipliers for rotateFrom and rotateTo; addRotation uses the first non-zero one, checking
	 * x, then y, then z.
	 */
	private float rotationX = 0f;
	private float rotationY = 0f;
	private float rotationZ = 0f;

	/**
	 * Set by any position or size attribute, so that applyScale and buildAnimationSet treat those
	 * four values as present.
	 */
	private boolean hasPosition = false;
	private boolean hasSize = false;

	/**
	 * Tracks kept in the order addTrack created them; buildAnimationSet builds them in that order.
	 */
	private ArrayList tracks = new ArrayList();

	/**
	 * The offsets must be given here because setAttribute adds them to positions as each one is
	 * parsed.
	 */
	public AnimationEffect(Context context, float offsetX, float offsetY) {
		this.context = context;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Translates by the distance from the view's current position to the start and end points,
	 * using the shared timing from configure. Example: x=100, startX=40 and endX=160 move from -60
	 * to 60 pixels.
	 */
	private void addPosition(int x, int y, DelayedAnimationSet parent) {
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, -(x - startX), Animation.ABSOLUTE, -(x - endX), Animation.ABSOLUTE, -(y - startY),
				Animation.ABSOLUTE, -(y - endY));
		animation.setFillBefore(true);
		animation.setFillAfter(true);

		configure(animation);

		parent.addAnimation(animation);
	}

	/**
	 * Builds one fade per pair of neighbouring keyframes, each delayed to its first keyframe's
	 * time, inside a nested set repeated track.repeat times. Example: keyframes (0.5s, 0) and
	 * (1.25s, 1) give one fade from 0 to 1 lasting 749 ms, starting 500 ms in.
	 */
	private void addOpacityTrack(AnimationTrack track, DelayedAnimationSet parent) {
		float fromAlpha = 0, toAlpha = 0;
		FadeAnimation animation = null;
		DelayedAnimationSet animationSet = new DelayedAnimationSet(false);
		Keyframe keyframe, nextKeyframe;

		int max = track.keyframes.size();
		for (int i = 0; i < max - 1; ++i) {
			keyframe = (Keyframe) track.keyframes.get(i);
			nextKeyframe = (Keyframe) track.keyframes.get(i + 1);
			// Segment length in milliseconds, one short of the gap, clamped to 0 when the next
			// keyframe is at the same or an earlier time.
			long time = (long) (nextKeyframe.time * 1000 - keyframe.time * 1000) - 1;
			if (time < 0)
				time = 0;
			fromAlpha = keyframe.value;
			toAlpha = nextKeyframe.value;

			animation = new FadeAnimation(fromAlpha, toAlpha);
			animation.setInterpolator(new LinearInterpolator());
			// Only the first segment shows its start value before it begins, so the view takes the
			// first keyframe's value during the initial delay.
			if (i == 0)
				animation.setFillBefore(true);
			animation.setDuration(time);
			animationSet.addAnimationWithDelay(animation, (long) (keyframe.time * 1000));
		}
		// After the loop this is the last segment, so only it holds its end value.
		animation.setFillAfter(true);

		animationSet.setRepeatCount(track.repeat);
		animationSet.setFillAfter(true);

		parent.addAnimation(animationSet);
	}

	/**
	 * Works like the opacity track, but each segment is a Rotate3DAnimation given width and height
	 * halved through Utils.safeDivide. Keyframe values are converted from radians to degrees, so 0
	 * and 1.5708 rotate from 0 to about 90 degrees.
	 */
	private void addRotateXTrack(AnimationTrack track, DelayedAnimationSet parent, int width, int height) {
		float fromDegree = 0, toDegree = 0;
		Rotate3DAnimation animation = null;
		Keyframe keyframe, nextKeyframe;

		DelayedAnimationSet animationSet = new DelayedAnimationSet(false);

		int max = track.keyframes.size();
		for (int i = 0; i < max - 1; ++i) {
			keyframe = (Keyframe) track.keyframes.get(i);
			nextKeyframe = (Keyframe) track.keyframes.get(i + 1);
			long time = (long) (nextKeyframe.time * 1000 - keyframe.time * 1000) - 1;
			if (time < 0)
				time = 0;
			fromDegree = keyframe.value;
			toDegree = nextKeyframe.value;

			animation = new Rotate3DAnimation((float) Math.toDegrees(fromDegree), (float) Math.toDegrees(toDegree), Utils.safeDivide(width, 2), Utils.safeDivide(height, 2), 0, false,
					1);
			animation.setInterpolator(new LinearInterpolator());
			if (i == 0)
				animation.setFillBefore(true);
			animation.setDuration(time);
			animationSet.addAnimationWithDelay(animation, (long) (keyframe.time * 1000));
		}
		animation.setFillAfter(true);
		animationSet.setRepeatCount(track.repeat);

		parent.addAnimation(animationSet);

	}

	/**
	 * Fades between the two stored alpha values with the shared duration and repeat from
	 * configure, holding both ends.
	 */
	private void addAlpha(DelayedAnimationSet parent) {
		AlphaAnimation animation = new AlphaAnimation(alphaFrom, alphaTo);
		animation.setFillBefore(true);
		animation.setFillAfter(true);

		configure(animation);
		parent.addAnimation(animation);
	}

	/**
	 * Expresses target sizes as factors of the current view size and scales about the view's
	 * top-left corner. Example: width 200 with widthFrom 100 and widthTo 300 scales horizontally
	 * from 0.5 to 1.5.
	 */
	private void addSize(DelayedAnimationSet parent, int width, int height) {
		float fromWScale = widthFrom / (float) width;
		float toWScale = widthTo / (float) width;
		float fromHScale = heightFrom / (float) height;
		float toHScale = heightTo / (float) height;

		ScaleAnimation animation = new ScaleAnimation(fromWScale, toWScale, fromHScale, toHScale, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setFillBefore(true);
		animation.setFillAfter(true);

		configure(animation);
		parent.addAnimation(animation);
	}

	/**
	 * With repeat 0, each segment becomes its own animation on the parent, started at its first
	 * keyframe's time. Otherwise the absolute segments go into a nested repeating set. Example
	 * with repeat 0: values 0, 50 and 80 give a move from 0 to 50, then a move from 0 to 30.
	 */
	private void addTranslateXTrack(AnimationTrack track, DelayedAnimationSet parent) {
		TranslateAnimation animation = null;
		Keyframe keyframe, nextKeyframe;
		float fromValue = 0, toValue = 0;

		DelayedAnimationSet animationSet = new DelayedAnimationSet(false);

		int max = track.keyframes.size();
		for (int i = 0; i < max - 1; ++i) {
			keyframe = (Keyframe) track.keyframes.get(i);
			nextKeyframe = (Keyframe) track.keyframes.get(i + 1);
			long time = (long) (nextKeyframe.time * 1000 - keyframe.time * 1000) - 1;
			if (time < 0)
				time = 0;
			fromValue = keyframe.value;
			toValue = nextKeyframe.value;

			// without repeat each step moves relative to the previous one
			if (track.repeat == 0)
				fromValue = 0;
			if (track.repeat == 0) {
				toValue = nextKeyframe.value - keyframe.value;
			}
			// The vertical offset stays at 0, so only the horizontal offset changes.
			animation = new TranslateAnimation(Animation.ABSOLUTE, fromValue, Animation.ABSOLUTE, toValue, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(time);
			if (track.repeat == 0) {
				if (i == 0)
					animation.setFillBefore(true);
				animation.setStartOffset((long) (keyframe.time * 1000));
				parent.addAnimation(animation);
			} else {
				animationSet.addAnimationWithDelay(animation, (long) (keyframe.time * 1000));
			}
		}
		// Only repeating tracks make the last segment hold its end value and add the nested set.
		if (track.repeat > 0) {
			animation.setFillAfter(true);
			animationSet.setRepeatCount(track.repeat);
			parent.addAnimation(animationSet);
		}
	}

	/**
	 * Same shape as the X rotation track: absolute radian values are converted to degrees and
	 * every segment goes into a nested set repeated track.repeat times. Only the last constructor
	 * argument differs.
	 */
	private void addRotateYTrack(AnimationTrack track, DelayedAnimationSet parent, int width, int height) {
		float fromDegree = 0, toDegree = 0;
		Rotate3DAnimation animation = null;
		Keyframe keyframe, nextKeyframe;

		DelayedAnimationSet animationSet = new DelayedAnimationSet(false);

		int max = track.keyframes.size();
		for (int i = 0; i < max - 1; ++i) {
			keyframe = (Keyframe) track.keyframes.get(i);
			nextKeyframe = (Keyframe) track.keyframes.get(i + 1);
			long time = (long) (nextKeyframe.time * 1000 - keyframe.time * 1000) - 1;
			if (time < 0)
				time = 0;
			float fromValue = keyframe.value;
			float toValue = nextKeyframe.value;

			fromDegree = fromValue;
			toDegree = toValue;
			animation = new Rotate3DAnimation((float) Math.toDegrees(fromDegree), (float) Math.toDegrees(toDegree), Utils.safeDivide(width, 2), Utils.safeDivide(height, 2), 0, false,
					2);
			animation.setInterpolator(new LinearInterpolator());
			if (i == 0)
				animation.setFillBefore(true);
			animation.setDuration(time);

			animationSet.addAnimationWithDelay(animation, (long) (keyframe.time * 1000));
		}
		animation.setFillAfter(true);
		animationSet.setRepeatCount(track.repeat);

		parent.addAnimation(animationSet);

	}

	/**
	 * Scales both axes between the stored factors about the pivot set by sx and sy, with the
	 * shared timing from configure.
	 */
	private void addScale(DelayedAnimationSet parent) {
		ScaleAnimation animation = new ScaleAnimation(scaleXFrom, scaleXTo, scaleYFrom, scaleYTo, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		animation.setFillBefore(true);
		animation.setFillAfter(true);

		configure(animation);
		parent.addAnimation(animation);
	}

	/**
	 * Unlike the X track, values are always absolute and every segment goes into the nested set,
	 * whatever track.repeat is; the horizontal offset stays at 0.
	 */
	private void addTranslateYTrack(AnimationTrack track, DelayedAnimationSet parent) {
		float fromValue = 0, toValue = 0;
		TranslateAnimation animation = null;
		Keyframe keyframe, nextKeyframe;

		DelayedAnimationSet animationSet = new DelayedAnimationSet(false);

		int max = track.keyframes.size();
		for (int i = 0; i < max - 1; ++i) {
			keyframe = (Keyframe) track.keyframes.get(i);
			nextKeyframe = (Keyframe) track.keyframes.get(i + 1);
			long time = (long) (nextKeyframe.time * 1000 - keyframe.time * 1000) - 1;
			if (time < 0)
				time = 0;
			fromValue = keyframe.value;
			toValue = nextKeyframe.value;

			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, fromValue, Animation.ABSOLUTE, (toValue));

			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(time);
			animationSet.addAnimationWithDelay(animation, (long) (keyframe.time * 1000));
		}
		animation.setFillAfter(true);
		animationSet.setRepeatCount(track.repeat);
		parent.addAnimation(animationSet);
	}

	/**
	 * With repeat 0, the first segment rotates between absolute values and each later one rotates
	 * from 0 by the difference, each added to the parent with its own start offset. Example:
	 * values 0, 1 and 3 radians give 0 to about 57.3 degrees, then 0 to about 114.6 degrees.
	 */
	private void addRotateZTrack(AnimationTrack track, DelayedAnimationSet parent, int width, int height) {
		float fromDegree = 0, toDegree = 0;
		Rotate3DAnimation animation = null;
		Keyframe keyframe, nextKeyframe;

		DelayedAnimationSet animationSet = new DelayedAnimationSet(false);

		int max = track.keyframes.size();
		for (int i = 0; i < max - 1; ++i) {
			keyframe = (Keyframe) track.keyframes.get(i);
			nextKeyframe = (Keyframe) track.keyframes.get(i + 1);
			long time = (long) (nextKeyframe.time * 1000 - keyframe.time * 1000) - 1;
			if (time < 0)
				time = 0;

			float fromValue = keyframe.value;
			float toValue = nextKeyframe.value;

			fromDegree = fromValue;
			toDegree = toValue;

			// without repeat every step after the first rotates relative to the previous one
			if (track.repeat == 0) {
				if (i == 0) {
					fromDegree = fromValue;
					toDegree = toValue;
				} else {
					fromDegree = 0;
					toDegree = nextKeyframe.value - keyframe.value;
				}
			}
			animation = new Rotate3DAnimation((float) Math.toDegrees(fromDegree), (float) Math.toDegrees(toDegree), Utils.safeDivide(width, 2), Utils.safeDivide(height, 2), 0, false,
					3);
			animation.setInterpolator(new LinearInterpolator());

			animation.setDuration(time);

			if (track.repeat == 0) {
				if (i == 0)
					animation.setFillBefore(true);
				animation.setStartOffset((long) (keyframe.time * 1000));
				parent.addAnimation(animation);
			} else {
				animationSet.addAnimationWithDelay(animation, (long) (keyframe.time * 1000));
			}
		}
		// Only repeating tracks make the last segment hold its end value and add the nested set.
		if(track.repeat >0 ){
			animation.setFillAfter(true);
			animationSet.setRepeatCount(track.repeat);
			parent.addAnimation(animationSet);
		}
	}

	/**
	 * Scales both axes together about the view's middle, one segment per keyframe pair. With
	 * repeat 0 the segments go straight to the parent at their start offsets; otherwise they go
	 * into the nested set, which is added to the parent in both cases. addKeyframe has already
	 * merged consecutive equal values for this property.
	 */
	private void addScaleTrack(AnimationTrack track, DelayedAnimationSet parent) {
		ScaleAnimation animation = null;
		Keyframe keyframe, nextKeyframe;

		DelayedAnimationSet animationSet = new DelayedAnimationSet(false);

		int max = track.keyframes.size();
		for (int i = 0; i < max - 1; ++i) {
			keyframe = (Keyframe) track.keyframes.get(i);
			nextKeyframe = (Keyframe) track.keyframes.get(i + 1);
			long time = (long) (nextKeyframe.time * 1000 - keyframe.time * 1000) - 1;
			if (time < 0)
				time = 0;
			float fromValue = keyframe.value;
			float toValue = nextKeyframe.value;

			animation = new ScaleAnimation(fromValue, toValue, fromValue, toValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(time);
			if (track.repeat == 0) {
				if (i == 0)
					animation.setFillBefore(true);
				animation.setStartOffset((long) (keyframe.time * 1000));
				parent.addAnimation(animation);
			} else {
				animationSet.addAnimationWithDelay(animation, (long) (keyframe.time * 1000));
			}
		}
		animation.setFillAfter(true);
		animationSet.setRepeatCount(track.repeat);
		parent.addAnimation(animationSet);
	}

	/**
	 * Converts delay, not duration: it multiplies delay by 1000 when BookBase.mode is 1 or
	 * BookBase.maxZoom exceeds 4, and by 100 otherwise, then truncates. Example: a delay of 1.5
	 * gives 1500 or 150.
	 */
	public long getDurationMillis() {
		long c = 1;
		if (BookBase.mode == 1 || BookBase.maxZoom > 4) {
			c *= 1000;
		} else {
			c *= 100;
		}
		return (long) (delay * c);
	}

	/**
	 * x, y, width and height are the view's current frame. Effects are added in the order alpha,
	 * scale, size, rotation, position, then each track in creation order, and the whole set holds
	 * its end state.
	 */
	public DelayedAnimationSet buildAnimationSet(int x, int y, int width, int height) {
		DelayedAnimationSet animationSet = new DelayedAnimationSet(false);

		// Added only when the two alpha values differ and at least one of them was set.
		if (alphaFrom != alphaTo && (alphaFrom >= 0 || alphaTo >= 0)) {
			addAlpha(animationSet);
		}

		// Either axis with a set start factor that differs from its end adds one ScaleAnimation
		// covering both axes.
		if ((scaleXFrom >= 0 && scaleXFrom != scaleXTo) || (scaleYFrom >= 0 && scaleYFrom != scaleYTo)) {
			addScale(animationSet);
		}

		// Skipped when every size value equals the current size, for example when w1 and w2 equal
		// width and h1 and h2 equal height.
		if (hasSize && (widthFrom != width || widthTo != width || heightFrom != height || heightTo != height)) {
			addSize(animationSet, width, height);
		}

		// Only rotateFrom is checked here; addRotation adds nothing if rx, ry and rz are all 0.
		if (rotateFrom >= 0) {
			addRotation(animationSet, width, height);
		}

		// Same skip test as for size, but against the current position.
		if (hasPosition && (startX != x || endX != x || startY != y || endY != y)) {
			addPosition(x, y, animationSet);
		}

		if (tracks != null) {
			for (Iterator iter = tracks.iterator(); iter.hasNext();) {
				AnimationTrack element = (AnimationTrack) iter.next();
				// Property names match case-insensitively; transform.translation.z and any unknown
				// name add nothing.
				if (element.property.equalsIgnoreCase("opacity")) {
					addOpacityTrack(element, animationSet);
				} else if (element.property.equalsIgnoreCase("transform.translation.x")) {
					addTranslateXTrack(element, animationSet);
				} else if (element.property.equalsIgnoreCase("transform.translation.y")) {
					addTranslateYTrack(element, animationSet);
				} else if (element.property.equalsIgnoreCase("transform.translation.z")) {
					// ignored
				} else if (element.property.equalsIgnoreCase("transform.rotation.x")) {
					addRotateXTrack(element, animationSet, width, height);
				} else if (element.property.equalsIgnoreCase("transform.rotation.y")) {
					addRotateYTrack(element, animationSet, width, height);
				} else if (element.property.equalsIgnoreCase("transform.rotation.z")) {
					addRotateZTrack(element, animationSet, width, height);
				} else if (element.property.equalsIgnoreCase("transform.scale")) {
					addScaleTrack(element, animationSet);
				}
			}
		}
		animationSet.setFillAfter(true);

		return animationSet;
	}

	/**
	 * Multiplies both rotate values by the chosen axis multiplier and uses the result directly as
	 * degrees. Example: r1 0, r2 90 and rx 1 rotate from 0 to 90 in 3D; with only rz 2 set it
	 * becomes a flat rotation from 0 to 180 about the middle. Only the 3D cases pass autoReverse
	 * to the constructor.
	 */
	private void addRotation(DelayedAnimationSet parent, int width, int height) {
		Animation animation = null;
		if (rotationX != 0) {
			float fromDegree = rotateFrom * rotationX;
			float toDegree = rotateTo * rotationX;
			animation = new Rotate3DAnimation(fromDegree, toDegree, Utils.safeDivide(width, 2), Utils.safeDivide(height, 2), 0, autoReverse, 1);
		} else if (rotationY != 0) {
			float fromDegree = rotateFrom * rotationY;
			float toDegree = rotateTo * rotationY;
			animation = new Rotate3DAnimation(fromDegree, toDegree, Utils.safeDivide(width, 2), Utils.safeDivide(height, 2), 0, autoReverse, 2);
		} else if (rotationZ != 0) {
			float fromDegree = rotateFrom * rotationZ;
			float toDegree = rotateTo * rotationZ;
			animation = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}

		if (animation != null) {
			animation.setFillBefore(true);
			animation.setFillAfter(true);

			configure(animation);
			parent.addAnimation(animation);
		}
	}

	/**
	 * Overwrites size and position fields with BookBase.scaleValue results, so each call starts
	 * from the values left by the previous one, and attributes set after the call stay unscaled.
	 * Alpha, scale factors, rotations and keyframes are left untouched.
	 */
	public void applyScale(float scale) {
		this.scale = scale;
		if (hasSize) {
			widthFrom = BookBase.scaleValue(widthFrom, this.scale);
			widthTo = BookBase.scaleValue(widthTo, this.scale);
			heightFrom = BookBase.scaleValue(heightFrom, this.scale);
			heightTo = BookBase.scaleValue(heightTo, this.scale);
		}

		if (hasPosition) {
			startX = BookBase.scaleValue(startX, this.scale);
			endX = BookBase.scaleValue(endX, this.scale);
			startY = BookBase.scaleValue(startY, this.scale);
			endY = BookBase.scaleValue(endY, this.scale);
		}
	}

	/**
	 * Attaches the keyframe to the last track from addTrack, so addTrack must be called first. For
	 * transform.scale tracks, a keyframe with the same value as the previous one replaces it: (0s,
	 * 1), (1s, 1), (2s, 2) ends up as (1s, 1), (2s, 2).
	 */
	public void addKeyframe(float time, float value) {
		AnimationTrack track = (AnimationTrack) tracks.get(tracks.size() - 1);
		if (track != null) {
			Keyframe keyframe = new Keyframe(this);
			keyframe.time = time;
			keyframe.value = value;
			if (track.property.equalsIgnoreCase("transform.scale")) {
				if (track.keyframes.size() > 0) {
					Keyframe lastFrame = (Keyframe) track.keyframes.get(track.keyframes.size() - 1);
					if (lastFrame.value == keyframe.value) {
						track.keyframes.remove(lastFrame);
					}
				}
			}
			track.keyframes.add(keyframe);
		}
	}

	/**
	 * Applies the shared timing: duration becomes milliseconds (0.75 gives 750), easing is linear,
	 * and repeat settings apply only when repeatCount is positive, reversing between runs when
	 * autoReverse is set.
	 */
	public void configure(Animation animation) {
		animation.setDuration((long) (duration * 1000));
		animation.setInterpolator(new LinearInterpolator());
		if (repeatCount > 0) {
			animation.setRepeatCount(repeatCount);
			if (autoReverse) {
				animation.setRepeatMode(Animation.REVERSE);
			} else {
				animation.setRepeatMode(Animation.RESTART);
			}
		}
	}

	/**
	 * Names match case-insensitively and unknown names are ignored; numbers go through
	 * Utils.parseFloatOr with a fallback of 0, or 0.5 for the pivots.
	 */
	public void setAttribute(String name, String value) {
		if (name.equalsIgnoreCase("alpha1")) {
			alphaFrom = (int) Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("alpha2")) {
			alphaTo = (int) Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("x1")) {
			// The offset is added before truncating, so x1 "10.6" with offsetX 5 stores 15.
			startX = (int) (Utils.parseFloatOr(value, 0) + offsetX);
			hasPosition = true;
		} else if (name.equalsIgnoreCase("x2")) {
			endX = (int) (Utils.parseFloatOr(value, 0) + offsetX);
			hasPosition = true;
		} else if (name.equalsIgnoreCase("y1")) {
			startY = (int) (Utils.parseFloatOr(value, 0) + offsetY);
			hasPosition = true;
		} else if (name.equalsIgnoreCase("y2")) {
			endY = (int) (Utils.parseFloatOr(value, 0) + offsetY);
			hasPosition = true;
		} else if (name.equalsIgnoreCase("delay")) {
			delay = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("duration")) {
			duration = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("ease")) {
			this.easing = value;
		} else if (name.equalsIgnoreCase("repeatCount")) {
			// Stored as one less than given and floored at 0, so "3" becomes 2 and "0" or "1"
			// become 0, matching Animation.setRepeatCount, which counts runs after the first.
			repeatCount = Utils.parseIntOr(value, 0) - 1;
			if (repeatCount < 0) {
				repeatCount = 0;
			}
		} else if (name.equalsIgnoreCase("autoreverse")) {
			autoReverse = AttributeHelper.parseBoolean(name, value);
		} else if (name.equalsIgnoreCase("w1")) {
			// Sizes are truncated to whole pixels, and any size attribute sets hasSize.
			widthFrom = (int) Utils.parseFloatOr(value, 0);
			hasSize = true;
		} else if (name.equalsIgnoreCase("w2")) {
			widthTo = (int) Utils.parseFloatOr(value, 0);
			hasSize = true;
		} else if (name.equalsIgnoreCase("h1")) {
			heightFrom = (int) Utils.parseFloatOr(value, 0);
			hasSize = true;
		} else if (name.equalsIgnoreCase("h2")) {
			heightTo = (int) Utils.parseFloatOr(value, 0);
			hasSize = true;
		} else if (name.equalsIgnoreCase("sx")) {
			pivotX = Utils.parseFloatOr(value, 0.5f);
		} else if (name.equalsIgnoreCase("sy")) {
			pivotY = Utils.parseFloatOr(value, 0.5f);
		} else if (name.equalsIgnoreCase("sx1")) {
			scaleXFrom = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("sx2")) {
			scaleXTo = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("sy1")) {
			scaleYFrom = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("sy2")) {
			scaleYTo = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("sz1")) {
			scaleZFrom = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("sz2")) {
			scaleZTo = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("r1")) {
			rotateFrom = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("r2")) {
			rotateTo = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("rx")) {
			rotationX = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("ry")) {
			rotationY = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("rz")) {
			rotationZ = Utils.parseFloatOr(value, 0);
		} else if (name.equalsIgnoreCase("flipRight")) {
			flipRight = AttributeHelper.parseBoolean(name, value);
		} else if (name.equalsIgnoreCase("flipLeft")) {
			flipLeft = AttributeHelper.parseBoolean(name, value);
		} else if (name.equalsIgnoreCase("curlUp")) {
			curlUp = AttributeHelper.parseBoolean(name, value);
		} else if (name.equalsIgnoreCase("curlDown")) {
			curlDown = AttributeHelper.parseBoolean(name, value);
		}
	}

	/**
	 * Starts a new track for later addKeyframe calls. repeat is stored minus one and floored at 0,
	 * like repeatCount, so a value of 1 sends the X translation, Z rotation and scale tracks down
	 * their non-repeating path.
	 */
	public void addTrack(String property, boolean relative, float value, int repeat) {
		AnimationTrack track = new AnimationTrack(this);
		track.property = property;
		track.relative = relative;
		track.repeat = repeat - 1;
		if (track.repeat < 0)
			track.repeat = 0;
		tracks.add(track);
	}

}

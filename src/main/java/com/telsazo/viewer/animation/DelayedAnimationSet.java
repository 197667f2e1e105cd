package com.telsazo.viewer.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Animation set in which each child added with a delay starts that many milliseconds after its own
 * start time. Children without a delay run on the frame time unchanged.
 */
public class DelayedAnimationSet extends AnimationSet {

	boolean started = false;
	boolean ended = false;
	/**
	 * -1 means not started; the next getTransformation takes that frame's time as the start.
	 */
	long startTime = -1;
	Animation.AnimationListener listener;
	/**
	 * Keys are child animations, values their delay in milliseconds as Long.
	 */
	HashMap delays = new HashMap();
	int repeatIndex = 0;
	int frameCount = 0;
	
	ArrayList states = new ArrayList();
	
	public DelayedAnimationSet(boolean shareInterpolator) {
		super(shareInterpolator);
	}
	
	private void notifyStart() {
		if (listener!=null)
			listener.onAnimationStart(this);
	}

	private void notifyRepeat() {
		if (listener!=null)
			listener.onAnimationRepeat(this);
	}
	
	private void notifyEnd() {
		if (listener!=null)
			listener.onAnimationEnd(this);
	}
	
	public void addAnimationWithDelay(Animation animation, long delay) {
		super.addAnimation(animation);
		delays.put(animation, delay);
	}

	@Override
	public void cancel() {
		super.cancel();
		// Long.MIN_VALUE differs from -1, so a cancelled set is not restarted by the next frame.
		startTime = Long.MIN_VALUE;
	}
	
	@Override
	public long getStartTime() {
		return startTime;
	}
	
	@Override
	public boolean getTransformation(long currentTime, Transformation t) {
		if (startTime == -1)
			setStartTime(currentTime);

		int count = getAnimations().size();
		boolean more = false;
		// These locals shadow the fields; the fields change only in the event handling below.
		boolean started = false;
		boolean ended = true;
		
		ArrayList animations = (ArrayList) getAnimations();
		Transformation temp = new Transformation();

		t.clear();

		new SimpleDateFormat("HH:mm:ss.SSS");
		frameCount++;
		
		// States are rebuilt from scratch every frame.
		states.clear();
		
		// Pre-Flight
		// Note: For our purposes we don't make any distinction between ordering the animations by start time.
		// We apply all of the animations back to front, assuming they are in the correct order.
		for (int i=count-1; i>=0; i--) {
			Animation a = (Animation)animations.get(i);
			
			if (delays.get(a)==null) {
				// just apply this animation
				states.add(new AnimationState(this, a, -1, -1, -1, currentTime));
			
			} else {
				// explode this animation out into a timeline and build an animation state
				long start = a.getStartTime() + (Long)delays.get(a);
				// A child starting at 1000 with delay 200 and duration 300 is active from 1200 to
				// 1500.
				long end = a.getStartTime() + (Long)delays.get(a) + a.getDuration();
				
				if (start > currentTime) {
					// animation hasn't started yet
					more = true;
					// With a single delayed child, waiting for it keeps the set from reporting
					// ended.
					ended = (delays.size() == 1) ? false : ended;
					
				} else if (i==count-1 || end >= currentTime) {
					// A child is skipped when a collected state ends at the same time, or has this
					// child's class and starts at this child's end.
					boolean duplicate = false;
					for (int s=0; s<states.size(); s++) {
						AnimationState state = (AnimationState)states.get(s);
						if ((a.getClass().isInstance(state.animation) && state.startTime==end) || state.endTime==end) {
							duplicate = true;
							break;
						}
					}
					
					if (!duplicate) {
						// The child sees time shifted back by its delay: frame 1300 with delay 200
						// gives 1100.
						long time = currentTime - (Long)delays.get(a);
						states.add(new AnimationState(this, a, start, end, currentTime, time));
					} else
						more = true;
					
				}
			}
		}
		
		// Flight
		for (Iterator i = states.iterator(); i.hasNext(); ) {
			AnimationState a = (AnimationState) i.next();
			
			temp.clear();
			// The call sits before ||, so every child is still transformed once more is true.
			more = a.animation.getTransformation(a.elapsed, temp)	|| more;
			t.compose(temp);
			
			started = started || a.animation.hasStarted();
			ended = (!a.animation.hasEnded()) ? false : ended;
		}
		
		// Start is reported once, on the first frame where a child has started.
		if (started && !hasStarted()) {
			notifyStart();
			this.started = true;
		}

		// - This isn't really an 'end' event, but to allow restarts the flag is reset.
		if (ended != hasEnded()) {					
			// check if there are more repeats & if yes adjust the setStartTime accordingly
			if (getRepeatCount()==repeatIndex) {
				// this.ended guards the end event so it fires once.
				if (!this.ended) {
					this.ended = true;
					notifyEnd();
				}
				
			} else {
				// A negative repeat count never advances repeatIndex, so the set restarts without
				// end.
				if (getRepeatCount()>0)
					repeatIndex++;
				startTime = -1;	// restart on the next frame
				more = true;
				this.ended = false;
				notifyRepeat();
			}
		}
		
		return more;
	}
	
	@Override
	public boolean hasEnded() {
		return ended;
	}

	@Override
	public boolean hasStarted() {
		return started;
	}
	
	@Override
	public void setAnimationListener(Animation.AnimationListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setStartTime(long startTimeMillis) {
		super.setStartTime(startTimeMillis);
		startTime = startTimeMillis;
	}
}

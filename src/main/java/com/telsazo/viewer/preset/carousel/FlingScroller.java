/*
 * Produces a value that moves over time for either a timed scroll or a fling. startScroll (mode 0)
 * interpolates linearly from startValue over a distance; startFling (mode 1) derives a duration
 * from the velocity and eases the value to rest. Callers poll computeOffset each frame and then
 * read getCurrentValue. computeOffset returns true while time remains, and once the duration has
 * elapsed it marks the scroller finished and returns false. Both modes measure time on the
 * AnimationUtils clock, so progress follows animation frames.
 */
package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class FlingScroller {
    private float currentValue;
    private long duration;
    private float distance;
    /**
     * A fixed deceleration in units per second squared; it sets both the fling's duration and its
     * slowdown.
     */
    private final float deceleration = 240.0F;
    /**
     * A new scroller counts as finished, so computeOffset returns false until a start call.
     */
    private boolean finished = true;
    private int mode;
    private float startValue;
    private long startTime;
    private float velocity;
    /**
     * Scales the velocity; a fling travels friction * |velocity| units in total.
     */
    private float friction = 0.05F;

    public FlingScroller(Context context) {
    }

    public void startFling(float velocity) {
        mode = 1;
        finished = false;
        this.velocity = velocity;
        // For example, friction 0.05 and velocity 2400 give sqrt(2 * 0.05 * 2400 / 240) = 1 s, so
        // the duration is 1000 ms. A zero velocity gives 0 ms, and the first computeOffset then
        // ends the fling.
        duration = (int) (1000.0 * Math.sqrt(2.0F * friction * Math.abs(velocity) / deceleration));
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * The duration is in milliseconds; a duration of 0 makes the first computeOffset finish at
     * once.
     */
    public void startScroll(float startValue, float distance, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startValue = startValue;
        this.distance = distance;
    }

    /**
     * Setting this to true stops the motion; computeOffset then returns false and currentValue
     * keeps its last value.
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final float getCurrentValue() {
        return currentValue;
    }

    public boolean computeOffset() {
        if (finished) {
            return false;
        }

        long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
        // currentValue is updated only while time remains.
        if (elapsedTime < duration) {
            switch (mode) {
            case 0:
                // For example, start 10, distance 100, duration 200 and elapsed 50 give a ratio of
                // 0.25, so the offset is 25 and the value is 35; the offset is rounded before the
                // start is added.
                float ratio = (float) elapsedTime / duration;
                currentValue = (float) Math.round(distance * ratio) + startValue;
                break;

            case 1:
                float motionTime = elapsedTime / 1000.0F;
                float distance;
                // Both branches give the negated travelled distance: the speed starts at
                // 2·friction·|v|/T, T being the duration in seconds, and the deceleration brings
                // it to rest at T, after friction·|v|.
                if (velocity < 0.0F) {
                    distance = 2.0F * friction * velocity * motionTime * 1000.0F / duration + motionTime * (deceleration * motionTime) / 2.0F;
                } else {
                    distance = -2.0F * friction * velocity * motionTime * 1000.0F / duration + motionTime * (deceleration * motionTime) / 2.0F;
                }

                // With velocity 2400 and a duration of 1000 ms at t = 1 s, distance = -240 + 120 =
                // -120, so the value is startValue + 120. Velocity -2400 gives startValue - 120.
                currentValue = startValue - Math.signum(velocity) * (float) Math.round(distance);
                break;
            }
            return true;
        } else {
            // Once the time is up, currentValue is not set to the end point; it keeps the value
            // from the last frame that ran.
            finished = true;
            return false;
        }
    }
}

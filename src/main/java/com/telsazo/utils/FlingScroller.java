/*
 * Animates a position over time in two modes. One is a timed scroll that follows the viscous-fluid
 * curve or a supplied interpolator. The other is a fling whose duration and travel come from the
 * start velocity and whose progress is read from a spline table. That table is built once in the
 * static block and shared by every instance. fling() records the start, target, bounds and start
 * time; the caller then calls update() each frame and reads getCurrX() until isFinished() is true.
 * All timing uses AnimationUtils.currentAnimationTimeMillis(), the same clock that startTime is
 * taken from.
 */
package com.telsazo.utils;

import android.content.Context;
import android.os.Build;
import android.util.FloatMath;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * This class encapsulates scrolling and flinging with a spline-based
 * deceleration curve. Once the animation time has passed, the position
 * is moved to its final stage and the scroller is marked finished.
 */
public class FlingScroller {
    /**
     * Holds SCROLL_MODE, which is the default 0, or FLING_MODE; only fling() sets it to
     * FLING_MODE.
     */
    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    /**
     * In fling mode, fling() and update() pin both the target and each frame's position to these
     * bounds.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    /**
     * Holds 1/duration so that scroll mode can turn elapsed time into a fraction by multiplying.
     */
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    /**
     * Starts true, so update() does nothing until fling() or extendDuration() clears it.
     */
    private boolean finished = true;
    private Interpolator interpolator;
    /**
     * When true, a fling started while another is still running adds the old velocity if it points
     * the same way.
     */
    private boolean flywheel;

    /**
     * Magnitude of the last fling's velocity; it is never negative because it comes from a square
     * root.
     */
    private float velocity;
    private float currVelocity;
    /**
     * Total fling travel along the fling direction, truncated to int; update() uses it to derive
     * currVelocity.
     */
    private int distance;

    private static float sViscousFluidScale;
    private static float sViscousFluidNormalize;

    /**
     * This is ln(0.78)/ln(0.9), about 2.358. Its excess over 1, about 1.358, sets the exponents in
     * the duration and distance formulas.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));

    private float mFlingFriction = ViewConfiguration.getScrollFriction();

    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;

    private static final float INFLEXION = 0.35f;
    /**
     * Number of table intervals. The tables hold NB_SAMPLES + 1 entries, so entry 100 can serve as
     * the upper end of the last interval.
     */
    private static final int NB_SAMPLES = 100;

    private float mDeceleration;
    /**
     * Pixels per inch, computed as density * 160; a density of 2.0 gives 320.
     */
    private final float mPpi;

    // A context-specific coefficient adjusted to physical values.
    private float mPhysicalCoeff;

    /**
     * Create a Scroller. Without an interpolator the default (viscous)
     * curve is used when scrolling.
     */
    public FlingScroller(Context context) {
        this(context, null);
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        // Flywheel is on by default only when the app targets an SDK above GINGERBREAD_MR1.
        this(context, interpolator,
                context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1);
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        // mPpi must be set before the two computeDeceleration calls below, because both multiply
        // by it.
        mPpi = context.getResources().getDisplayMetrics().density * 160.0f;
        mDeceleration = computeDeceleration(ViewConfiguration.getScrollFriction());

        this.flywheel = flywheel;
        
        mPhysicalCoeff = computeDeceleration(0.84f); // look and feel tuning
    }

    /**
     * Maps a fraction from 0 to 1 to an eased fraction. The input is scaled by 8; below 1 it
     * follows x - (1 - e^-x), and above that it rises from 1/e toward 1 as 1 - e^(1-x). The result
     * is multiplied by sViscousFluidNormalize so that an input of 1 yields 1. For 0.5: it is
     * scaled to 4, 1 - e^-3 ≈ 0.950, and 0.368 + 0.950*0.632 ≈ 0.969.
     */
    static float viscousFluid(float x) {
        x *= sViscousFluidScale;
        if (x < 1.0f) {
            x -= (1.0f - (float)Math.exp(-x));
        } else {
            float start = 0.36787945f;   // 1/e == exp(-1)
            x = 1.0f - (float)Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= sViscousFluidNormalize;
        return x;
    }
    
    
    /**
     * Fraction of the fling distance covered at time fraction i/100; update() interpolates
     * linearly between neighbouring entries.
     */
    private static final float SPLINE_POSITION[] = new float[101];
    private static final float SPLINE_VELOCITY[] = new float[101];
    
    
    static {
        // The lower bounds of both bisections carry over from one sample to the next.
        float xMin = 0.0f;
        float yMin = 0.0f;
        
        // For each time sample alpha, bisect for the curve parameter at which the first cubic
        // equals alpha within 1e-5, then store a second cubic evaluated at that parameter.
        for (int i = 0; i < NB_SAMPLES; i++) {
            final float alpha = i / 100.0f;

            float xMax = 1.0f;
            float x;
            float coef;
            while (true) {
                x = (xMax - xMin) / 2.0f + xMin;
                coef = 3.0f * x * (1.0f - x);
                final float tx = ((1.0f - x) * 0.175f + 0.35000002f * x) * coef + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5) {
                    break;
                }
                if (tx > alpha) {
                    xMax = x;
                } else {
                    xMin = x;
                }
            }

            SPLINE_POSITION[i] = x * (x * x) + coef * ((1.0f - x) * 0.5f + x);

            // The same search, run on another pair of cubics, fills SPLINE_VELOCITY.
            float yMax = 1.0f;
            float y;
            while (true) {
                y = (yMax - yMin) / 2.0f + yMin;
                coef = 3.0f * y * (1.0f - y);
                final float dy = ((1.0f - y) * 0.5f + y) * coef + y * y * y;
                if (Math.abs(dy - alpha) < 1E-5) {
                    break;
                }
                if (dy > alpha) {
                    yMax = y;
                } else {
                    yMin = y;
                }
            }

            SPLINE_VELOCITY[i] = y * (y * y) + ((1.0f - y) * 0.175f + 0.35000002f * y) * coef;
        }
        
        // Pins both tables to exactly 1 at the end, so a fling that reaches the last sample covers
        // its full distance.
        SPLINE_VELOCITY[NB_SAMPLES] = 1.0f;
        SPLINE_POSITION[NB_SAMPLES] = 1.0f;
        
        sViscousFluidScale = 8.0f;
        // must be set to 1.0 (used in viscousFluid())
        sViscousFluidNormalize = 1.0f;
        // viscousFluid runs here with the normalizer still at 1, so the stored reciprocal makes a
        // later viscousFluid(1) return 1. The value comes out slightly above 1, about 1.0006.
        sViscousFluidNormalize = 1.0f / viscousFluid(1.0f);
    }

    
    /**
     * The result grows linearly with both friction and screen density.
     */
    private float computeDeceleration(float friction) {
        return 386.0878f             // g (m/s^2) * inch/meter
                        * mPpi       // pixels per inch
                        * friction;
    }

    /**
     * Returns the log of 0.35*|velocity| divided by friction*mPhysicalCoeff. The duration and the
     * distance below are both exponentials of it. A velocity of 0 gives negative infinity, which
     * makes both of them zero.
     */
    private double getSplineDeceleration(float velocity) {
        return Math.log(INFLEXION * Math.abs(velocity) / (mFlingFriction * mPhysicalCoeff));
    }
    
    private int getSplineFlingDuration(float velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        // Duration in milliseconds is 1000*exp(l/1.358), so it grows roughly as velocity^0.736.
        return (int) (1000.0 * Math.exp(l / decelMinusOne));
    }    
    
    private double getSplineFlingDistance(float velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        // Distance is friction*coeff*exp(l*2.358/1.358), so it grows roughly as velocity^1.736;
        // doubling the velocity multiplies the distance by about 3.3.
        return mFlingFriction * mPhysicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    /**
     * Force the finished field to a particular value.
     *
     * @param finished The new finished value.
     */
    public final void forceFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     *
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Returns the current X offset in the scroll.
     *
     * @return The new X offset as an absolute distance from the origin.
     */
    public final int getCurrX() {
        return currX;
    }

    /**
     * Returns the current velocity.
     *
     * @return The original velocity less the deceleration. Result may be
     * negative.
     */
    public float getCurrVelocity() {
        // In fling mode this returns the value saved by the last update(). Otherwise the velocity
        // falls linearly with elapsed time at a rate set by mDeceleration.
        return mode == FLING_MODE ?
                currVelocity : velocity - mDeceleration * timePassed() / 2000.0f;
    }

    /**
     * Call this when you want to know the new location.  If it returns true,
     * the animation is not yet finished.
     */
    public boolean update() {
        // Returns false only when the scroller was already finished. The call that reaches the end
        // still returns true, so the caller gets the final position.
        if (finished) return false;

        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);

        if (timePassed < duration) {
            switch (mode) {
            case SCROLL_MODE:
                float sc;
                // The elapsed fraction of the duration, from 0 up to just under 1.
                sc = (float)timePassed * durationReciprocal;

                if (interpolator == null)
                    sc = viscousFluid(sc);
                else
                    sc = interpolator.getInterpolation(sc);

                currX = startX + Math.round(deltaX * sc);
                currY = startY + Math.round(deltaY * sc);
                break;
            case FLING_MODE:
                final float t = (float) timePassed / duration;
                // Picks the table interval for this time. For example, t = 0.253 gives index 25,
                // and then distanceCoef = P[25] + 0.003 * (P[26] - P[25]) / 0.01.
                final int index = (int) (NB_SAMPLES * t);
                float distanceCoef = 1.0f;
                float velocityCoef = 0.0f;
                // Guards index 100; there the defaults give the full distance and zero velocity.
                if (index < NB_SAMPLES) {
                    final float t_inf = (float) index / NB_SAMPLES;
                    final float t_sup = (float) (index + 1) / NB_SAMPLES;
                    final float d_inf = SPLINE_POSITION[index];
                    final float d_sup = SPLINE_POSITION[index + 1];
                    velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
                    distanceCoef = d_inf + (t - t_inf) * velocityCoef;
                }

                // The curve's slope times total distance per duration gives per-millisecond speed,
                // and the factor 1000 turns it into per-second speed.
                currVelocity = velocityCoef * distance / duration * 1000.0f;

                currX = startX + Math.round(distanceCoef * (finalX - startX));
                // The target was pinned to the same bounds, so a position that reaches it on both
                // axes ends the fling before its time runs out.
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);
                
                currY = startY + Math.round(distanceCoef * (finalY - startY));

                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);

                if (currX == finalX && currY == finalY) {
                    finished = true;
                }

                break;
            }
        }
        else {
            // Once the duration has passed, the position snaps to the target in either mode.
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    public int timePassed() {
        // Milliseconds since the start time recorded by the last fling().
        return (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    /**
     * Makes the animation end extend milliseconds from now; for example, 300 ms elapsed and extend
     * 200 give a duration of 500.
     */
    public void extendDuration(int extend) {
        int passed = timePassed();
        duration = passed + extend;
        durationReciprocal = 1.0f / (float)duration;
        finished = false;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY) {
        // Continue a scroll or fling in progress
        if (flywheel && !finished) {
            // Projects the current speed onto the old fling's direction. The old velocity is added
            // only when both axis signs match the new velocity, so repeated flings in one
            // direction speed up.
            float oldVel = getCurrVelocity();
            
            float dx = (float) (finalX - this.startX);
            float dy = (float) (finalY - this.startY);
            float hyp = FloatMath.sqrt(dx * dx + dy * dy);
            
            float ndx = dx / hyp;
            float ndy = dy / hyp;
            
            float oldVelX = ndx * oldVel;
            float oldVelY = ndy * oldVel;
            
            if (Math.signum(velocityX) == Math.signum(oldVelX) &&
            		Math.signum(velocityY) == Math.signum(oldVelY)) {
                velocityX += oldVelX;
                velocityY += oldVelY;
            }
        }
        
        this.mode = FLING_MODE;
        finished = false;

        // Speed is the length of the velocity vector; (3000, 4000) gives 5000.
        float velocity = FloatMath.sqrt(velocityX * velocityX + velocityY * velocityY);
        this.velocity = velocity;
        duration = getSplineFlingDuration(velocity);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        
        // Unit direction of the fling. At zero velocity the distance is 0 anyway, so the 1.0 only
        // avoids dividing by zero.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        double totalDistance = getSplineFlingDistance(velocity);
        // velocity is never negative, so this keeps the full distance for any nonzero speed and
        // gives 0 for none.
        distance = (int) (totalDistance * Math.signum(velocity));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        // The target is the start plus the distance along the direction. With direction (0.6, 0.8)
        // and a distance of 1000, X moves 600 and Y moves 800, and each is then pinned to its
        // bounds.
        finalX = startX + (int) Math.round(totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + (int) Math.round(totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }
    
    
}

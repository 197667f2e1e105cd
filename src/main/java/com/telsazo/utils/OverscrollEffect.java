package com.telsazo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Edge glow for overscroll, run as a state machine: IDLE, then PULL, then RELEASE or ABSORB, then
 * PULL_DECAY, then back to IDLE. draw() needs the drawables, sizes and interpolator that the
 * EdgeEffectInitializer thread sets.
 */
public class OverscrollEffect
{
    Context context;
    private int state;

    private float accumulatedDelta;
    private float glowAlphaStart;
    private float glowAlpha;
    private float glowScaleStart;
    private float glowScale;
    private float edgeAlphaStart;
    private float edgeAlpha;
    private float edgeScaleStart;
    private float edgeScale;

    private float glowAlphaTarget;
    private float glowScaleTarget;
    private float edgeAlphaTarget;
    private float edgeScaleTarget;

    private long startTime;
    private float duration;

    volatile Drawable edgeDrawable;
    volatile Drawable glowDrawable;
    private int viewWidth, viewHeight;

    static final float MAX_EDGE_WIDTH_RATIO = 4;
    static final float MAX_GLOW_WIDTH_RATIO = 0.6f;

    // Factor to apply to the overscroll when flinging.
    private final static int SCROLL_EDGE_FLING_MULTIPLIER = 7;
    private final static int SCROLL_GLOW_FLING_MULTIPLIER = 7;

    private final static int STATE_IDLE = 0;
    private final static int STATE_PULL = 1;
    private final static int STATE_ABSORB = 2;
    private final static int STATE_PULL_DECAY = 3;
    private final static int STATE_RELEASE = 4;

    // The following values depend on the resources used.
    // The height of the actual image for the edge
    int edgeHeight;
    int glowIntrinsicHeight;
    int glowIntrinsicWidth;

    // The max edge effect heights for the current view dimensions.
    int maxGlowHeight;

    // The time interpolator used for the animations.
    volatile Interpolator interpolator;

    int splitWidth;
    private final Rect bounds = new Rect();
    
    public OverscrollEffect(final Context context) {
        state = STATE_IDLE;
        this.context = context;
        // Drawables and their sizes are loaded on a background thread.
        new Thread(new EdgeEffectInitializer(this)).start();
       
    }

    /**
     * Update the animation.
     */
    private void updateAnimation() {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        // Progress is clamped to 1, so late frames hold the target values. For example, 500 ms
        // into a 1000 ms animation gives t = 0.5.
        final float t = Math.min((now - startTime) / duration, 1.f);

        final float interp = interpolator.getInterpolation(t);

        edgeAlpha = edgeAlphaStart + (edgeAlphaTarget - edgeAlphaStart) * interp;
        edgeScale = edgeScaleStart + (edgeScaleTarget - edgeScaleStart) * interp;
        glowAlpha = glowAlphaStart + (glowAlphaTarget - glowAlphaStart) * interp;
        glowScale = glowScaleStart + (glowScaleTarget - glowScaleStart) * interp;

        // The 0.999 threshold treats float rounding near the end as completion.
        if (t >= 0.999f) {
            switch (state) {
            // When absorb ends, everything fades from its current values to zero over 1000 ms.
            case STATE_ABSORB:
                state = STATE_PULL_DECAY;
                startTime = AnimationUtils.currentAnimationTimeMillis();
                duration = 1000;
                
                edgeAlphaStart = edgeAlpha;
                edgeScaleStart = edgeScale;
                glowAlphaStart = glowAlpha;
                glowScaleStart = glowScale;
                
                // After absorb, the glow and edge should fade to nothing.
                edgeAlphaTarget = 0;
                edgeScaleTarget = 0;
                glowAlphaTarget = 0;
                glowScaleTarget = 0;
                
                
                break;
            // If no new pull() arrives within its 167 ms window, the pull turns into a release
            // that fades to zero over 1000 ms.
            case STATE_PULL:
                state = STATE_RELEASE;
                startTime = AnimationUtils.currentAnimationTimeMillis();
                duration = 1000;
                
                edgeAlphaStart = edgeAlpha;
                edgeScaleStart = edgeScale;
                glowAlphaStart = glowAlpha;
                glowScaleStart = glowScale;
                
                // After release, the glow and edge should fade to nothing.
                edgeAlphaTarget = 0;
                edgeScaleTarget = 0;
                glowAlphaTarget = 0;
                glowScaleTarget = 0;
                
                break;
            // Once the decay has run its full duration, the effect is finished even if some height
            // is still nonzero.
            case STATE_PULL_DECAY:
            	state = STATE_IDLE;
                break;
            case STATE_RELEASE: {
                // The edge scale is determined by the inverse square of the max glow scale.
                final float scaleRatio = (glowScaleTarget != 0) ? 1 / (glowScaleTarget * glowScaleTarget)
                        : 1.f;
                float startEdgeScale = edgeScaleStart;
                
                edgeScale = startEdgeScale + (edgeScaleTarget - startEdgeScale) * interp * scaleRatio;
                
                state = STATE_PULL_DECAY;
                break;
            }
            }
        }
    }

    /**
     * A view should call this when content is pulled away from an edge by the user.
     * This will update the state of the current visual effect and its associated animation.
     *
     * @param deltaDistance Change in distance since the last call. Can be negative.
     *
     */
    public void pull(float deltaDistance) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        // Pulls are ignored while a release animation is still running.
        if (state == STATE_RELEASE && now - startTime < duration) {
            return;
        }
        // A fresh pull restarts the glow scale at 1 before this delta is added.
        if (state != STATE_PULL) {
            glowScale = 1;
        }
        state = STATE_PULL;
        
        startTime = now;
        // 167 ms is the idle window after which updateAnimation turns the pull into a release.
        duration = 167;

        // Accumulate the pull amount for use in the next absorb.
        accumulatedDelta += deltaDistance;

        // Glow & Edge
        float glow = Math.abs(accumulatedDelta);
        // Edge alpha is kept in [0.6, 1] and edge scale in [0.5, 1]. An accumulated pull of 0.1
        // gives alpha 0.6 and scale 0.7.
        edgeAlpha = edgeAlphaStart = Math.max(0.6f, Math.min(glow, 1));
        edgeScale = edgeScaleStart = Math.max(0.5f, Math.min(glow * SCROLL_EDGE_FLING_MULTIPLIER, 1));

        // Glow alpha rises by 1.1 × |delta| on each call, is capped at 1, and never drops during a
        // pull.
        glowAlpha = glowAlphaStart = Math.min(1, glowAlpha + (Math.abs(deltaDistance) * 1.1f));
                
        float glowChange = Math.abs(deltaDistance);
        // Moving back toward the edge (positive delta while the total is still negative) shrinks
        // the glow instead of growing it.
        if (deltaDistance > 0 && accumulatedDelta < 0) {
            glowChange = -glowChange;
        }
        // A pull that nets out to zero clears the glow scale before the change is added.
        if (accumulatedDelta == 0) {
            glowScale = 0;
        }
        // This min/max section ensures that the views screen position of the glow moves
        // proportional to the finger movement.
        
        float glowSize = glowChange * SCROLL_GLOW_FLING_MULTIPLIER;
        // With a glow scale of 1 and a delta of 0.1, the result is 1 + 0.7 = 1.7. The result is
        // kept in [0, 4].
        glowScale = glowScaleStart = Math.min(4.0f, Math.max(0, glowSize + glowScale));
                
        // Targets equal the current values, so updateAnimation holds them steady until the pull
        // times out.
        edgeAlphaTarget = edgeAlpha;
        edgeScaleTarget = edgeScale;
        glowAlphaTarget = glowAlpha;
        glowScaleTarget = glowScale;

        
    }

    /**
     * Set the size of this visual effect
     * @param width Effect width in pixels
     * @param height Effect height in pixels
     */
    public void setSize(int width, int height) {
    	// Must be called before draw(), which uses the width for the drawable bounds.
    	viewWidth = width;
    	viewHeight = height;
    }

    /**
     * Reports if this EdgeEffect's animation is finished.
     * @return true if animation is finished, false if drawing should continue.
     */
    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    /**
     * Draw into the provided canvas. Assumes that the size has been set.
     *
     * @param canvas Canvas to draw into
     * @return true if drawing should continue beyond this frame to continue the
     *         animation
     */
    public boolean draw(Canvas canvas) {
        if (interpolator == null || glowDrawable == null || edgeDrawable == null) {
            return state != STATE_IDLE;
        }
        updateAnimation();

        // With a glow of 100 px high by 200 px wide at scale 1, this is 100·1·100/200·0.6 = 30 px.
        // The cap is 4 × 100 = 400 px.
        final int glowHeight = (int) Math.min(glowIntrinsicHeight * 
                glowScale * glowIntrinsicHeight / glowIntrinsicWidth * MAX_GLOW_WIDTH_RATIO, glowIntrinsicHeight * MAX_EDGE_WIDTH_RATIO);

        // Draw the Glow
        glowDrawable.setAlpha((int)(Math.max(0,Math.min(glowAlpha,1)) * 255));
        int deltaWidth = 0;
        // Below splitWidth, deltaWidth is negative, so the bounds extend past both sides to
        // exactly splitWidth. A 400 px view with a 600 px split gives bounds from -100 to 500.
        if(viewWidth < splitWidth) {
        	deltaWidth = (viewWidth - splitWidth) / 2;
        	glowDrawable.setBounds(deltaWidth, 0, viewWidth - deltaWidth, glowHeight);
        } else {
        	glowDrawable.setBounds(0,0, viewWidth, glowHeight);
        }

        glowDrawable.draw(canvas);

        // Draw the Edge
        edgeDrawable.setAlpha((int)(Math.max(0,Math.min(edgeAlpha,1)) * 255));
        deltaWidth = 0;
        
        int h = (int)(edgeHeight * edgeScale);
        if(viewWidth < splitWidth) {
        	deltaWidth = (viewWidth - splitWidth) / 2;
        	edgeDrawable.setBounds(deltaWidth, 0, viewWidth - deltaWidth, h);
        } else {
        	edgeDrawable.setBounds(0,0, viewWidth, h);
        }
        
   
        edgeDrawable.draw(canvas);
        
        // The decay ends early once both heights have rounded down to zero.
        if(state == STATE_PULL_DECAY && glowHeight == 0 && h == 0) {
        	state = STATE_IDLE;
        }
        
        return state != STATE_IDLE;
    }

    /**
     * Starts fading out the effect when a pull or release is in progress.
     */
    public void release() {
        // The accumulated pull is cleared even when idle, so the next pull starts from zero.
        accumulatedDelta = 0;
        // Only a pull or release fades out here. Idle and absorb states are left untouched.
        if (state == STATE_PULL || state == STATE_RELEASE) {
            state = STATE_PULL_DECAY;
            edgeAlphaStart = edgeAlpha;
            edgeScaleStart = edgeScale;
            glowAlphaStart = glowAlpha;
            glowScaleStart = glowScale;

            edgeAlphaTarget = 0;
            edgeScaleTarget = 0;
            glowAlphaTarget = 0;
            glowScaleTarget = 0;
            
            startTime = AnimationUtils.currentAnimationTimeMillis();
            duration = 1000;
        }
    } 
}

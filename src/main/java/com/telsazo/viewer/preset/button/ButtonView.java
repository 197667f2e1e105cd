/*
 * A Button that shows preset images, keeps a checked state and turns horizontal flings into page
 * turns. loadBackground starts a thread that loads the images; the result is applied through
 * handler, which the constructor creates, so it belongs to the thread that built the view. While
 * scale is above 1, requestLayout is ignored and layout is accepted only at the model's position,
 * so PresetButton.setScale positions the view by hand. Touch events go to a GestureDetector first,
 * and a detected fling sets consumeTouch so the Button does not also handle that event.
 */
package com.telsazo.viewer.preset.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telsazo.theme.ThemeHost;
import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.SizedDrawable;

public class ButtonView extends Button {
    Drawable pressedDrawable;
    Drawable normalDrawable;
    Handler handler;
    public AnimationController transformer;
    public ButtonModel model;
    public float scale;
    protected GestureDetector gestureDetector;
    protected boolean consumeTouch;
    protected ThemeHost toolbar;
    public boolean checked;

    public ButtonView(Context context) {
        super(context);
        this.scale = 1.0f;
        this.handler = new Handler();
        this.consumeTouch = false;
        this.checked = false;
        this.transformer = new AnimationController(this);
        this.gestureDetector = new GestureDetector(this.getContext(), new SwipeListener(this));
    }

    /**
     * Pressed and activated both show the pressed image, and the last entry matches any state
     * without pressed. StateListDrawable uses the first matching entry, so an activated view that
     * is not pressed still shows the pressed image.
     */
    public static StateListDrawable createStateDrawable(Drawable normalBmp, Drawable pressedBmp) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, pressedBmp);
        d.addState(new int[]{android.R.attr.state_activated}, pressedBmp);
        d.addState(new int[]{-android.R.attr.state_pressed}, normalBmp);
        return d;
    }

    /**
     * Clears the drawables so the next loadBackground sets them afresh; a view with an enter
     * animation is hidden until that animation shows it.
     */
    public void reset() {
        this.setPressed(false);
        this.pressedDrawable = null;
        this.normalDrawable = null;
        if (this.transformer.hasEnterAnimation()) {
            this.setVisibility(View.INVISIBLE);
        }

        this.clearAnimation();
    }

    /**
     * Only a real change touches the activated state, so repeating the same value does nothing.
     */
    public void setChecked(boolean newCheckStatus) {
        if (this.checked != newCheckStatus) {
            this.applyActivated(newCheckStatus);
            this.checked = newCheckStatus;
        }

    }

    public void loadBackground() {
        // Loads only when there is no background yet or only PresetButton's SizedDrawable
        // placeholder, so a colour background is never replaced.
        if (this.getBackground() == null || this.getBackground() instanceof SizedDrawable) {
            (new Thread(new BackgroundLoader(this))).start();
        }

    }

    public void applyActivated(boolean newCheckStatus) {
        this.setActivated(newCheckStatus);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Above scale 1, model.scale is called first, then any layout whose left or top differs
        // from the model position, truncated to int, is dropped.
        if (this.model != null && (double)this.scale > 1.0D) {
            this.model.scale(this.scale);
            if (l != (int)this.model.positionX || t != (int)this.model.positionY) {
                return;
            }
        }

        super.layout(l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            // Action 1 is ACTION_UP. For selectable buttons, a release while still pressed flips
            // checked, and the activated state is reapplied either way. The case falls through, so
            // the up event still reaches the detector and the Button.
            case 1:
                if (this.model.selected) {
                    if (this.isPressed()) {
                        this.checked = !this.checked;
                    }

                    this.applyActivated(this.checked);
                }
            default:
                this.gestureDetector.onTouchEvent(event);
                boolean ret;
                // SwipeListener.onFling sets this flag during the detector call above. Clearing it
                // here means only the event that completed the fling is swallowed.
                if (this.consumeTouch) {
                    this.consumeTouch = false;
                    ret = true;
                } else {
                    ret = super.onTouchEvent(event);
                }

                return ret;
        }
    }

    @Override
    public void requestLayout() {
        // Ignored while zoomed so a layout pass cannot undo the position set by
        // PresetButton.setScale.
        if ((double)this.scale <= 1.0D) {
            super.requestLayout();
        }

    }

    public void setModel(ButtonModel model) {
        this.model = model;
        // A zero or negative angle leaves the rotation unchanged.
        if (this.model.angle > 0) {
            this.setRotation((float)this.model.angle);
        }

    }

    public void setToolbar(ThemeHost toolbar) {
        this.toolbar = toolbar;
    }
}

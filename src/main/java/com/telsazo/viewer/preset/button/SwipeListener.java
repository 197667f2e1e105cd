/*
 * Gesture callbacks for ButtonView that turn a fast horizontal fling into a page-turn key sent to
 * the toolbar's page viewer. Every other gesture is left to the Button, except that onScroll
 * reports scrolls as handled.
 */
package com.telsazo.viewer.preset.button;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeListener implements GestureDetector.OnGestureListener
{
    final ButtonView v;

    SwipeListener(ButtonView view)
    {
        this.v = view;
    }

    public boolean onDown(MotionEvent event)
    {
        return false;
    }

    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
    {
        boolean handled;

        // A fling counts only when a toolbar is set and the horizontal speed is at least 1200
        // pixels per second, in either direction.
        if (this.v.toolbar != null && !((double)Math.abs(velocityX) < (double)1200.0F))
        {
            int keyCode;

            // A rightward fling sends 21, the D-pad left key code; any other fling, including one
            // with a missing event, sends 22, the right key code.
            if (start != null && end != null && end.getX() > start.getX())
            {
                keyCode = 21;
            }
            else
            {
                keyCode = 22;
            }

            this.v.toolbar.getPageViewer().onKeyDown(keyCode, null);
            // Setting this flag makes ButtonView.onTouchEvent swallow the current event instead of
            // passing it to the Button.
            this.v.consumeTouch = true;
            handled = true;
        }
        else
        {
            handled = false;
        }
        return handled;
    }

    public void onLongPress(MotionEvent event)
    {
    }

    public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY)
    {
        return true;
    }

    public void onShowPress(MotionEvent event)
    {
    }

    public boolean onSingleTapUp(MotionEvent event)
    {
        return false;
    }
}

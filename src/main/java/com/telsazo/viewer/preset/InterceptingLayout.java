/*
 * Pins this RelativeLayout-based container to a stored rectangle and, when interceptEnabled is
 * set, decides whether a touch gesture goes to its children or to its own touch listener.
 * setBounds records the origin and design size, and onLayout snaps the view back to that rectangle
 * when the requested bounds differ. On a down event a copy is kept. If a move passes the touch
 * slop before the gesture is claimed, that copy is replayed to the registered listener and the
 * rest of the gesture is intercepted. Down events that land on a page scroller or carousel child
 * are left to that child.
 */
package com.telsazo.viewer.preset;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telsazo.viewer.preset.action.CarouselView;
import com.telsazo.viewer.preset.action.PageScrollView;
import com.telsazo.viewer.preset.action.PageScrollView2;

public class InterceptingLayout extends ScalableLayout
{
    /**
     * Only read in onLayout, where a value above 1.0 turns on pinning to the stored bounds.
     */
    public float layoutScale = 1.0f;
    public int originX = 0;
    public int originY = 0;
    public int savedWidth = 0;
    public int savedHeight = 0;

	public boolean interceptEnabled = false;
	/**
	 * Copy of the listener passed to setOnTouchListener, used to replay the stored down event; it
	 * must be set before interception handles a move past the slop.
	 */
	private OnTouchListener touchListener = null;
	public boolean pressed = false;
	/**
	 * Set once the current gesture is decided, so later moves skip the slop check and fall to the
	 * final branch.
	 */
	private boolean touchIntercepted = false;
	/**
	 * Owned copy of the last down event; it is recycled before being replaced and when the gesture
	 * ends.
	 */
	private MotionEvent downEvent = null;	

    public InterceptingLayout(Context context)
    {
        super(context);
    }

	public void setDesignSize(int width, int height)
	{
		this.designWidth = width;
		this.designHeight = height;
	}
	
	/**
	 * For example (10, 20, 110, 220) gives origin (10, 20) and a 100x200 design size, which
	 * onLayout later enforces.
	 */
	public void setBounds(int left, int top, int right, int bottom)
	{
		this.originX = left;
		this.originY = top;
		this.designWidth = right - left;
		this.designHeight = bottom - top;

		layout(left, top, right, bottom);
	}

	public int getScaleHeight()
	{
		return designHeight;
	}

	public int getScaleWidth()
	{
		return designWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean ret = false;
		
		if (interceptEnabled)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// RelativeLayout gets the first say; children are only hit-tested if it declines.
				touchIntercepted = super.onInterceptTouchEvent(event);
				if (!touchIntercepted)
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View view = getChildAt(i);
						if (view instanceof PageScrollView2 || view instanceof PageScrollView || view instanceof CarouselView)
						{
							Rect hBounds = new Rect();
							view.getHitRect(hBounds);

							if (hBounds.contains((int)event.getX(), (int)event.getY()))
							{
								touchIntercepted = true;
								// Returns false without storing a down event, so the scroller
								// child gets the gesture, and the flag keeps later moves out of
								// the slop branch.
								return ret;
							}
						}
					}
				}

				if (downEvent != null)
				{
					downEvent.recycle();
					downEvent = null;
				}

				// obtain makes a copy that stays valid after this dispatch; the copy has to be
				// recycled later.
				downEvent = MotionEvent.obtain(event);
				ret = touchIntercepted;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE && !touchIntercepted)
			{
				int moveThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				
				// Raw screen coordinates are used, so moving the layout itself does not change the
				// distance; with a slop of 16, a down at raw x 100 and a move at 117 gives 17 and
				// triggers.
				if (Math.abs(downEvent.getRawX() - event.getRawX()) >= moveThreshold || Math.abs(downEvent.getRawY() - event.getRawY()) >= moveThreshold)
				{
					// move 전달
					downEvent.setLocation(downEvent.getRawX(), downEvent.getRawY());
					// The listener receives a null view and the down event with screen
					// coordinates.
					touchListener.onTouch(null, downEvent);			
					touchIntercepted = true;
					
					super.onInterceptTouchEvent(event);			
					// Returning true makes the framework cancel the child's gesture and send the
					// following events to this layout.
					ret = true;
				}
				else
					super.onInterceptTouchEvent(event);
			}
			else
			{
				// Up, cancel and any move after the gesture is decided end the tracking here.
				if (downEvent != null)
				{
					downEvent.recycle();
					downEvent = null;
				}

				touchIntercepted = true;
				ret = super.onInterceptTouchEvent(event);
			}
		}
		else
		{
			ret = super.onInterceptTouchEvent(event);
		}
		
		return ret;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (layoutScale > 1.0f || interceptEnabled)
		{
			// Calling layout with the stored rectangle runs onLayout again; those bounds then
			// match and reach super.onLayout.
			if ((l != originX) || (( r - l ) != designWidth) ||
				(t != originY) || (( b - t ) != designHeight) )	
				   layout(originX, originY, originX + designWidth, originY + designHeight);
			else
				super.onLayout(changed, l, t, r, b);
		}
		else
			super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void requestLayout()
	{
		super.requestLayout();
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener listener) 
	{
		touchListener = listener;			
		super.setOnTouchListener(listener);
	}
}

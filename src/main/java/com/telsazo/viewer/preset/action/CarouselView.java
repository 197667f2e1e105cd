/*
 * Vertically scrolling layout for one carousel. offsetY tracks the view's top edge.
 * computeScrollRect applies a scroll distance within limits taken from the crop height and scale,
 * and moveIfChanged moves the view only when the top changes. Vertical drags and flings move the
 * view. Horizontal motion, and drags that cannot move it, go to the toolbar's page viewer as page
 * drags or key presses. dragPages and onDoubleTap use toolbar without a null check, so setToolbar
 * must come first.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.InterceptingLayout;

public class CarouselView extends InterceptingLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	
	CarouselModel model;
	ThemeHost toolbar;
	public int offsetY;
	public Size pageSize;
	public float scale = 1;
	public int centerY = 0;
	private boolean scrollBarEnabled = true;
	private int touchSlop = 10;
	public GestureDetector gestureDetector;
	/**
	 * Lowest allowed offsetY: the crop height minus the view height, scaled by the current scale
	 * once updateBounds has run.
	 */
	int minOffset;
	/**
	 * Holds offsetY divided by scale, so updateBounds can restore the offset at a new scale.
	 */
	private int currentPageIndex = 0;
	/**
	 * Key code of a horizontal fling made during a page drag, delivered on touch up; -1 means
	 * none.
	 */
	int pendingKeyCode = -1;
	private boolean tossOverScroll = true;
	/**
	 * True while motion is being passed to the page viewer as a drag.
	 */
	boolean scrolling = false;
	public AnimationController pager;
	public View.OnTouchListener touchListener2 = new CarouselTouchListener(this);
	public CarouselScroller scroller;
	public boolean paused = false;
	private Handler handler = new CarouselHandler(this);
	
	public CarouselView(Context context, CarouselModel model) {
		super(context);
		interceptEnabled = true;
		pager = new AnimationController(this);
		this.model = model;
		pageSize = new Size(this.model.width, this.model.height);
		minOffset = BookBase.getCropHeight(this.model.enabled) - this.model.height;
		touchSlop = (int)(Size.unit * 0.03);
		centerY = this.model.height / 2;
		scroller = new CarouselScroller(this, context);
		gestureDetector = new GestureDetector(getContext(), this);
		setOnTouchListener(touchListener2);
		int width = this.model.width + 0;
		this.model.width = width;
	}

	private void dragPages(float x, float y) {
        if (!scrolling) {
            toolbar.getPageViewer().beginDrag();
        }
        scrolling = true;
        toolbar.getPageViewer().dragBy(x, y);
    }
	
	public Rect computeScrollRect(float distance) {
        Rect frame = new Rect();
        int previous = offsetY;
        offsetY = (int)(offsetY - distance);
        // A move that reaches minOffset or lower is undone: with offsetY 100, distance 30 and
        // minOffset 80, the new value 70 reverts to 100.
        if (offsetY <= minOffset) {
        	offsetY = previous;
        }
        frame.top = offsetY;
        // The top is then kept at or above the scaled crop height minus the view height, and the
        // frame height uses the scaled page height.
        if ((float)offsetY < BookBase.getCropHeight(model.enabled) * scale - model.height) {
        	frame.top = (int)(BookBase.getCropHeight(model.enabled) * scale - model.height); 
        } 
        frame.bottom = (int)(frame.top + pageSize.height * scale);
        offsetY = frame.top;
        currentPageIndex = (int)(offsetY / scale);
        frame.left = (int)model.positionX;
        frame.right = (int)(model.positionX + model.width);
        return frame;
    }
	
	public void updateBounds() {
		minOffset = (int)(BookBase.getCropHeight(model.enabled) * scale - model.height);
		offsetY = (int)(currentPageIndex * scale);
		setBounds((int)model.positionX, offsetY, (int)(model.positionX + model.width), offsetY + model.height);
	}
	
	public void scrollToOffset(int aOffset) {
        // Offsets are measured down from model.positionY, so a larger argument moves the view
        // higher, but never past minOffset.
        offsetY = (int)(model.positionY - aOffset);
        if (offsetY < minOffset) {
        	offsetY = minOffset;;
        }
        Rect frame = new Rect((int)model.positionX, offsetY, (int)(model.positionX + pageSize.width), offsetY + pageSize.height);
        moveIfChanged(frame);
    }
	
	public boolean moveIfChanged(Rect frame) {
        boolean changed;
        // Only the top edge is compared, so a change in left, right or bottom alone is not
        // applied.
        if (getTop() == frame.top) {
        	changed = false;
        } else {
        	setBounds(frame.left, frame.top, frame.right, frame.bottom);
        	changed = true;
        }
        return changed;
    }
	
	public void resetScroll() {
        offsetY = 0;
        scrollToOffset(0);
    }
	
	public void scrollToEnd() {
        offsetY = BookBase.getCropHeight(model.enabled);
        Rect frame = new Rect((int)model.positionX, offsetY, (int)(model.positionX + pageSize.width), offsetY + pageSize.height);
        moveIfChanged(frame);
        scroller.startFling(0, -8000, false);
    }
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		toolbar.getPageViewer().onTouch(e);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (scroller.isFlinging()) {
			scroller.stopFling();
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
		      // Horizontal flings below 1200 px/s are consumed without effect.
		      if (Math.abs(velocityX) < 1200.0F) {
		    	  return true;
		      }
		      // Horizontal flings turn pages only when sliding is unblocked or the carousel covers
		      // the whole crop area; a finger moving right maps to DPAD_LEFT.
		      if (!model.slideBlock || 
		          (model.width >= BookBase.getCropWidth(model.enabled) && model.height >= BookBase.getCropHeight(model.enabled))) {
		        int keyCode = 0;
		        if ((e2 != null) && (e1 != null) && (e2.getX() > e1.getX())) {
		    	    keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		        } else {
		    	    keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		        }
		        if ((toolbar != null) && (keyCode > 0)) {
		          // During a page drag the key is stored, and the touch listener sends it on
		          // ACTION_UP.
		          if (scrolling) {
		            pendingKeyCode = keyCode;
		          } else {
		            toolbar.getPageViewer().onKeyDown(keyCode, null);
		          }
				  return false;
		        }
		      }
		} else if (velocityY < 0.0F) {
		        scroller.startFling(0, (int)velocityY, true);
		} else if (velocityY > 0.0F) {
		      scroller.startFling(0, (int)velocityY, true);
		}
		if (velocityY != 0.0F) {
		      scroller.startFling(0, (int)velocityY, true);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if ((tossOverScroll) && (scrolling)) {
			dragPages(distanceX, distanceY);
	    } else {
	        Rect drawable = computeScrollRect(distanceY);
	        // Counts as horizontal when the x distance exceeds the slop and is more than twice the
	        // y distance: dx 30, dy 10 qualifies.
	        boolean blockBounds = (touchSlop < Math.abs(distanceX)) && (Math.abs(2 * distanceY) < Math.abs(distanceX));
	        // computeScrollRect has already changed offsetY; the drag goes to the page viewer when
	        // a page drag is running, the view did not move, or the motion is horizontal.
	        if ((scrolling) || !(moveIfChanged(drawable)) || (blockBounds)) {
	        	if (tossOverScroll) {
	        		dragPages(distanceX, distanceY);
	        	}
	        }
	    }
	    return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (toolbar != null) {
			toolbar.setPageMode(0);
		}
		return false;
	}
	
	public void setIsTossOverScroll(boolean toss)
	{
		this.tossOverScroll = toss;
	}
	
	public void setScrollBarEnabled(boolean s)
	{
		this.scrollBarEnabled = s;
	}
	
	public void setToolbar(ThemeHost v)
	{
		this.toolbar = v;
	}
}

/*
 * Horizontal scrolling frame that holds a wide InterceptingLayout and moves it by changing its
 * bounds, with optional paging, a scroll bar, auto-scroll and page-turn gestures.
 * ScrollTouchListener feeds touches into this view's GestureDetector. onScroll moves the content
 * through computeScrollRect and scrollWithin until it hits an edge, and then hands the drag to the
 * page viewer. onFling either sends a DPAD key to the page viewer or starts a PageFlinger fling.
 * scrollX is shared with the flinger, the touch listener and the auto-scroll handler. setToolbar
 * must be called before touches arrive.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.InterceptingLayout;

import java.util.Timer;

public class PageScrollView2 extends FrameLayout implements
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	CarouselModel layout;
	public Size viewSize;
	public float scale = 1;

	public InterceptingLayout pageView;

	private boolean scrollBarEnabled = true;
	public ScrollBarView scrollBar;
	private Animation showAnimation, hideAnimation;

	private final static int PAGE_SCROLLING = 1, PAGE_CUSTOM = 0,
			PAGE_LEFT = 2, PAGE_RIGHT = 4;
	/**
	 * PAGE_SCROLLING when the content's left edge is at 0 or beyond, PAGE_LEFT or PAGE_RIGHT at
	 * the far end, and PAGE_CUSTOM in between. Group listeners read it through getEdgeState.
	 */
	private int state = PAGE_SCROLLING;

	/**
	 * Left offset of the content. computeScrollRect keeps it between layout.width minus the scaled
	 * content width and 0.
	 */
	public int scrollX;
	private int minOffset;
	int pageCount = 0;
	public int halfWidth = 0;
	public int currentPage = 0;

	public PageFlinger flinger;
	public GestureDetector gestureDetector;
	public  boolean flingDisabled = false;
	private int slopThreshold = 10;
	private boolean canScrollLeft = false;
	private boolean canScrollRight = false;

	ThemeHost toolbar;
	/**
	 * A key produced by a fling during a drag, delivered by ScrollTouchListener on ACTION_UP. The
	 * value -1 means none.
	 */
	int pendingKey = -1;
	/**
	 * Set by dispatchScroll and cleared on ACTION_UP or ACTION_CANCEL. While it is true, onScroll
	 * sends every step to the page viewer.
	 */
	boolean dragging = false;
	public View.OnTouchListener touchListener = new ScrollTouchListener(this);

	private Timer autoScrollTimer = null;
	public boolean animating = false;
	Handler handler=new ScrollHandler2(this);
	AdapterView.OnItemSelectedListener onItemSelectedListener;
	
	public AnimationController  swipeTracker = new AnimationController(this);

	public PageScrollView2(Context context, CarouselModel layout, Size size,
			boolean useCache) {
		super(context);

		this.layout = layout;
		viewSize = size;
		// Unscaled at this point; updateLayout recomputes it with the scale.
		minOffset = this.layout.width - viewSize.width;

		// The slop is 3% of Size.scaleUnit and is used by onScroll's vertical check.
		slopThreshold = (int) (Size.scaleUnit * 0.03);
		// For example, content width 1000 and view width 300 give 3 full pages with a remainder of
		// 100, so pageCount is 4.
		int mod = viewSize.width % this.layout.width;
		pageCount = viewSize.width / this.layout.width;
		halfWidth = this.layout.width / 2;
		if (mod > 0)
			pageCount++;

		flinger = new PageFlinger(this, getContext());
		gestureDetector = new GestureDetector(getContext(), this);

		pageView = new InterceptingLayout(context);
		pageView.interceptEnabled = true;
		pageView.pressed = useCache;
		pageView.setOnTouchListener(touchListener);
		addView(pageView);

		// FrameLayout.addView has given pageView FrameLayout params, so the cast holds. They are
		// then sized to the unscaled content.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageView
				.getLayoutParams();
		lp.width = size.width;
		lp.height = size.height;
		pageView.setLayoutParams(lp);
		pageView.setBounds(0, 0, size.width, size.height);
	}

	/**
	 * beginDrag() runs once, at the first step of a drag. Every step goes to dragBy(). dragging stays true
	 * until ScrollTouchListener sees ACTION_UP.
	 */
	private void dispatchScroll(float distanceX, float distanceY) {
		if (!dragging) {
			toolbar.getPageViewer().beginDrag();
		}
		dragging = true;
		toolbar.getPageViewer().dragBy(distanceX, distanceY);
	}

	/**
	 * Subtracts distanceX from scrollX only when the scaled content is wider than the view, then
	 * clamps and returns the content rectangle. For example, width 300, content 1000, scrollX -600
	 * and distance 200 give -800, which is clamped to -700, so the rectangle spans -700..300.
	 * scrollX itself is updated, so callers must not apply the distance again.
	 */
	public Rect computeScrollRect(float distanceX) {

		Rect r = new Rect();
		if (viewSize.width * scale > layout.width) {
			scrollX = scrollX - (int) distanceX;

		}
		if (scrollX > 0)
			scrollX = 0;

		r.left = scrollX;
		if (r.left < 0) {
			if (r.left + viewSize.width * scale < layout.width) {
				r.left = scrollX = (int) (layout.width - viewSize.width * scale);
			}
		}
		r.right = (int) (r.left + viewSize.width * scale);
		scrollX = r.left;
		r.bottom = (int) (viewSize.height * scale);

		return r;
	}

	/**
	 * Paged views jump to the current page's offset, while others multiply their offset by the
	 * scale. Both are clamped to minOffset before the page view's bounds and the scroll bar
	 * follow.
	 */
	public void updateLayout() {
		minOffset = (int) (layout.width - viewSize.width * scale);

		if (layout.paging) {
			halfWidth = layout.width / 2;
			scrollX = -(layout.width * currentPage);
		} else {
			scrollX = (int) (scrollX * scale);
		}
		if (scrollX < minOffset)
			scrollX = minOffset;

		pageView.layoutScale = scale;
		pageView.originX = scrollX;
		pageView.setDesignSize((int) (viewSize.width * scale),
				(int) (viewSize.height * scale));
		pageView.setBounds(pageView.originX, 0, pageView.originX
				+ pageView.getScaleWidth(), pageView.getScaleHeight());

		if (scrollBar != null) {
			scrollBar.setThumbPosition(pageView.originX, false);
		}
	}

	/**
	 * xpos is a distance into the content, and it becomes the offset -xpos, clamped only at
	 * minOffset. For example, xpos 650 with width 300 selects page 2.
	 */
	public void scrollToPosition(int xpos) {
		int left = -xpos;
		if (left < minOffset)
			left = minOffset;
		scrollX = left;
		if (scrollBar != null) {
			scrollBar.setThumbPosition(left, false);
		}
		pageView.setBounds(left, 0, left + viewSize.width, viewSize.height);
		if (layout.paging) {
			currentPage = Math.abs(scrollX / layout.width);
			if (onItemSelectedListener != null)
				onItemSelectedListener.onItemSelected(null, PageScrollView2.this,
						currentPage, 0);
		}


	}

	public void setScrollBarVisible(boolean visible) {
		if (scrollBar != null && scrollBarEnabled) {
			if (visible) {
				scrollBar.setVisibility(View.VISIBLE);
				scrollBar.startAnimation(showAnimation);
			} else {
				scrollBar.setVisibility(View.INVISIBLE);
				scrollBar.startAnimation(hideAnimation);
			}
		}
	}


	public void setScrollDirections(boolean canScrollLeft,
			boolean canScrollRight) {
		this.canScrollLeft = canScrollLeft;
		this.canScrollRight = canScrollRight;
	}

	/**
	 * Moves the content only while it overflows on both sides, with left below 0 and right beyond
	 * the view width. At either edge it returns false without moving anything, which onScroll
	 * reads as having reached the edge.
	 */
	public boolean scrollWithin(int left, int top, int right, int bottom) {
		if (left < 0 && right > layout.width) {
			if (scrollBar != null) {
				scrollBar.setThumbPosition(left, false);
			}
			pageView.setBounds(left, 0, right, bottom);
			return true;
		}
		return false;
	}

	/**
	 * Runs on each DOWN. A PAGE_LEFT state becomes PAGE_RIGHT before the position checks are made.
	 */
	public void updateState() {

		if (state == PAGE_LEFT)
			state = PAGE_RIGHT;
		else if (pageView.getLeft() >= 0)
			state = PAGE_SCROLLING;
		else if (pageView.getLeft() <= minOffset) {
			
			if(layout.paging)
			state = PAGE_LEFT;
			else
				state=PAGE_RIGHT;
		} else
			state = PAGE_CUSTOM;

	}

	public void release() {
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}

		if (flinger != null)
			flinger.stopFling();
		pageView.setBackgroundDrawable(null);
	}

	/**
	 * Replaces any running timer. The first tick comes after autoSlideInterval seconds, then one
	 * every 100 ms. In reverse layouts each call flips the sign of autoSlideOffset, so two calls
	 * restore the original sign.
	 */
	public void startAutoScroll() {
		animating = false;

		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}

		autoScrollTimer = new Timer();

		if (layout.reverse) {
			layout.autoSlideOffset *= -1;
		}

		autoScrollTimer.schedule(new AutoScrollTask(PageScrollView2.this),
				(int) (layout.autoSlideInterval * 1000), 100);

	}

	public int getEdgeState() {
		return state;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// Above scale 1, if the current bounds differ from the model's scaled position and size,
		// the view is laid out again at those bounds and the rest of this pass is skipped.
		if (scale > 1) {
		
			layout.scale(scale);
			if (left != (int) layout.positionX
					|| (right - left) != layout.width
					|| top != (int) layout.positionY
					|| (bottom - top) != layout.height) {
				super.layout((int) layout.positionX, (int) layout.positionY,
						(int) (layout.positionX + layout.width),
						(int) (layout.positionY + layout.height));
				return;
			}

		}

		// Under a RelativeLayout, the laid-out bounds are copied into the margins and size of its
		// params.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) lp).topMargin = top;
			((RelativeLayout.LayoutParams) lp).leftMargin = left;
			((RelativeLayout.LayoutParams) lp).width = right - left;
			((RelativeLayout.LayoutParams) lp).height = bottom - top;

		}
		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	public void setVisibility(int visibility) {
		// The child page view takes the same visibility as this frame.
		pageView.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// At PAGE_LEFT, steps with a positive distanceX are swallowed without moving anything.
		if (state == PAGE_LEFT&&distanceX>0)
			return  true;
	
		
		if(dragging)
		{
			dispatchScroll(distanceX, distanceY);
			return true;
		}
		
		Rect rect = computeScrollRect(distanceX);

		// True when scrollWithin moved the content. The step still goes to the page viewer when
		// the vertical check below passes.
		boolean duplicated = false;

		if (scrollWithin(rect.left, 0, rect.right, rect.bottom)) {
			duplicated = true;
		}

		// For example, dx 5, dy 30 and slop 10 pass this check. The canScrollLeft and
		// canScrollRight flags then veto it according to the sign of dy.
		boolean horizontal = slopThreshold < Math.abs(distanceY)
				&& Math.abs(distanceX * 2) < Math.abs(distanceY);
		 
		if (horizontal) {
			if ((distanceY < 0 && !canScrollLeft)
					|| (distanceY > 0 && !canScrollRight))
				horizontal = false;
		}

		if (!duplicated || horizontal) {
			
			// In PAGE_CUSTOM, reaching the right end of the content switches to PAGE_LEFT when
			// paged, or PAGE_RIGHT otherwise, and returns before dispatch. Reaching the left edge
			// switches to PAGE_SCROLLING and still dispatches.
			if (state == PAGE_CUSTOM) {
				if (rect.right <= layout.width) {
					if (layout.paging) {
						this.state = PAGE_LEFT;
						return true;
					} else {
						this.state = PAGE_RIGHT;
						return true;
					}
				}
				
				if (rect.left >= 0)
					this.state = PAGE_SCROLLING;
			}
			dispatchScroll(distanceX, distanceY);
		}

		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		toolbar.setPageMode(1);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {

		toolbar.getPageViewer().onTouch(arg0);
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		toolbar.setPageMode(0);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		if (flinger.isFlinging()){
			flinger.stopFling();
		}
		
		setScrollBarVisible(true);
		updateState();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float velocityX,
			float velocityY) {

		// Mostly horizontal flings faster than 1200 px/s turn the page only outside PAGE_CUSTOM.
		// Mostly vertical ones give DPAD_UP or DPAD_DOWN from the direction of travel. Both need
		// slideBlock to be off or the view to be at least the crop size. During a drag the key
		// waits in pendingKey.
		if (!flingDisabled) {
			
			int keyCode = 0;
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (state != PAGE_CUSTOM
						&& Math.abs(velocityX) > 1200.0f && (!layout.slideBlock || (layout.width >= BookBase.getCropWidth(layout.enabled) && layout.height >= BookBase.getCropHeight(layout.enabled)))) {
					if (state == PAGE_SCROLLING && arg0 != null
							&& arg1 != null && arg1.getX() > arg0.getX())
						keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
					else if (state == PAGE_LEFT && arg0 != null && arg1 != null
							&& arg1.getX() < arg0.getX())
						keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
				}

			} else if (Math.abs(velocityY) > 1200.0f && (!layout.slideBlock || (layout.width >= BookBase.getCropWidth(layout.enabled) && layout.height >= BookBase.getCropHeight(layout.enabled)))) { 
				if (arg0 != null && arg1 != null && arg1.getY() > arg0.getY())
					keyCode = KeyEvent.KEYCODE_DPAD_UP;
				else if (arg0 != null && arg1 != null
						&& arg1.getY() < arg0.getY())
					keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
			}

			if (keyCode > 0) {
				if (dragging) {
					pendingKey = keyCode;
					return false;
				}

				toolbar.getPageViewer().onKeyDown(keyCode, null);
				return false;
			}
		}

		// Any fling not turned into a key moves the content, even when flingDisabled is set. A
		// velocityX of 0 starts no fling.
		if (velocityX != 0)
			flinger.startFling((int) velocityX, 0, true);

		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	/**
	 * The bar is created only when the content is wider than the view. layout.height then grows by
	 * the bar's 6 px; with no bar it grows by 0.
	 */
	public void setScrollBarEnabled(boolean scrollBarEnabled) {
		this.scrollBarEnabled = scrollBarEnabled;

		if (this.scrollBarEnabled) {
			int scrollBarHeight = 0;

			if (viewSize.width > layout.width) {
				showAnimation = new AlphaAnimation(0.1f, 1.0f);
				showAnimation.setDuration(300);

				hideAnimation = new AlphaAnimation(0.9f, 0.0f);
				hideAnimation.setDuration(300);

				scrollBarHeight = 6;
				scrollBar = new ScrollBarView(getContext());

				scrollBar.setVisibility(View.INVISIBLE);

				scrollBar.bind(layout, viewSize, true);
				addView(scrollBar);

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollBar
						.getLayoutParams();
				lp.width = layout.width;
				lp.height = scrollBarHeight;
				lp.gravity = Gravity.BOTTOM;

				scrollBar.setLayoutParams(lp);

			}
			layout.height += scrollBarHeight;
		}
	}

	public void setToolbar(ThemeHost toolbar) {
		this.toolbar = toolbar;
	}

}

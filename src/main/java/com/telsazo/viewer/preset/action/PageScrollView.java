/*
 * Scrolls a tall page vertically inside a fixed viewport, either freely or snapping page by page,
 * and hands gestures it can't use to the toolbar's page viewer. Touches reach the GestureDetector
 * through PageTouchListener, and onScroll moves the page via computeScrollRect and layoutPage.
 * onFling either turns an edge or horizontal swipe into a navigation key or starts FlingScroller.
 * A Timer with ScrollHandler drives auto scrolling through the same two methods. setToolbar must
 * be called before touch handling, which uses the toolbar.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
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
import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.InterceptingLayout;

import java.util.Timer;

public class PageScrollView extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    public InterceptingLayout pageView;
    public float zoom = 1;
    /**
     * Zero at the top and more negative further down; in paging mode page p begins at
     * -config.height * p.
     */
    public int scrollOffset;
    CarouselModel config;
    ThemeHost toolbar;
    public Size pageSize;
    int pageCount = 0;
    public int midOffset = 0;
    public int currentPage = 0;
    public AnimationController gestureHelper;
    public FlingScroller flinger;
    public GestureDetector gestureDetector;
    /**
     * Set on each touch down: 1 with the page at its top, 2 at its bottom, 0 in between.
     */
    private int edgeState = 1;
    private boolean scrollBarEnabled = true;
    public boolean scrollLocked = false;
    private int touchSlop = 10;
    private boolean xFlag = false;
    private boolean keepPosition = false;
    /**
     * Navigation key chosen by a fling during a handed-over drag and delivered on release; -1
     * means none.
     */
    int pendingKey = -1;
    private boolean tossOverScroll = true;
    /**
     * True once a drag has been passed to the page viewer, until the finger lifts or the gesture
     * is cancelled.
     */
    boolean touching = false;
    public View.OnTouchListener touchListener;
    private Animation fadeIn;
    private Animation fadeOut;
    public ScrollBarView scrollBar;
    private int minOffset;
    private Timer timer = null;
    public boolean blocked = false;
    /**
     * A plain Handler binds to the Looper of the thread that builds this view, so timer ticks move
     * the page on that thread.
     */
    Handler handler = new ScrollHandler(this);
    AdapterView.OnItemSelectedListener itemSelectedListener;

    public PageScrollView(Context context, CarouselModel config, Size size, boolean flag) {
        super(context);
        touchListener = new PageTouchListener(this);
        this.gestureHelper = new AnimationController(this);
        this.config = config;
        this.pageSize = size;
        // Most negative allowed offset; a 2000-pixel page in an 800-pixel viewport gives -1200.
        minOffset = this.config.height - this.pageSize.height;
        touchSlop = (int) (Size.screenWidth * 0.03);
        // Page count rounds up: 2000 over 800 gives 2 with remainder 400, so 3 pages.
        int pageMod = this.pageSize.height % this.config.height;
        pageCount = this.pageSize.height / this.config.height;
        midOffset = this.config.height / 2;
        if (pageMod > 0)
            pageCount++;

        flinger = new FlingScroller(this, context);
        gestureDetector = new GestureDetector(getContext(), this);
        pageView = new InterceptingLayout(context);
        pageView.interceptEnabled = true;
        pageView.pressed = flag;
        pageView.setOnTouchListener(touchListener);
        addView(pageView);
        pageView.setBounds(0, 0, size.width, size.height);
        int scrollbarWidth = 0;
        // A scroll bar exists only when the page is taller than the viewport; it is 6 pixels wide,
        // spans the viewport height and sits at the right edge.
        if (size.height > this.config.height) {
            fadeIn = new AlphaAnimation(0.1F, 1.0F);
            fadeIn.setDuration(300L);
            fadeOut = new AlphaAnimation(0.9F, 0.0F);
            fadeOut.setDuration(300L);
            scrollbarWidth = 6;
            scrollBar = new ScrollBarView(context);
            scrollBar.setVisibility(View.INVISIBLE);
            scrollBar.bind(this.config, size, false);
            addView(scrollBar);
            // Layout params are read after addView, which gives the child its FrameLayout params.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollBar.getLayoutParams();
            lp.width = scrollbarWidth;
            lp.height = this.config.height;
            lp.gravity = Gravity.RIGHT;
            scrollBar.setLayoutParams(lp);
        }

        FrameLayout.LayoutParams pageLp = (FrameLayout.LayoutParams) pageView.getLayoutParams();
        pageLp.width = size.width;
        pageLp.height = size.height;
        pageView.setLayoutParams(pageLp);
        // Widens the shared config by the scroll bar width, which is 0 when there is no bar.
        this.config.width += scrollbarWidth;
    }

    private void dispatchScroll(float x, float y) {
        // The first call in a drag starts the viewer's drag; later calls only move it.
        if (!touching) {
            toolbar.getPageViewer().beginDrag();
        }
        touching = true;
        toolbar.getPageViewer().dragBy(x, y);
    }

    public Rect computeScrollRect(float y) {
        Rect r = new Rect();
        int oldScroll = scrollOffset;
        // Scrolling applies only when the zoomed page is taller than the viewport.
        if (pageSize.height * zoom > config.height) {
            scrollOffset -= (int) y;
        }
        // A move past the top keeps the previous offset instead of stopping at 0: from -100, a y
        // of -300 would give 200, so the offset stays -100.
        if (scrollOffset > 0) {
            scrollOffset = oldScroll;
        }

        r.top = scrollOffset;
        if (r.top < 0) {
            // Overshooting the bottom clamps to it: with viewport 800 and page 2000, offset -1100
            // and y 200 give -1300, which is clamped to -1200.
            if (r.top + pageSize.height * zoom < config.height) {
                r.top = scrollOffset = (int) (config.height - pageSize.height * zoom);
            }
        }
        r.right = (int) (r.left + pageSize.width * zoom);
        r.bottom = (int) (r.top + pageSize.height * zoom);
        scrollOffset = r.top;
        return r;
    }

    public void refresh() {
        // Recomputes the bottom limit and offset after a zoom change. Paging snaps to the top of
        // currentPage, while free scrolling multiplies the offset by zoom, so -300 at zoom 2
        // becomes -600.
        minOffset = (int) (config.height - pageSize.height * zoom);
        if (config.paging) {
            midOffset = config.height / 2;
            scrollOffset = -(config.height * currentPage);
        } else {
            scrollOffset = (int) (scrollOffset * zoom);
        }
        if (scrollOffset < minOffset) {
            scrollOffset = minOffset;
        }
        pageView.layoutScale = zoom;
        pageView.originY = scrollOffset;
        pageView.setDesignSize((int) (pageSize.width * zoom), (int) (pageSize.height * zoom));
        pageView.setBounds(0, pageView.originY, pageView.getScaleWidth(), pageView.originY + pageView.getScaleHeight());
        if (scrollBar != null)
            scrollBar.setThumbPosition(pageView.originY, false);
    }

    public void scrollTo(int top) {
        // The argument is a distance down the page; it is negated and only clamped at the bottom.
        int tmp = -top;
        if (tmp < minOffset) {
            tmp = minOffset;
        }
        scrollOffset = tmp;
        layoutPage(0, tmp, this.pageSize.width, this.pageSize.height + tmp);
        // Paging mode derives the page from the offset and notifies the listener with a null
        // parent view.
        if (config.paging) {
            this.currentPage = Math.abs(scrollOffset / config.height);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(null, this, this.currentPage, 0);
            }
        }
    }

    public void showScrollBar(boolean visible) {
        if (scrollBar != null && scrollBarEnabled) {
            if (visible) {
                scrollBar.setVisibility(View.VISIBLE);
                scrollBar.startAnimation(fadeIn);
            } else {
                scrollBar.setVisibility(View.INVISIBLE);
                scrollBar.startAnimation(fadeOut);
            }
        }
    }

    public void setFlags(boolean isX, boolean isKept) {
        this.xFlag = isX;
        this.keepPosition = isKept;
    }

    // Returns false when the page is already at the requested top and its position is kept.
    public boolean layoutPage(int left, int top, int right, int bottom) {
        if (pageView.getTop() != top || !keepPosition) {
            if (scrollBar != null) {
                scrollBar.setThumbPosition(top, false);
            }
            // topMargin is kept in step with the bounds so a later layout pass of this frame
            // places the page at the same top.
            FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) pageView.getLayoutParams();
            localLayoutParams.topMargin = top;
            pageView.setBounds(0, top, right, bottom);
            return true;
        }
        return false;
    }

    public void resetScroll() {
        this.scrollOffset = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Reverse mode passes the page height, which scrollTo clamps to the bottom limit: with
        // minOffset -1200, scrollTo(2000) lands at -1200.
        if (config.reverse) {
            scrollTo(this.pageSize.height);
        } else {
            scrollTo(0);
        }
        pageView.setBackgroundDrawable(null);
    }

    public void startAutoScroll() {
        blocked = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Reverse mode negates config.autoSlideOffset in place, which changes the direction of
        // each step.
        if (config.reverse) {
            config.autoSlideOffset *= -1;
        }
        // The first tick comes after autoSlideInterval seconds, then one every 100 ms. Each tick
        // only posts a message to handler, since a TimerTask runs on the Timer's own thread.
        timer.schedule(new ScrollTimerTask(this), (int) (config.autoSlideInterval * 1000), 100);
    }

    public int getEdgeState() {
        return edgeState;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.toolbar.getPageViewer().onTouch(e);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch down halts a running fling so the finger takes over where the page stopped.
        if (this.flinger.isFlinging()) {
            this.flinger.stopFling();
        }
        showScrollBar(true);
        if (pageView.getTop() >= 0) {
            edgeState = 1;
        } else if (pageView.getTop() <= minOffset) {
            edgeState = 2;
        } else {
            edgeState = 0;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int from_page = 0;
        int edgeType = 0;
        if (!scrollLocked) {
            // A dominant horizontal fling above 1200 px/s becomes a left or right key, with a
            // finger moving right giving DPAD_LEFT. A vertical fling does so only from an edge:
            // pulling down at the top gives DPAD_UP, and pushing up at the bottom gives DPAD_DOWN.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (Math.abs(velocityX) > 1200) {
                    if (e2 != null && e1 != null && e2.getX() > e1.getX()) {
                        edgeType = KeyEvent.KEYCODE_DPAD_LEFT;
                    } else {
                        edgeType = KeyEvent.KEYCODE_DPAD_RIGHT;
                    }
                } else {
                    edgeType = 0;
                }
            } else if (edgeState != 0 && Math.abs(velocityY) > 1200) {
                if (edgeState == 1 && e2 != null && e1 != null && e2.getY() > e1.getY()) {
                    edgeType = KeyEvent.KEYCODE_DPAD_UP;
                } else if (edgeState == 2 && e2 != null && e1 != null && e2.getY() < e1.getY()) {
                    edgeType = KeyEvent.KEYCODE_DPAD_DOWN;
                } else {
                    edgeType = 0;
                }
            } else {
                edgeType = 0;
            }
            if (edgeType > 0) {
                // During a handed-over drag the key waits in pendingKey for the release; otherwise
                // the viewer receives it at once.
                if (touching) {
                    this.pendingKey = edgeType;
                    return false;
                } else {
                    toolbar.getPageViewer().onKeyDown(edgeType, null);
                    return false;
                }
            }
        }
        // Any other vertical fling, including every fling while scrollLocked, scrolls the page
        // with velocityY as its speed.
        if (velocityY != 0) {
            this.flinger.startFling(from_page, (int) velocityY, true);
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While zoomed, config is scaled, and a layout at any other position is replaced by one at
        // config's position and size.
        if (zoom > 1f) {
            config.scale(zoom);
            if (l != (int) config.positionX || t != (int) config.positionY) {
                Log.e("ActionVScrollNewView", "DEV0000_TEST_l 1 = " + l + " t = " + t + " r = " + r + " b = " + b);
                this.layout((int) config.positionX, (int) config.positionY, (int) (config.positionX + config.width), (int) (config.positionY + config.height));
                return;
            }
        }
        ViewGroup.LayoutParams localLayoutParams = getLayoutParams();
        // Mirrors the final bounds into RelativeLayout params as margins and size so the parent
        // keeps this placement.
        if ((localLayoutParams instanceof RelativeLayout.LayoutParams)) {
            ((RelativeLayout.LayoutParams) localLayoutParams).topMargin = t;
            ((RelativeLayout.LayoutParams) localLayoutParams).leftMargin = l;
            ((RelativeLayout.LayoutParams) localLayoutParams).width = (r - l);
            ((RelativeLayout.LayoutParams) localLayoutParams).height = (b - t);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
        // Once a drag has gone to the viewer, later scroll events follow it there.
        if (tossOverScroll && touching) {
            dispatchScroll(x, y);
        } else {
            Rect rect = computeScrollRect(y);
            boolean dragFlag = false;
            // A mainly horizontal move past the slop counts as a drag: with slop 30, x 40 and y 15
            // pass because 30 is under 40.
            if (touchSlop < Math.abs(x) && Math.abs(2 * y) < Math.abs(x)) {
                dragFlag = true;
            }
            // The viewer gets the move if a drag is already handed over, layoutPage reports no
            // move, or the move is horizontal. With tossOverScroll off the event is just consumed.
            if (touching || !layoutPage(0, rect.top, rect.right, rect.bottom) || dragFlag) {
                if (tossOverScroll)
                    dispatchScroll(x, y);
                else
                    return true;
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
    public boolean onSingleTapUp(MotionEvent arg0) {
        this.toolbar.setPageMode(0);
        return false;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setIsTossOverScroll(boolean tossOverScroll) {
        this.tossOverScroll = tossOverScroll;
    }

    public void setScrollBarEnabled(boolean enabled) {
        this.scrollBarEnabled = enabled;
    }

    public void setToolbar(ThemeHost toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void setVisibility(int visibility) {
        pageView.setVisibility(visibility);
        super.setVisibility(visibility);
    }
}

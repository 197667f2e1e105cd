package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.SizedDrawable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The images stand around a vertical cylinder seen from the front. Dragging turns it, a fling
 * turns it on through FlingScroller, and when it stops it snaps to the nearest image, which
 * becomes the selection. Back images are drawn smaller and behind the front ones.
 */
public class CylinderCarousel extends CarouselAdapterView implements Runnable {
    public float scale = 1.0f;
    public AnimationController animator;
    private final String source;
    private final float imageScale;
    private ArrayList<ViewerItem> pages = new ArrayList<ViewerItem>();
    private final ArrayList<CylinderCarouselImageView> items = new ArrayList<CylinderCarouselImageView>();
    private final ArrayList<CylinderCarouselImageView> depthOrder = new ArrayList<CylinderCarouselImageView>();
    private final FlingScroller rotator;
    private final GestureDetector detector;
    /** Turn of the cylinder in degrees; item i stands at i * step + turn, 0 being the front. */
    private float turn = 0;
    /** Milliseconds between the steps of a fling or a snap. */
    private static final int FRAME = 16;
    /** While a snap runs, snapIndex is the index that will stand at the front. */
    private boolean snapping = false;
    private int snapIndex;

    public CylinderCarousel(Context context, String source, float scale) {
        super(context);
        this.source = source;
        this.imageScale = scale;
        animator = new AnimationController(this);
        rotator = new FlingScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                rotator.setFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                busy = true;
                turnTo(turn - distanceX * 57.3f / radius());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                busy = true;
                rotator.startScroll(turn, 0, 0);
                rotator.startFling(velocityX * 57.3f / radius());
                postDelayed(CylinderCarousel.this, FRAME);
                return true;
            }
        });
        setChildrenDrawingOrderEnabled(true);
    }

    public void setImageArray(ArrayList<ViewerItem> pages) {
        reset();
        this.pages = pages;
        for (int i = 0; i < pages.size(); i++) {
            CylinderCarouselImageView view = new CylinderCarouselImageView(getContext());
            view.setIndex(i);
            view.setTag(source);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundDrawable(new SizedDrawable(pages.get(i).index, pages.get(i).zOrder));
            items.add(view);
            addView(view);
            ImageLoader.loadImage(pages.get(i).path, view, 3, true, imageScale);
        }
    }

    public void setSelection(int position) {
        rotator.setFinished(true);
        if (items.isEmpty()) {
            selectedPosition = -1;
            selectionChanged();
        } else {
            select(position);
        }
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** Stops the cylinder and drops the images; setImageArray builds them again. */
    public void reset() {
        rotator.setFinished(true);
        for (CylinderCarouselImageView view : items) {
            ImageLoader.releaseView(view, pages.get(view.getIndex()).path);
        }
        items.clear();
        depthOrder.clear();
        removeAllViews();
        selectedPosition = -1;
        snapping = false;
        turn = 0;
        busy = false;
    }

    @Override
    public View getSelectedView() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && rotator.isFinished()) {
            snap();
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    /** Turns on while the fling or the snap runs, then selects the image at the front. */
    @Override
    public void run() {
        if (rotator.computeOffset()) {
            turnTo(rotator.getCurrentValue());
            postDelayed(this, FRAME);
        } else if (snapping) {
            select(snapIndex);
        } else if (busy) {
            snap();
        }
    }

    /** Only a drag or a fling (busy) snaps; a plain tap leaves the selection as it is. */
    private void snap() {
        if (!busy || items.isEmpty()) {
            busy = false;
            return;
        }
        snapping = true;
        snapIndex = Math.round(-turn / step());
        rotator.startScroll(turn, -snapIndex * step() - turn, 200);
        postDelayed(this, FRAME);
    }

    private void select(int nearest) {
        snapping = false;
        turnTo(-nearest * step());
        int count = items.size();
        selectedPosition = ((nearest % count) + count) % count;
        busy = false;
        selectionChanged();
    }

    private float step() {
        return items.isEmpty() ? 360 : 360f / items.size();
    }

    private float radius() {
        int itemWidth = pages.isEmpty() ? 0 : (int) (pages.get(0).index * scale);
        return Math.max(1, (getWidth() - itemWidth) / 2f);
    }

    private void turnTo(float angle) {
        turn = angle;
        layoutItems();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /**
     * Item i at angle a stands at x = R sin a in front of the axis and z = R (1 - cos a) behind
     * the front, and shrinks to half its size at the back.
     */
    private void layoutItems() {
        float r = radius();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (CylinderCarouselImageView view : items) {
            ViewerItem page = pages.get(view.getIndex());
            int w = (int) (page.index * scale);
            int h = (int) (page.zOrder * scale);
            float angle = view.getIndex() * step() + turn;
            double radians = Math.toRadians(angle);
            view.setCurrentAngle(angle);
            view.setX((float) (r * Math.sin(radians)));
            view.setY(0);
            // Negated, so that the front image has the highest Z wherever the framework orders by Z.
            view.setZ((float) -(r * (1 - Math.cos(radians))));
            float depth = 1 + view.getZ() / (4 * r);
            int left = (int) (centerX + view.getX() - w / 2f);
            int top = (int) (centerY - h / 2f);
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(left, top, left + w, top + h);
            view.setScaleX(depth);
            view.setScaleY(depth);
        }
        depthOrder.clear();
        depthOrder.addAll(items);
        Collections.sort(depthOrder, Collections.reverseOrder());
    }

    /** Back images first, so the front image is drawn last, on top. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (depthOrder.size() != childCount)
            return i;
        CylinderCarouselImageView view = depthOrder.get(i);
        view.setDrawn(true);
        return indexOfChild(view);
    }
}

package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Sorting ascending puts views with a larger z first, because compareDepth compares the other
 * view's z against this view's.
 */
public class CylinderCarouselImageView extends ImageView implements Comparable {
    private float x;
    private float y;
    private float z;
    private float currentAngle;
    private int index;
    private boolean drawn;
    
    public CylinderCarouselImageView(Context context) {
        this(context,null);
    }
    
    public CylinderCarouselImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    
    public CylinderCarouselImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    public int getIndex() {
        return index;
    }

    /**
     * x, y and z are stored in this class's own fields. These getters and setters never read or
     * move the View's on-screen position.
     */
    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getZ() {
        return z;
    }

    public void setCurrentAngle(float currentAngle) {
        this.currentAngle = currentAngle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void setZ(float z) {
        this.z = z;
    }
    
    /**
     * Depths are compared exactly as floats, so any difference in z orders the views. For
     * example, 2.7 against 2.0 gives a negative result.
     */
    public int compareDepth(CylinderCarouselImageView civ) {
        return Float.compare(civ.z, z);
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    @Override
    public int compareTo(Object o) {
        return compareDepth((CylinderCarouselImageView) o);
    }

}

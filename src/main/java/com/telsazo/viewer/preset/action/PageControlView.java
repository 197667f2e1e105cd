/*
 * Draws a page indicator: a centered row of dots, with the selected dot in a different paint,
 * rendered into a bitmap that becomes the view's background. setSize and setSelected rebuild that
 * bitmap. layoutDots needs size and pageNum set; it centers the row and records base values that
 * setScale multiplies, so repeated scaling never compounds. While scaled above 1, layout requests
 * are dropped and only layouts at the style's scaled position pass.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.common.util.Size;

public class PageControlView extends View {
    private PageControlStyle pageControl;
    private int selected;
    private Size size;
    public final int dotDiameter = 8;
    public int dotSize = 8;
    private int pageNum = 0;
    /**
     * Unscaled style position, kept so setScale can derive the scaled position from it.
     */
    public float originX = 0;
    public float originY = 0;
    private int baseWidth = 0;
    private int baseHeight = 0;
    private int dotLeft = 0;
    private int dotTop = 0;
    private int baseLeft = 0;
    private int baseTop = 0;
    private float scale = 1;

    public PageControlView(Context context, PageControlStyle style) {
        super(context);
        this.pageControl = style;
        this.originX = this.pageControl.x;
        this.originY = this.pageControl.y;
    }

    private Drawable buildDrawable() {
        int left;
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < pageNum; i++) {
            // Dots sit two dot sizes apart and each is drawn centered on its left value: with
            // dotSize 8, dot 2 is centered at dotLeft + 32.
            left = dotLeft + dotSize * i * 2;
            canvas.save();
            if (selected == i) {
                canvas.drawCircle(left, dotTop + dotSize / 2.0F, dotSize / 2.0F, pageControl.selectedPaint);
            } else {
                canvas.drawCircle(left, dotTop + dotSize / 2.0F, dotSize / 2.0F, pageControl.deselectedPaint);
            }
            canvas.restore();
        }
        return new BitmapDrawable(bitmap);
    }

    public void layoutDots() {
        // Row width counts the dots plus one dot-sized gap between each pair: 5 dots of 8 give 72,
        // so a width of 100 yields dotLeft 14.
        int i = (pageNum * dotSize + dotSize * (pageNum - 1));
        dotLeft = (size.width - i) / 2;
        if (dotLeft < 0) {
            dotLeft = 0;
        }
        dotTop = (size.height - dotSize) / 2;
        if (dotTop < 0) {
            dotTop = 0;
        }
        baseLeft = dotLeft;
        baseTop = dotTop;
        baseWidth = size.width;
        baseHeight = size.height;
    }

    public float getPageControlX() {
        return pageControl.x;
    }

    public float getPageControlY() {
        return pageControl.y;
    }

    public Size getSize() {
        return this.size;
    }

    public void layout(int l, int t, int r, int b) {
        if (pageControl != null) {
            if (scale > 1f) {
                // While zoomed, only a layout that puts the view at the style's scaled position is
                // accepted, so parent passes cannot move it.
                if (l == (int) (pageControl.x) && t == (int) pageControl.y) {
                    super.layout(l, t, r, b);
                }
            } else {
                super.layout(l, t, r, b);
            }
        } else {
            super.layout(l, t, r, b);
        }
    }

    public void requestLayout() {
        if (scale <= 1f) {
            super.requestLayout();
        }
    }

    public void setPageNum(int n) {
        pageNum = n;
    }

    public void setScale(float s) {
        if (scale != s) {
            scale = s;
            // Values come from the layoutDots bases rather than the current ones: baseLeft 14 at
            // scale 1.5 gives dotLeft 21 and dotSize 12.
            dotLeft = (int) (baseLeft * s);
            dotTop = (int) (baseTop * s);
            dotSize = (int) (8 * s);
            pageControl.x = originX * s;
            pageControl.y = originY * s;
            size.width = (int) (baseWidth * s);
            size.height = (int) (baseHeight * s);
            // Goes through super.layout, bypassing the position filter in this class's layout
            // override.
            super.layout((int) pageControl.x, (int) pageControl.y, (int) pageControl.x + size.width, (int) pageControl.y + size.height);
        }
    }

    public void setSelected(int index) {
        selected = index;
        setBackgroundDrawable(buildDrawable());
    }

    public void setSize(Size size) {
        // Style dimensions win when both are positive. Otherwise the passed object is kept as is,
        // and setScale later writes its scaled size into it.
        if (pageControl.width > 0 && pageControl.height > 0) {
            this.size = new Size((int) pageControl.width, (int) pageControl.height);
        } else {
            this.size = size;
        }
        setBackgroundDrawable(buildDrawable());
    }
}

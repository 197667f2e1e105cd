/*
 * Draws a gray rounded thumb whose length and position show how much of a page fits the viewport
 * and where it is scrolled. bind must run before setThumbPosition, which needs the config, page
 * size and thumb size that bind stores. The flag picks horizontal when true and vertical when
 * false.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.common.util.Size;

public class ScrollBarView extends View {
    private Paint paint = new Paint();
    private CarouselModel config;
    private Size pageSize;
    private Size thumbSize;
    RectF rect;
    private float radius = 0;

    public ScrollBarView(Context context) {
        super(context);
        rect = new RectF();
        paint.setColor(Color.GRAY);
    }

    public void setThumbPosition(int offset, boolean bool) {
        offset = Math.abs(offset);
        if (bool) {
            float ratio = (float) pageSize.width / offset;
            offset = (int) (config.width / ratio);
            rect.set(offset, 0, offset + thumbSize.width, thumbSize.height);
        } else {
            // Maps the offset's share of the page onto the viewport: 600 of 2000 puts the thumb at
            // 240. At offset 0 the ratio is infinite and the thumb lands at 0.
            float ratio = (float) pageSize.height / offset;
            offset = (int) (config.height / ratio);
            rect.set(0, offset, thumbSize.width, offset + thumbSize.height);
        }
        this.invalidate();
    }

    public void bind(CarouselModel config, Size pageSize, boolean bool) {
        this.config = config;
        this.pageSize = pageSize;
        thumbSize = new Size(0, 0);
        float ratio;
        if (bool) {
            ratio = (float) this.config.width / this.pageSize.width;
            thumbSize.width = (int) (this.config.width * ratio);
            thumbSize.height = 6;
            radius = (thumbSize.width / 4);
        } else {
            // Thumb length is the viewport times the viewport-to-page ratio: viewport 800 and page
            // 2000 give 0.4, so the thumb is 320.
            ratio = (float) this.config.height / this.pageSize.height;
            thumbSize.width = 6;
            thumbSize.height = (int) (this.config.height * ratio);
            radius = (thumbSize.height / 4);
        }
        rect.set(0, 0, thumbSize.width, thumbSize.height);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, 4, 4, paint);
    }
}

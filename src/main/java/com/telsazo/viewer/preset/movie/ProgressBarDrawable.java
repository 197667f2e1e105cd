package com.telsazo.viewer.preset.movie;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * Draws a blue fill over the bounds with a grey bar 6 pixels tall, centred vertically.
 */
public class ProgressBarDrawable extends ShapeDrawable {
    Paint paint = new Paint();
    @Override
    public void draw(Canvas canvas) {
        // Example: a bounds bottom of 30 gives a top of (30-6)/2 = 12, so the bar covers 12 to 18;
        // the centring assumes the bounds start at 0.
        int barTop = (this.getBounds().bottom - 6) / 2;
        this.paint.setColor(0xFF888888);
        canvas.drawColor(Color.parseColor("#3868db"));
        canvas.drawRect(0, barTop, this.getBounds().right, barTop + 6, this.paint);
    }
}

/*
 * EditText that draws a rule under each of its text lines, reusing one Rect and one Paint on every
 * draw.
 */
package com.telsazo.utils.log;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.EditText;

public class RuledEditText extends EditText {
    private Paint linePaint;
    private Rect bounds;

    public RuledEditText(Context context) {
        super(context);
        bounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x800000ff);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();
        final Rect r = bounds;
        final Paint p = linePaint;
        
        // getLineBounds fills r and returns the line's baseline; the rule sits one pixel below it
        // and is drawn before super.onDraw, so the text paints over it.
        for (int i = 0; i < count; i++) {
           int baseline = getLineBounds(i, r);
           canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, p);
         };
        super.onDraw(canvas);
     }
}

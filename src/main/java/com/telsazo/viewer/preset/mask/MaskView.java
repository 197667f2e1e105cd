/*
 * Draws a loaded bitmap clipped to a path of circles, adding one circle at each touch point on
 * down, move and up, so the image shows only where the user has touched. MaskBitmapLoader fills
 * bitmap and clears circles and clipPath. circles keeps each touch so that setScale can rebuild
 * the path at a new scale, and onDraw uses scale to size the image.
 */
package com.telsazo.viewer.preset.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telsazo.utils.ScalablePoint;
import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.PresetItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MaskView extends ImageView {
    public PresetItem model;
    /**
     * Touch points stored as ScalablePoint objects, kept so the clip path can be rebuilt whenever
     * the scale changes.
     */
    ArrayList circles = new ArrayList();
    public float scale = 1.0f;
    public AnimationController touchHelper = new AnimationController(this);
    /**
     * The union of all touched circles; the bitmap is drawn only inside it.
     */
    Path clipPath = new Path();
    Bitmap bitmap;

    public MaskView(Context context,PresetItem model) {
        super(context);
        this.model = model;
    }

    private void addCircle(float x,float y) {
        // The radius is the dot diameter times scale; for example, dotDiameter 20 at scale 2 gives
        // a radius of 40.
        clipPath.addCircle(x, y, model.dotDiameter * scale, Path.Direction.CCW);
        ScalablePoint point = new ScalablePoint(x,y,scale);
        circles.add(point);
    }
    public void refresh() {
        clipPath.reset();
        circles.clear();
        invalidate();
        // Loads the model's path asynchronously; the new bitmap appears once the loader's
        // onPostExecute runs.
        new MaskBitmapLoader(this).execute(model.getPath());
    }
    public void recycleBitmap() {
        setBackgroundDrawable(null);
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
    @Override
    public void layout(int l, int t, int r, int b) {
        // With no model, or at scale 1 or below, every layout call goes straight to the
        // superclass.
        if(model != null && scale > 1.0f) {
            model.scale(scale);
            // skip layout passes that don't match the scaled position
            if(l != (int)model.positionX || t != (int)model.positionY) {
                return;
            }
        }
        super.layout(l, t, r, b);
    }
    @Override
    public void onDraw(Canvas canvas) {
        if(bitmap != null) {
        canvas.save();
        try {
            // clipPath can throw UnsupportedOperationException on a hardware-accelerated canvas.
            canvas.clipPath(clipPath);
        } catch(UnsupportedOperationException exception) {
            // Below API 11 the exception is not retried, and drawing goes on without the clip.
            if(Build.VERSION.SDK_INT>=11) {
                // switch to a software layer so clipPath is supported
                try {
                    // Any failure here is swallowed and nothing is drawn this time.
                    Field softLayerField = getClass().getField("LAYER_TYPE_SOFTWARE");
                    // The field is static, so the instance passed here is ignored.
                    int value = softLayerField.getInt(this);
                    Method method = getClass().getMethod("setLayerType", Integer.TYPE,Paint.class);
                    method.invoke(this, value, null);
                    canvas.clipPath(clipPath);
                } catch(Throwable ignored) {
                    canvas.restore();
                    return;
                }
            }
        }
        // The destination is the bitmap size times scale, from the view's top-left corner; 200x100
        // at scale 1.5 draws into 300x150.
        Rect destination = new Rect(0,0,(int)(bitmap.getWidth() * scale),(int)(bitmap.getHeight() * scale));
        canvas.drawBitmap(bitmap,null,destination,null);
        canvas.restore();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Down, move and up each add a circle and redraw, and other actions are ignored. Returning
        // true for all of them keeps the gesture coming to this view.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                addCircle(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                addCircle(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                addCircle(x, y);
                invalidate();
                break;
        }
        return true;
    }
    public void setModel(PresetItem model) {
        this.model = model;
    }
    public void setScale(float scale) {
        this.scale = scale;
        // Rebuilds the path from every stored point at the new scale, so earlier touches stay
        // aligned with the resized image.
        clipPath.reset();
        for(Object object:circles) {
            ScalablePoint point = (ScalablePoint)object;
            point.scale(scale);
            clipPath.addCircle(point.scaledX, point.scaledY, model.dotDiameter * scale, Path.Direction.CCW);
        }
        invalidate();
    }
}

/*
 * Shows an image through a matrix that the user can pan with one finger and pinch-zoom with two,
 * within the limits held in a ZoomPresetElement. Each gesture starts from a copy of the current
 * matrix, changes it on every move, then passes it through constrainMatrix, which clamps scale and
 * translation before it is shown. While zoomScale is above 1 the view forces its own bounds from
 * the settings and ignores layout requests. setModel must run before any drawable is set or the
 * view is laid out, because applying the matrix reads settings.
 */
package com.telsazo.viewer.preset.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.listener.Marker;

public class ZoomImageView extends ImageView
{

	public float zoomScale = 1;
	/**
	 * Horizontal scale from the last constrained or pinched matrix.
	 */
	private float pinchScale;
	public ZoomPresetElement settings;
	private Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix accepted by constrainMatrix; it is restored when a pinch passes maxScale.
	 */
	private Matrix previousMatrix = new Matrix();
	/**
	 * 0 idle, 1 one-finger drag, 2 two-finger pinch.
	 */
	private int touchMode = 0;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger distance when the pinch began; a pinch needs more than 10 pixels.
	 */
	private float startSpread = 1.0F;
	private boolean initialized = false;
	public AnimationController renderer;
	private Marker requestLayoutListener;

	public ZoomImageView(Context context)
	{
		super(context);
		pinchScale = 1;
		renderer = new AnimationController(this);
		setScaleType(ScaleType.MATRIX);
	}

	private float getPinchDistance(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Entries 0 and 4 are the x and y scale and 2 and 5 the x and y translation. Translation is
	 * clamped so the scaled content covers the view: a 300 wide image at scale 2 in a 400 wide
	 * view (600 wide) may move between -200 and 0.
	 */
	private void constrainMatrix(Matrix target)
	{
		float[] values = new float[9];
		target.getValues(values);
		pinchScale = values[0];

		float[] prevValues = new float[9];
		previousMatrix.getValues(prevValues);

		int viewW = getWidth();
		int viewH = getHeight();
		int contentW = (int) settings.initialWidth;
		int contentH = (int) settings.initialHeight;
		int scaledW = (int) (contentW * pinchScale);
		int scaledH = (int) (contentH * pinchScale);

		// Past the maximum scale, fall back to the last accepted matrix
		if (values[0] > settings.maxScale || values[4] > settings.maxScale)
		{
			values[0] = prevValues[0];
			values[4] = prevValues[4];
			values[2] = prevValues[2];
			values[5] = prevValues[5];
		}
		// Keep the image edges from moving inside the view
		if (values[2] < viewW - scaledW)
			values[2] = viewW - scaledW;
		if (values[5] < viewH - scaledH)
			values[5] = viewH - scaledH;
		if (values[2] > 0)
			values[2] = 0;
		if (values[5] > 0)
			values[5] = 0;

		// Content that fits at scale 1 is never shown smaller than 1.
		if (contentW <= viewW && contentH <= viewH)
		{
			if (values[0] < 1.0f)
				values[0] = 1.0F;
			if (values[4] < 1.0f)
				values[4] = 1.0F;
		}
		else if (scaledW < viewW && scaledH < viewH)
		{
			// Fit the larger content into the view
			boolean fitVertically = contentW < contentH;
			if (!fitVertically)
				values[0] = values[4] = (float) viewW / contentW;
			if (fitVertically)
				values[0] = values[4] = (float) viewH / contentH;
			int fittedW = (int) (contentW * values[0]);
			int fittedH = (int) (contentH * values[4]);
			if (fittedW > viewW)
				values[0] = values[4] = (float) viewW / contentW;
			if (fittedH > viewH)
				values[0] = values[4] = (float) viewH / contentH;
		}
		// Center content that is smaller than the view
		int finalW = (int) (contentW * values[0]);
		int finalH = (int) (contentH * values[4]);
		if (finalW < viewW)
			values[2] = viewW / 2.0f - finalW / 2.0f;
		if (finalH < viewH)
			values[5] = viewH / 2.0f - finalH / 2.0f;
		target.setValues(values);
		previousMatrix.set(target);
	}

	private void computeMidpoint(PointF mid, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		mid.set(x / 2, y / 2);
	}

	/**
	 * The constrained matrix is shown and recorded, then replaced by the default scale and initial
	 * position.
	 */
	protected void applyMatrix()
	{
		constrainMatrix(imageMatrix);
		setImageMatrix(imageMatrix);
		resetMatrix();
	}

	/**
	 * Only scale and translation are overwritten; the other matrix entries are kept.
	 */
	public void resetMatrix()
	{
		float[] values = new float[9];
		imageMatrix.getValues(values);
		values[0] = settings.defaultScale;
		values[4] = settings.defaultScale;
		values[2] = settings.xPosInitial;
		values[5] = settings.yPosInitial;
		imageMatrix.setValues(values);
		setImageMatrix(imageMatrix);
	}

	@Override
	public void layout(int l, int t, int r, int b)
	{
		// While zoomed, the settings are scaled and the view is forced to their rectangle whenever
		// the requested bounds differ.
		if ((settings != null) && (zoomScale > 1.0F))
		{
			settings.scale(zoomScale);
			if (l != (int) settings.positionX || r - l != settings.width || t != (int) settings.positionY || b - t != settings.height)
			{
				super.layout((int) settings.positionX, (int) settings.positionY, (int) (settings.positionX + settings.width), (int) (settings.positionY + settings.height));
				return;
			}
		}
		super.layout(l, t, r, b);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The matrix is applied on the first layout only; setting a new image resets the flag.
		if (!initialized)
		{
			applyMatrix();
			initialized = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.e("", "DBG7011_zoom_touch = " + (event.getAction() & MotionEvent.ACTION_MASK) + " mPinchScale = " + pinchScale);
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startSpread = getPinchDistance(event);
				if (startSpread > 10.0f)
				{
					savedMatrix.set(imageMatrix);
					computeMidpoint(midPoint, event);
					touchMode = 2;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				touchMode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag moves the gesture's starting matrix by the finger's total travel, not by
				// the last step.
				if (touchMode == 1)
				{
					imageMatrix.set(savedMatrix);
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					imageMatrix.postTranslate(dx, dy);
				}
				else if (touchMode == 2)
				{
					float newDist = getPinchDistance(event);
					if (newDist > 10.0f)
					{
						imageMatrix.set(savedMatrix);
						// Scale is the ratio of finger distances about their midpoint, e.g. 100 to
						// 150 pixels gives 1.5.
						float scale = newDist / startSpread;
						imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						float[] values = new float[9];
						imageMatrix.getValues(values);
						pinchScale = values[0];
						if (pinchScale > settings.maxScale)
						{
							pinchScale = settings.maxScale;
							break;
						}
						if (pinchScale < settings.minScale)
							pinchScale = settings.minScale;
					}
				}
				break;
		}
		// Every event ends constrained and shown, and is always consumed.
		constrainMatrix(imageMatrix);
		setImageMatrix(imageMatrix);
		return true;
	}

	@Override
	public void requestLayout()
	{
		// Layout requests are dropped while zoomed so the forced bounds from layout stay in place.
		if ((zoomScale <= 1.0F))
		{
			super.requestLayout();
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable)
	{
		// A background is shown as the image, so it goes through the zoom matrix too.
		setImageDrawable(drawable);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		initialized = false;
		applyMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		initialized = false;
		applyMatrix();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		initialized = false;
		applyMatrix();
	}

	public void setModel(ZoomPresetElement scale)
	{
		this.settings = scale;
		// Positions become relative to the base and are kept as initial values for resetMatrix;
		// each call multiplies defaultScale by the book zoom again.
		scale.xPos = scale.xPosInitial = scale.xPos - scale.baseX;
		scale.yPos = scale.yPosInitial = scale.yPos - scale.baseY;
		scale.defaultScale = (BookBase.getZoom(true) * scale.defaultScale);
	}

	public void setOnRequestLayoutListener(Marker l)
	{
		requestLayoutListener = l;
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}
}

package com.common.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.LayoutUtils;

/**
 * A ring that fills clockwise from the top with the progress and shows the percentage in its
 * middle; in infinite mode a quarter arc spins around it instead (SpinHandler turns it).
 * A negative progress means that none has been reported yet and draws the ring alone.
 */
public class CircleProgressView extends View {

	int spinMessage = 1;
	boolean stopped = true;
	float startAngle = -90f;

	private final SpinHandler spinHandler = new SpinHandler(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	int progress = -1;
	private boolean infinity;
	private boolean showPercent = true;
	private int bgCircleColor = Color.DKGRAY;
	private int progressColor = Color.WHITE;
	private int persentColor = Color.WHITE;
	private int strokeWidth = 8;
	private float circleScale = 1f;

	public CircleProgressView(Context context) {
		super(context);
	}

	/** Creates the view in vg at width x height, placed as ViewFactory places its views. */
	public static CircleProgressView create(Context context, ViewGroup vg, int width, int height) {
		return create(context, vg, width, height, 0, 0);
	}

	public static CircleProgressView create(Context context, ViewGroup vg, int width, int height, int left, int top) {
		CircleProgressView view = new CircleProgressView(context);
		vg.addView(view);
		LayoutUtils.setChildLayoutParams(vg, view, width, height, left, top, 0, 0);
		return view;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public boolean isInfinity() {
		return infinity;
	}

	/** Infinite mode spins until it is turned off or stop() is called. */
	public void setInfinity(boolean infinity) {
		this.infinity = infinity;
		if (infinity) {
			spin();
		} else {
			stop();
		}
		invalidate();
	}

	public void setShowPercent(boolean show) {
		showPercent = show;
		invalidate();
	}

	public void setBGCircleColor(int color) {
		bgCircleColor = color;
		invalidate();
	}

	public void setPercentColor(int color) {
		persentColor = color;
		invalidate();
	}

	public void setStrokeWidth(int width) {
		strokeWidth = width;
		invalidate();
	}

	/** The ring's diameter as a share of the view's shorter side. */
	public void setCircleScale(float scale) {
		circleScale = scale;
		invalidate();
	}

	public void stop() {
		stopped = true;
		spinHandler.removeMessages(spinMessage);
	}

	/** Back to no progress reported, not spinning. */
	public void reset() {
		infinity = false;
		stop();
		progress = -1;
		startAngle = -90f;
		invalidate();
	}

	private void spin() {
		if (stopped) {
			stopped = false;
			spinHandler.sendEmptyMessage(spinMessage);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (infinity) {
			spin();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A view removed while spinning would otherwise keep its handler ticking.
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight()) * circleScale - strokeWidth;
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(bgCircleColor);
		canvas.drawOval(oval, paint);

		paint.setColor(progressColor);
		if (infinity) {
			canvas.drawArc(oval, startAngle, 90f, false, paint);
			return;
		}
		if (progress < 0 || max <= 0) {
			return;
		}
		float ratio = Math.min(1f, (float) progress / max);
		canvas.drawArc(oval, -90f, 360f * ratio, false, paint);
		if (showPercent) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(persentColor);
			paint.setTextSize(size / 4);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText((int) (ratio * 100) + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}

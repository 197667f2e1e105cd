/*
 * A dialog showing a circular progress view next to a message line on a black background. Each
 * setter stores its value in a field and forwards it to the view only once onCreate has built it,
 * and onCreate then replays the stored values. Progress reaches the view only between onStart and
 * onStop, which the started flag tracks. dismiss stops the view before closing the dialog.
 */
package com.common.progress;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.anim.CircleProgressView;
import com.common.util.ViewFactory;

import java.text.NumberFormat;

public class CircleProgressDialog extends AlertDialog{
	private boolean infinite = true;// 是否不定长
	private boolean showPercent = true;//是否显示百分比
	// 显示最大值和进度
	private String progressFormat;
	private NumberFormat percentFormat;
	// 最大值
	private int max;
	private int progress;
	private CharSequence message;
	private CircleProgressView circleView;
	private TextView messageView;
	private boolean started;
	public CircleProgressDialog(Context context) {
		super(context);
		initFormats();
	}
	
	private void initFormats() {
	    progressFormat = "%1d/%2d";
	    percentFormat = NumberFormat.getPercentInstance();
	    percentFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Gets the maximum allowed progress value.
	 *
	 */
	public float getMax() {
		// Before onCreate there is no view, so the stored int is returned; afterwards the view's
		// own max is the source.
		if (circleView != null) {
			return circleView.getMax();
		}
		return max;
	}

	/**
	 * Sets the current progress. Only applied to the view while the dialog is started.
	 *
	 * @param value the current progress
	 *
	 */
	public void setProgress(int value) {
		progress = value;
		// The view exists only after onCreate, which runs before onStart, so this guard also keeps
		// the view from being touched before it is built.
		if (started) {
			circleView.setProgress(progress);
		}
	}

	/**
	 * Change the indeterminate mode for this ProgressDialog.
	 *
	 * @param infinite true to enable indeterminate mode, false to disable it.
	 *
	 */
	public void setInfinite(boolean infinite) {
		this.infinite = infinite;
		if (circleView != null) {
			circleView.setInfinity(infinite);
		}
	}

	/**
	 * Sets the maximum allowed progress value.
	 */
	public void setMax(int max) {
		this.max = max;
		if (circleView != null) {
			circleView.setMax(max);
		}
	}

	/**
	 * Sets whether the percentage is shown.
	 * 
	 */
	public void setShowPercent(boolean show) {
		showPercent = show;
		if(circleView!=null){
			circleView.setShowPercent(show);
		}
	}

	/**
	 * Returns the indeterminate mode.
	 */
	public boolean isInfinite() {
		if (circleView != null) {
			return circleView.isInfinity();
		}
		return infinite;
	}

	@Override
	public void dismiss() {
		if (circleView != null) {
			// The view is stopped before the dialog closes.
			circleView.stop();
		}
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		Window window = getWindow();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// size is 20% of the shorter screen side
		int smallWidth = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
		// Example: on a 1080x1920 screen the shorter side is 1080, so wh is 216, the message box
		// is 432x216 and the text is 30.24px high.
		int wh = (int) (smallWidth * 0.2);
		int margin  =0;
		int size = 0;
		int bg = Color.BLACK;
        LinearLayout backView = new LinearLayout(getContext());
        backView.setBackgroundColor(bg);
		// setView must come before super.onCreate, because the dialog installs this view when it
		// builds its content.
		setView(backView);
		LinearLayout layout = backView;
		circleView = CircleProgressView.create(getContext(),layout,wh,wh,size,margin);
		circleView.setBGCircleColor(Color.GRAY);
		circleView.setPercentColor(Color.GRAY);
		circleView.setStrokeWidth(4);
		messageView = ViewFactory.createTextView(getContext(), layout, "",(int) (wh * 2.0f), wh, size, margin);
		messageView.setGravity(Gravity.CENTER_VERTICAL);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,wh*0.14f);
		// Only positive values are replayed, so a zero max or progress leaves the view at its
		// default.
		if (max > 0) {
			setMax(max);
		}
		if (progress > 0) {
			// Here started is still false, so this call only stores the value; onStart later
			// pushes it to the view.
			setProgress(progress);
		}

		if (message != null) {
			setMessage(message);
		}

		circleView.setInfinity(infinite);
		circleView.setShowPercent(showPercent);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
		setProgress(progress);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After stopping, progress updates are only stored until the next onStart.
		started = false;
	}

	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
		// circleView serves as the sign that onCreate has run, and messageView is created just
		// after it.
		if (circleView != null) {
			messageView.setText(message);
		}
	}
}

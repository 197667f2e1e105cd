/*
 * Creates plain EditText, TextView, ImageView and Button widgets, attaches each to the given
 * ViewGroup and positions it through LayoutUtils.setChildLayoutParams. Each short overload
 * forwards to the long one with mx and my set to 0.
 */
package com.common.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewFactory {

	public static EditText createEditText(Context context, ViewGroup vg, int x, int y, int width, int height) {
		return createEditText(context, vg, x, y, width, height, 0, 0);
	}

	/**
	 * x, y, width and height, plus mx and my, are passed unchanged to
	 * LayoutUtils.setChildLayoutParams; the caller gets back the attached view to keep using.
	 */
	public static EditText createEditText(Context context, ViewGroup vg, int x, int y, int width, int height, int mx, int my) {
		EditText nv = new EditText(context);
		// The view is added to vg before its layout params are set, so setChildLayoutParams runs
		// on a child already in vg.
		vg.addView(nv);
		LayoutUtils.setChildLayoutParams(vg, nv, x, y, width, height, mx, my);
		return nv;
	}

	public static TextView createTextView(Context context, ViewGroup vg, String text, int x, int y, int width, int height) {
		return createTextView(context, vg, text, x, y, width, height, 0, 0);
	}

	public static TextView createTextView(Context context, ViewGroup vg, String text, int x, int y, int width, int height, int mx, int my) {
		TextView nv = new TextView(context);
		vg.addView(nv);
		// Text is set before layout, keeping the same add-then-layout order as the other
		// factories.
		nv.setText(text);
		LayoutUtils.setChildLayoutParams(vg, nv, x, y, width, height, mx, my);
		return nv;
	}

	public static ImageView createImageView(Context context, ViewGroup vg, int x, int y, int width, int height) {
		return createImageView(context, vg, x, y, width, height, 0, 0);
	}

	public static ImageView createImageView(Context context, ViewGroup vg, int x, int y, int width, int height, int mx, int my) {
		ImageView nv = new ImageView(context);
		vg.addView(nv);
		LayoutUtils.setChildLayoutParams(vg, nv, x, y, width, height, mx, my);
		return nv;
	}

	public static Button createButton(Context context, ViewGroup vg, int x, int y, int width, int height) {
		return createButton(context, vg, x, y, width, height, 0, 0);
	}

	public static Button createButton(Context context, ViewGroup vg, int x, int y, int width, int height, int mx, int my) {
		Button nv = new Button(context);
		vg.addView(nv);
		LayoutUtils.setChildLayoutParams(vg, nv, x, y, width, height, mx, my);
		return nv;
	}

}

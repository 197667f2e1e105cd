/*
 * Keeps the position and size given to setBounds. While the public scale is above 1, onLayout
 * reapplies them whenever a layout pass hands the view a different size.
 */
package com.telsazo.viewer.preset.web;

import android.content.Context;
import android.webkit.WebView;

import com.telsazo.viewer.animation.AnimationController;

public class ScalableWebView extends WebView{
    public float scale = 1.0f;
    public int left = 0;
    public int top = 0;

    private int scaleWidth = 0;
    private int scaleHeight = 0;

    public int offsetX = 0;
    public int offsetY = 0;

    public AnimationController scaler = new AnimationController(this);
	
	public ScalableWebView(Context context){
		super(context);
	}

	/**
	 * right and bottom are absolute edges; only the size is stored, so (10, 20, 310, 220) records
	 * 300x200.
	 */
	public void setBounds(int left, int top, int right, int bottom){
		this.left = left;
		this.top = top;
		scaleWidth = right - left;
		scaleHeight = bottom - top;
		layout(left, top, right, bottom);
	}
	
	public int getScaleHeight()
	{
		return scaleHeight;
	}

	public int getScaleWidth()
	{
		return scaleWidth;
	}

	// While zoomed in, keep the bounds given to setBounds instead of the parent's layout
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		if(scale > 1 && ((r - l != scaleWidth) || (b - t != scaleHeight)))
			layout(left, top, left + scaleWidth, top + scaleHeight);
		else
			super.onLayout(changed, l, t, r, b);
	}
}

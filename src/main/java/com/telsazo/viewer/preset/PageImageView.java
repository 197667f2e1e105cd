/*
 * Full-size image child of ActionPageView. invalidate and layout simply pass through, while
 * requestLayout is skipped whenever the owning page's scale is above 1, matching the page's own
 * check.
 */
package com.telsazo.viewer.preset;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

class PageImageView extends ImageView {

	final ActionPageView owner;

	public	PageImageView( ActionPageView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		super.invalidate(l, t, r, b);
	}

	@Override
	public void invalidate(Rect dirty) {
		super.invalidate(dirty);
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
	}

	@Override
	public		void requestLayout()
	{
		if( owner.scale <= 1.0f )
		super.requestLayout();
	}

}

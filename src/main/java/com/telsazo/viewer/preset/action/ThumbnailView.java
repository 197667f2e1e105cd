/*
 * Image view for one carousel thumbnail. It maps background get and set onto its image drawable,
 * so code that clears or reads a background reaches the thumbnail image.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.telsazo.viewer.preset.ScalingImageView;

class ThumbnailView extends ScalingImageView
{
	final PageView owner;

	ThumbnailView(PageView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public Drawable getBackground()
	{
		return super.getDrawable();
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
	}

}

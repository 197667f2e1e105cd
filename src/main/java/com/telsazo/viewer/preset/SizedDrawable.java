/*
 * Drawable that draws nothing and only reports a fixed minimum size, 0x0 by default, so a view can
 * be given a size without any visible content.
 */
package com.telsazo.viewer.preset;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class SizedDrawable extends Drawable
{
    private int minWidth = 0;
    private int minHeight = 0;

    public SizedDrawable()
    {
    }

    public SizedDrawable(int minWidth, int minHeight)
    {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }
    
	@Override
	public void draw(Canvas canvas)
	{
	}

	@Override
	public int getOpacity()
	{
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}

	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
	}
	
    @Override
    public int getMinimumHeight()
    {
        return minHeight;
    }
    
    @Override
    public int getMinimumWidth()
    {
        return minWidth;
    }
}

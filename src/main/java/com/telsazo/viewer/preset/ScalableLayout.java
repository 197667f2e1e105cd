/*
 * Places child views by absolute design coordinates inside a RelativeLayout. computeLayoutParams
 * turns x, y, width and height into size and margins. applyLayout feeds it a PresetItem's position
 * and size, first reading the size from the image file when none is given.
 */
package com.telsazo.viewer.preset;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.util.Size;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageUtils;

public class ScalableLayout extends RelativeLayout
{
	public int designWidth = 0;
	public int designHeight = 0;
	
	public ScalableLayout(Context context)
	{
		super(context);
	}

	public RelativeLayout.LayoutParams computeLayoutParams(RelativeLayout.LayoutParams lp, float x, float y, float w, float h)
	{
		if (lp == null)
			lp = new RelativeLayout.LayoutParams(0, 0);

		lp.width = (int) w;
		lp.height = (int) h;
		lp.leftMargin = (int) x;
		lp.topMargin = (int) y;
		// The right margin fills the rest of the design width, for example designWidth 800, x 100
		// and w 200 give 500; without a design width it becomes -w, or 0 when w is not positive.
		lp.rightMargin  = (designWidth > 0) ? (int) (designWidth - (x + w)) : ((w > 0) ? (int) (-w) : 0);
		lp.bottomMargin = (designHeight > 0) ? (int) (designHeight - (y + h)) : ((h > 0) ? (int) (-h) : 0);
		
		return lp;
	}
	
	public void applyLayout(View view, PresetItem layout)
	{
		Size size;
		
		// A zero width and height means the size is taken from the image; in BookBase.mode 1 the
		// view is left untouched.
		if (layout.width == 0 && layout.height == 0)
		{
			if (BookBase.mode == 1)
				return;
			
			String path = null;
			if (layout.path != null)
			   path = (layout.imageCount == 0) ? layout.path : String.format(layout.path, layout.beginIndex);	
			else if (layout.pathOff != null)
				path = layout.pathOff;
			
			size = ImageUtils.readImageSize(AttributeHelper.resolvePath(path), layout.scale);
			// If the image size cannot be read, the view keeps its current layout params and the
			// item keeps a zero size.
			if (size == null)
			   return;

			layout.width  = size.width;
			layout.height = size.height;
			layout.baseWidth  = layout.width;
			layout.baseHeight = layout.height;
		}
		else
			size = new Size(layout.width, layout.height);	
		
		// Position values are truncated to whole pixels before the margins are computed.
		view.setLayoutParams(computeLayoutParams((RelativeLayout.LayoutParams) view.getLayoutParams(), (int) layout.positionX, (int) layout.positionY, size.width, size.height));
	}
}

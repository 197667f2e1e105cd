/*
 * Lays out views from PresetItem positions and sizes, either directly through View.layout with a
 * scale factor or by writing position and size into RelativeLayout margins. When a preset has no
 * size yet, the size is read from the preset's image and stored back into the preset.
 */
package com.telsazo.utils;

import android.view.View;
import android.widget.RelativeLayout;

import com.common.util.LayoutUtils;
import com.common.util.Size;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.PresetItem;

public class PageLayoutHelper extends LayoutUtils {

	/**
	 * Places the view at the origin with l*scale by r*scale as its size.
	 */
	public static void layoutScaled(View v, int l, int r, float scale) {
		v.layout(0, 0, (int)(l * scale), (int)(r * scale));
	}
	
	public static void layoutPreset(View view, PresetItem preset) {
		PageLayoutHelper.layoutPresetWithSize(view, preset, 
							BookBase.getCropWidth(preset.enabled),
								BookBase.getCropHeight(preset.enabled));
	}
	
	public static void layoutPresetScaled(View view, PresetItem preset, float scale) {
		// With a preset, the preset's own scale() updates its position and size before layout.
		// Without one, the view covers the scaled portrait crop size at the origin.
		if(preset != null) {
			preset.scale(scale);
			view.layout((int)preset.positionX, (int)preset.positionY, 
					(int)(preset.positionX + preset.width), (int)(preset.positionY + preset.height));
		} else
		view.layout(0, 0, (int)(BookBase.getCropWidth(ViewerPaths.portrait) * scale), 
				(int)(BookBase.getCropHeight(ViewerPaths.portrait) * scale));
	}
		
	/// note: this one does not scale either!
	public static void layoutPresetWithSize(View view, PresetItem preset, int waslmsWidth, int waslmsHeight) {
		Size size = null;
		// Zero width and height mean the size is not yet known. Once read, the size is stored in
		// width and baseWidth (and height and baseHeight), so later calls skip the image read.
		if((preset.width == 0) && (preset.height == 0)) {
			if(BookBase.mode == 1)
				return;

			String assetPath = null;
			// With a nonzero imageCount, path is a format string filled with beginIndex; pathOff
			// is used only when path is null.
			if (preset.path != null)
				assetPath = (preset.imageCount == 0) ? preset.path : String.format(preset.path, preset.beginIndex);
			else if(preset.pathOff != null)
				assetPath = preset.pathOff;
			String pp = AttributeHelper.resolvePath(assetPath);
			// If no size can be read, the view's layout is left unchanged.
			if((size = ImageUtils.readImageSize(pp, preset.scale)) == null) return;
			preset.width = preset.baseWidth = size.width;
			preset.height = preset.baseHeight = size.height;
		} else {
			size = new Size(preset.width, preset.height);
		}
		// The view's layout params must be RelativeLayout.LayoutParams, or the cast throws.
		view.setLayoutParams(applyFrameMargins((RelativeLayout.LayoutParams) view.getLayoutParams(), (int)preset.positionX, (int)preset.positionY, size.width, size.height));
	}
	
}

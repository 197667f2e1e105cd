/*
 * Holds the position, size, visibility and selected and deselected colours of a page control,
 * filled from key/value attributes and scaled for display.
 */
package com.telsazo.viewer.preset.action;

import android.graphics.Color;
import android.graphics.Paint;

import com.telsazo.utils.d.book.AttributeHelper;

public class PageControlStyle {
	public float scale = 1;
	public boolean showPageControl = false;
	public Paint selectedPaint = new Paint();
	public Paint deselectedPaint = new Paint();
	

	public float x =0;
	public float y = 0;
	public float width = 0;
	public float height = 0;

	/**
	 * Multiplies the current position and size by the new factor and rounds them, so x = 10
	 * becomes 15 at scale 1.5. Values set later through applyAttribute are multiplied by the
	 * stored factor.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		x = Math.round(x*this.scale);
		y = Math.round(y*this.scale);
		width = Math.round(width*this.scale);
		height = Math.round(height*this.scale);
		
	}

	/**
	 * Keys are matched without regard to case. The method returns false only for keys it does not
	 * handle, and a numeric key's value is scaled by the current factor as it is stored.
	 */
	public boolean applyAttribute(String key, String value) {
		if (key.equalsIgnoreCase("showPageControl"))
			showPageControl = AttributeHelper.parseBoolean(key, value);
		else if (key.equalsIgnoreCase("pageControlSelectedColor")) {
			try {

				selectedPaint.setColor(Color.parseColor(AttributeHelper
						.normalizeColor(key, value)));
			} catch (Exception e) {
				// Any exception while normalizing or parsing the colour falls back to a fixed grey
				// rather than propagating.
				selectedPaint.setColor(Color.parseColor("#6e6e6e"));
			}
		}

		else if (key.equalsIgnoreCase("pageControlDeselectedColor")) {
			try {
				deselectedPaint.setColor(Color.parseColor(AttributeHelper
					.normalizeColor(key, value)));
			} catch (Exception e) {
				deselectedPaint.setColor(Color.parseColor("#d8d8d8"));
			}
		
		}
		else if (key.equalsIgnoreCase("pageControlX"))
			x = Math.round(AttributeHelper.getFloatOrZero(key, value)*scale);
		else if (key.equalsIgnoreCase("pageControlY"))
			y = Math.round(AttributeHelper.getFloatOrZero(key, value)*scale);
		else if (key.equalsIgnoreCase("pageControlWidth"))
			width = Math.round(AttributeHelper.getFloatOrZero(key, value)*scale);
		else if (key.equalsIgnoreCase("pageControlHeight"))
			height = Math.round(AttributeHelper.getFloatOrZero(key, value)*scale);
		else
			return false;
		return true;
	}

}

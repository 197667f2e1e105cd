/*
 * Holds the zoom limits and content geometry a ZoomImageView uses. parseAttribute reads them
 * case-insensitively from preset attributes, each multiplied by the current scale and rounded;
 * zoomOffset and zoom size attributes set the element's own position and size, while x, y, width
 * and height set the zoomed content. applyScale rescales the content values later.
 */
package com.telsazo.viewer.preset.image;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.d.book.AttributeHelper;

import org.xmlpull.v1.XmlPullParser;

public class ZoomPresetElement extends Action
{
	/**
	 * Bounds for pinch zoom; defaultScale is the scale resetMatrix returns to.
	 */
	public float minScale = 1;
	public float maxScale = 5;
	public float defaultScale = 1;

	public float xPos = 0;
	public float xPosInitial = 0;
	public float yPos = 0;
	public float yPosInitial = 0;

	public float scaledWidth = 0;
	/**
	 * Content size used by constrainMatrix for edge and fit limits.
	 */
	public float initialWidth = 0;
	public float scaledHeight = 0;
	public float initialHeight = 0;

	public ZoomPresetElement(XmlPullParser parser, PresetNode zoom, boolean isPortrait)
	{
		super(zoom, true, isPortrait);
	}

	@Override
	public void applyScale(float scale)
	{
		super.applyScale(scale);
		// Each value is the stored initial value times scale, rounded, so repeated calls compound;
		// the current value is reset to it.
		xPos =
		xPosInitial = Math.round(xPosInitial * scale);
		yPos =
		yPosInitial = Math.round(yPosInitial * scale);
		scaledWidth =
		initialWidth = Math.round(initialWidth * scale);
		scaledHeight =
		initialHeight = Math.round(initialHeight * scale);
	}

	@Override
	public boolean parseAttribute(String attribute, String value)
	{
		if (attribute.equalsIgnoreCase("minScale"))
		{
			minScale = AttributeHelper.getFloatOrZero(attribute, value);
		}
		else if (attribute.equalsIgnoreCase("maxScale"))
		{
			maxScale = AttributeHelper.getFloat(attribute, value, 0);
		}
		else if (attribute.equalsIgnoreCase("defaultScale"))
		{
			defaultScale = AttributeHelper.getFloat(attribute, value, 0);
		}
		else if (attribute.equalsIgnoreCase("zoomOffsetX"))
		{
			xValue = AttributeHelper.getFloatOrZero(attribute, value);
			this.positionX = baseX = Math.round(xValue * scale);
		}
		else if (attribute.equalsIgnoreCase("zoomOffsetY"))
		{
			yValue = AttributeHelper.getFloatOrZero(attribute, value);
			this.positionY = baseY = Math.round(yValue * scale);
		}
		else if (attribute.equalsIgnoreCase("zoomWidth"))
		{
			widthValue = AttributeHelper.getFloatOrZero(attribute, value);
			this.baseWidth = this.width = Math.round(widthValue * scale);
		}
		else if (attribute.equalsIgnoreCase("zoomHeight"))
		{
			heightValue = AttributeHelper.getFloatOrZero(attribute, value);
			this.baseHeight = this.height = Math.round(heightValue * scale);
		}
		else if (attribute.equalsIgnoreCase("x"))
		{
			xPos =
			xPosInitial = Math.round(AttributeHelper.getInt(attribute, value, 0) * scale);
		}
		else if (attribute.equalsIgnoreCase("y"))
		{
			yPos =
			yPosInitial = Math.round(AttributeHelper.getInt(attribute, value, 0) * scale);
		}
		else if (attribute.equalsIgnoreCase("width"))
		{
			scaledWidth =
			initialWidth = Math.round(AttributeHelper.getInt(attribute, value, 0) * scale);
		}
		else if (attribute.equalsIgnoreCase("height"))
		{
			scaledHeight =
			initialHeight = Math.round(AttributeHelper.getInt(attribute, value, 0) * scale);
		}
		else
		{
			// Attributes not listed here are handed to Action; true means the attribute was
			// consumed.
			return super.parseAttribute(attribute, value);
		}
		return true;
	}
}

/*
 * Action model for a frame animation. It adds repeatCount and duration to the inherited
 * attributes. GifPreset.handleActionEvent fills frames and divides duration by the frame count.
 */
package com.telsazo.viewer.preset.gif;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.PresetNode;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GifModel extends Action{
	/**
	 * The number of passes FrameTickTask plays.
	 */
	public int repeatCount = 1;
	/**
	 * Seconds for a whole pass until handleActionEvent turns it into seconds per frame.
	 */
	public float duration =1;
	
	public GifModel(XmlPullParser parser, PresetNode parent,
			boolean isZooming, boolean isPortrait) {
		super (parent, isZooming, isPortrait);
	}

	public ArrayList frames = null;

	@Override
	public boolean parseAttribute(String qName, String value) {
		// Returns true for the two attributes handled here; any other name goes to Action.
		if(qName.equalsIgnoreCase("repeatCount"))
			repeatCount = AttributeHelper.getInt(qName, value, 0);
		else if(qName.equalsIgnoreCase("duration"))
			duration =  AttributeHelper.getFloat(qName, value, 1.0F);
		else
			return super.parseAttribute(qName, value);
		
		return true;
	}
}

/*
 * Holds web element settings read from preset XML attributes. parseAttribute matches names
 * case-insensitively, stores url and loadingIcon as given, and parses scalesPageToFit, local and
 * alpha through AttributeHelper. Any other name goes to Action.parseAttribute, whose result is
 * returned.
 */
package com.telsazo.viewer.preset.web;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.d.book.AttributeHelper;

import org.xmlpull.v1.XmlPullParser;

public class WebElementParser extends Action
{
	public String url = null;
	public String loadingIcon = "LOADING_ICON_WHITE";
	public boolean scalesPageToFit = false;
	public boolean local = false;
	public boolean alpha = false;
	
	public WebElementParser(XmlPullParser root, PresetNode owner, boolean isZooming, boolean isPortrait) {
		super(owner, isZooming, isPortrait);
	}

	@Override
	public boolean parseAttribute(String attribute, String value){
		if(attribute.equalsIgnoreCase("url"))url = value;
		else if(attribute.equalsIgnoreCase("loadingIcon"))loadingIcon = value;
		else if(attribute.equalsIgnoreCase("scalesPageToFit"))
			scalesPageToFit = AttributeHelper.parseBoolean(attribute, value);
		else if(attribute.equalsIgnoreCase("local"))
			local = AttributeHelper.parseBoolean(attribute, value);
		else if(attribute.equalsIgnoreCase("alpha"))
			alpha = AttributeHelper.parseBoolean(attribute, value);
		else return super.parseAttribute(attribute, value);
		// true reports that one of this class's attributes was consumed.
		return true;
	}
}

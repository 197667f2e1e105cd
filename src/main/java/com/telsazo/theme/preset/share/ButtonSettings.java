/*
 * Settings for a function button, read from XML attributes. parseAttribute matches attribute names
 * without regard to case, maps function names to numeric codes, and passes any unrecognized
 * attribute to Action.
 */
package com.telsazo.theme.preset.share;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.PresetNode;

import org.xmlpull.v1.XmlPullParser;

public class ButtonSettings extends Action
{

	public boolean selected = false;
	public int function;
	public String page = "";
	public String url = "";
	public boolean alert = false;
	public boolean duplicate = false;
	public boolean bookmarkScrap = false;
	public String savePath;

	public ButtonSettings(XmlPullParser xmlpullparser, PresetNode parentnode,
			boolean isPortrait)
	{
		super(parentnode, false, true);
	}

	/**
	 * BACK gives 1, LINK 2, HISTORY 3, SCRAP 4, CLOSE 5 and BOOKMARK 6, matched without regard to
	 * case. Any other name, such as "Share", also gives 1.
	 */
	private int parseFunction(String s)
	{
		if (s.equalsIgnoreCase("BACK"))
			return 1;
		if (s.equalsIgnoreCase("LINK"))
			return 2;
		if (s.equalsIgnoreCase("HISTORY"))
			return 3;
		if (s.equalsIgnoreCase("SCRAP"))
			return 4;
		if (s.equalsIgnoreCase("CLOSE"))
			return 5;
		return s.equalsIgnoreCase("BOOKMARK") ? 6 : 1;
	}

	@Override
	public boolean parseAttribute(String s, String s1)
	{
		if (s.equalsIgnoreCase("selected"))
			selected = AttributeHelper.parseBoolean(s, s1);
		else if (s.equalsIgnoreCase("function"))
			function = parseFunction(s1);
		else if (s.equalsIgnoreCase("page"))
			page = AttributeHelper.getStringOrEmpty(s, s1);
		else if (s.equalsIgnoreCase("url"))
			url = AttributeHelper.getStringOrEmpty(s, s1);
		else if (s.equalsIgnoreCase("path_on"))
			pathOn = AttributeHelper.resolveResource(s, s1);
		else if (s.equalsIgnoreCase("path_off"))
			pathOff = AttributeHelper.resolveResource(s, s1);
		else if (s.equalsIgnoreCase("alert"))
			alert = AttributeHelper.getBoolean(s, s1, false);
		else if (s.equalsIgnoreCase("savePath"))
			savePath = AttributeHelper.getStringOrEmpty(s, s1);
		else if (s.equalsIgnoreCase("duplicate"))
			duplicate = AttributeHelper.getBoolean(s, s1, false);
		else if (s.equalsIgnoreCase("bookmark_scrap"))
			bookmarkScrap = AttributeHelper.getBoolean(s, s1, false);
		else
			return super.parseAttribute(s, s1);
		return true;
	}

}

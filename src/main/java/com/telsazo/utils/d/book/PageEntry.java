package com.telsazo.utils.d.book;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import com.telsazo.utils.builder.XmlParserUtils;

public class PageEntry {
	public int index;
	public int page;
	public String path;
	public String desc;
	public int thumbMode = -1;
	public int showThumbMode = -1;
	public boolean block = false;



	/**
	 * Reads one page element. Ignoring case, show_thumb HIDDEN sets showThumbMode to -2 and CHAPTER
	 * sets it to 0; anything else keeps -1. thumbMode is never set here.
	 */
	public PageEntry(int index, XmlPullParser xpp) {
		this.index = index;
		page = XmlParserUtils.getIntAttr(xpp, "page", 0);
		path = XmlParserUtils.getAttr(xpp, "path");
		desc = XmlParserUtils.getAttr(xpp, "desc");
		String showThumb = XmlParserUtils.getAttr(xpp, "show_thumb");
		if (showThumb != null && !TextUtils.isEmpty(showThumb)) {
			if (showThumb.equalsIgnoreCase("HIDDEN")) {
				showThumbMode = -2;
			}else if (showThumb.equalsIgnoreCase("CHAPTER")) {
				showThumbMode = 0;
			}
		}

		block = XmlParserUtils.getBoolAttr(xpp, "block", false);

	}


}

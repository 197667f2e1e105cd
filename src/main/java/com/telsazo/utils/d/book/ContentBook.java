/*
 * Book variant read from a content element: its type, path, page count, begin index, zoom and curl
 * options, orientation and back color, plus the page size for the one orientation given. Display
 * is allowed only in portrait.
 */
package com.telsazo.utils.d.book;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

import com.telsazo.utils.builder.XmlParserUtils;

public class ContentBook extends BookBase {
	public String rootPath = null;
	public int pageCount;
	public int beginIndex;
	public String path;


	protected ContentBook() {}


	/**
	 * Stores the content type in curlType as 1 for image, 2 for HTML and 3 for PDF, and unknown
	 * values leave it as it was; parse runs parseCurl afterwards, so a recognized curl_type
	 * overwrites this.
	 */
	private void parseType(XmlPullParser xpp) {
		String curlType = XmlParserUtils.getAttr(xpp, "type");
		if (curlType != null) {
			if (curlType.equalsIgnoreCase("TYPE_IMAGE")) {
				this.curlType = 1;
			} else if (curlType.equalsIgnoreCase("TYPE_HTML")) {
				this.curlType = 2;
			} else if (curlType.equalsIgnoreCase("TYPE_PDF")) {
				this.curlType = 3;
			}
		}
	}


	private void parseOrientation(XmlPullParser xpp) {
		String orientation = XmlParserUtils.getAttr(xpp, "orientation");
		if (orientation != null) {
			if (orientation.equalsIgnoreCase("ORIENTATION_PORTRAIT")) {
				portrait = true;
			} else if (orientation.equalsIgnoreCase("ORIENTATION_LANDSCAPE")) {
				portrait = false;
			}
		}
	}


	public void setCropSize(int cropWidth, int cropHeight) {
		if (portrait) {
			portraitCropWidth = cropWidth;
			portraitCropHeight = cropHeight;
			return;
		}
		landscapeCropWidth = cropWidth;
		landscapeCropHeight = cropHeight;
	}


	@Override
	public boolean isAllowed(Context context) {
		return portrait;
	}


	public void parseAttributes(XmlPullParser xpp) {
		int attrCount = xpp.getAttributeCount();
		for (int i=0; i<attrCount; i++) {
			String key = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i).trim();
			if (key.equalsIgnoreCase("path")) {
				// rootPath gets a leading slash, unlike the raw path that parse stores.
				rootPath = "/" + value;
			} else if (key.equalsIgnoreCase("title")) {
				// title, year and month keep the first value seen, and later elements cannot
				// overwrite them.
				if (title == null) {
					title = value;
				}
			} else if (key.equalsIgnoreCase("year")) {
				if (year < 0) {
					year = AttributeHelper.getInt(key, value, -1);
				}
			} else if (key.equalsIgnoreCase("month")) {
				if (month < 0) {
					month = AttributeHelper.getInt(key, value, -1);
				}
			}
		}
	}


	public void parse(XmlPullParser xpp) {
		parseType(xpp);
		path = XmlParserUtils.getAttr(xpp, "path");
		pageCount = XmlParserUtils.getIntAttr(xpp, "numOfPage", 0);
		beginIndex = XmlParserUtils.getIntAttr(xpp, "beginIndex", 0);
		useZoom = XmlParserUtils.getBoolAttr(xpp, "useZoom", false);
		parseCurl(xpp);
		rotateOrientation = XmlParserUtils.getBoolAttr(xpp, "rotateOrientation", false);
		// Orientation is read before the size, so it decides which dimensions are filled.
		parseOrientation(xpp);

		try{
			portraitBackColor = AttributeHelper.parseColor("color", XmlParserUtils.getAttr(xpp, "backcolor"));
			landscapeBackColor = portraitBackColor;
		}catch(Exception e){/* ignore */}

		// Only the current orientation's size is read, defaulting to 768 by 1024 in portrait and
		// 1024 by 768 in landscape, and the crop size starts equal to it.
		if (portrait) {
			portraitWidth = XmlParserUtils.getIntAttr(xpp, "width", 768);
			portraitHeight = XmlParserUtils.getIntAttr(xpp, "height", 1024);
			portraitCropWidth = portraitWidth;
			portraitCropHeight = portraitHeight;
		} else {
			landscapeWidth = XmlParserUtils.getIntAttr(xpp, "width", 1024);
			landscapeHeight = XmlParserUtils.getIntAttr(xpp, "height", 768);
			landscapeCropWidth = landscapeWidth;
			landscapeCropHeight = landscapeHeight;
		}

	}


	@Override
	public int getTotalPages() {
		return pageCount;
	}


	@Override
	public int getBeginIndex() {
		return beginIndex;
	}


	@Override
	public String getRootPath() {
		return rootPath;
	}
}

/*
 * Helpers for reading typed attributes and for moving an XML pull parser, used by the theme
 * parsing code. The attribute getters log a missing key with the parser's line number and fall
 * back to a default. advance counts parser failures in the static errorCount so that a caller can
 * stop after too many.
 */
package com.telsazo.utils.builder;

import android.util.Log;

import com.common.util.Utils;
import com.common.util.log.DebugLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserUtils {
	public static boolean enabled = true;

	public static int errorCount = 0;
    public static int UNSET_A = -2, UNSET_B = -2;

	/**
	 * Looks the key up without a namespace; a missing attribute and a parser exception both give
	 * null.
	 */
	public static String getAttr(XmlPullParser parser, String key) {
		String value = null;
		try {
			value = parser.getAttributeValue(null, key);
		} catch (Exception e) {
			DebugLog.logException("XmlParserUtils", e);
		}
		return value;
	}	

	/**
	 * A missing key returns -1, while a present value is parsed with 0 as the fallback, so callers
	 * can tell the two cases apart.
	 */
	public static int getIntAttr(XmlPullParser parser, String key) {
		try {
			if (XmlParserUtils.getAttr(parser, key) != null)
				return Utils.parseIntOr(XmlParserUtils.getAttr(parser, key), 0);
			else
				Log.e("XmlParserUtils", "getAttrInt key = " + key + " line = " + parser.getLineNumber());
		} catch (Exception e) {
			DebugLog.logException("XmlParserUtils", e);
		}
		return -1;
	}
    
	/**
	 * A missing key returns def, but a present value is parsed with 0f as the fallback, not def.
	 */
	public static float getFloatAttr(XmlPullParser parser, String key, float def) {
		try {
			if (XmlParserUtils.getAttr(parser, key) != null)
				def = Utils.parseFloatOr(XmlParserUtils.getAttr(parser, key), 0f);
			else
				Log.e("XmlParserUtils", "getAttr 3 key = " + key + " line = " + parser.getLineNumber());
		} catch (Exception e) {
			DebugLog.logException("XmlParserUtils", e);
		}
		return def;
	}

	public static int getIntAttr(XmlPullParser parser, String key, int def) {
		try {
			if (XmlParserUtils.getAttr(parser, key) != null)
				def = Utils.parseIntOr(XmlParserUtils.getAttr(parser, key), def);
			else
				Log.e("XmlParserUtils", "getAttr 1 key = " + key + " line = " + parser.getLineNumber());
		} catch (Exception e) {
			DebugLog.logException("XmlParserUtils", e);
		}
		return def;
	}
	
	/**
	 * Only the text YES, in any case, gives true; a present value such as true or 1 gives false.
	 */
	public static boolean getBoolAttr(XmlPullParser parser, String key, boolean def) {
		try {
			if (XmlParserUtils.getAttr(parser, key) != null)
				def = XmlParserUtils.getAttr(parser, key).equalsIgnoreCase("YES");
			else
				Log.e("XmlParserUtils", "getAttr 2 key = " + key + " line = " + parser.getLineNumber());
		} catch (Exception e) {
			DebugLog.logException("XmlParserUtils", e);
		}
		return def;
	}

	/**
	 * Like the int version: a missing key returns -1L, and a present value is parsed with 0L as
	 * the fallback.
	 */
	public static long getLongAttr(XmlPullParser parser, String key) {
		try {
			if (XmlParserUtils.getAttr(parser, key) != null)
				return Utils.parseLongOr(XmlParserUtils.getAttr(parser, key), 0L);
			else
				Log.e("XmlParserUtils", "getAttrLong key = " + key + " line = " + parser.getLineNumber());
		} catch (Exception e) {
			DebugLog.logException("XmlParserUtils", e);
		}
		return -1L;
	}
	
	/**
	 * Returns false only once errorCount is above 15: the first 16 failures are logged and counted
	 * and still return true, and the 17th returns false. errorCount is never reset here.
	 */
	public static boolean advance(XmlPullParser parser) {
		try {
			parser.next();
			// Skips one whitespace-only text event, so callers normally land on the next tag or on
			// text that has content.
			if (parser.getEventType() == XmlPullParser.TEXT) {
				// skip whitespace-only text between tags
				if (parser.getText().trim().replace("\n", "").replace("\r", "").length() <= 0) {
					parser.next();
				}
			}
		} catch (XmlPullParserException e) {
			if (errorCount > 15)
				return false;
			
			errorCount++;
			DebugLog.logException("XmlParserUtils", e);
		} catch (IOException e) {
			if (errorCount > 15)
				return false;
			
			errorCount++;
			DebugLog.logException("XmlParserUtils", e);
		}
		return true;
	}
}

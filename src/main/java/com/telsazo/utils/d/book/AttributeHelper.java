/*
 * Static helpers turn attribute strings into numbers, booleans, colors and book file paths. The
 * number getters pass the string and a default to the Utils parsers. The boolean getters accept
 * YES or 1 and NO or 0 in any case. The color helpers move the trailing alpha pair of RRGGBBAA
 * text to the front, giving the #AARRGGBB form that Color.parseColor reads. The path helpers read
 * the shared BookBase.mode and, unless it is 1, add ViewerPaths.bookPath or a leading slash.
 */
package com.telsazo.utils.d.book;

import android.graphics.Color;
import android.text.TextUtils;

import com.common.util.Utils;
import com.telsazo.spsviewer.ViewerPaths;

import java.util.ArrayList;

public class AttributeHelper {
	
	public static double getDouble(String name, String str) {
		return Utils.parseDoubleOr(str);
	}

	public static float getFloatOrZero(String name, String str) {
		return Utils.parseFloatOr(str, 0);
	}

	/**
	 * Treats the value as seconds and multiplies it by 1000, and the cast truncates, so "1.5"
	 * gives 1500 and "0.0004" gives 0.
	 */
	public static long getMillis(String name, String str) {
		return (long) (Utils.parseFloatOr(str, 0) * 1000f);
	}

	public static int getInt(String name, String str, int def) {
		return Utils.parseIntOr(str, def);
	}
	
	public static long getLong(String name, String str, long def) {
		return Utils.parseLongOr(str, def);
	}
	
	public static float getFloat(String name, String str, float def) {
		return Utils.parseFloatOr(str, def);
	}
	
	public static String getStringOrEmpty(String name, String str) {
		if (str == null || TextUtils.isEmpty(str))
			return "";
		else
			return str;
	}
	
	/**
	 * Spaces are removed first, so "#11223344" and "11223344" both give "#44112233". Any other
	 * length, or nine characters without a leading '#', returns the empty string.
	 */
	public static String normalizeColor(String name, String str) {
		String temp = "";

		if (str == null || TextUtils.isEmpty(str)) {
			// default == clear
			temp = "#00000000";
		} else {
			String stripped = str.replaceAll(" ", "");
			if (stripped.length() == 9) { // #RRGGBBAA
				if (stripped.charAt(0) == '#') {
					temp = "#" + stripped.substring(7, 9)
						+ stripped.substring(1, 7);
				}
			} else if (stripped.length() == 8) { // RRGGBBAA
				temp = "#" + stripped.substring(6, 8)
						+ stripped.substring(0, 6);
			}
		}
		return temp;
	}
	
	/**
	 * Unlike normalizeColor, this returns a parsed color int, and a seven-character #RRGGBB string
	 * goes to Color.parseColor unchanged.
	 */
	public static int parseColor(String name, String str) {
		int ret;
		String temp = "";

		if (str == null || TextUtils.isEmpty(str)) {
			// default == clear
			temp = "#00000000";
			ret = Color.parseColor(temp);
		} else {
			temp = str.replaceAll(" ", "");
			// Nine characters starting with '#' and eight characters are reordered the same
			// way as in normalizeColor.
			if (temp.length() == 9) { // #RRGGBBAA
				if (temp.charAt(0) == '#') {
					temp = "#" + temp.substring(7, 9)
						+ temp.substring(1, 7);
				}
			} else if (temp.length() == 8) { // RRGGBBAA
				temp = "#" + temp.substring(6, 8)
						+ temp.substring(0, 6);
			} else if (temp.length() != 7) { // anything but #RRGGBB: clear, as for no value
				temp = "#00000000";
			}
			ret = Color.parseColor(temp);
		}
		return ret;
	}
	
	/**
	 * In mode 1 the path comes back untouched, even when it is empty; otherwise a null or empty
	 * path gives null.
	 */
	public static String resolvePath(String path) {
		if (BookBase.mode == 1)
			return path;
		
		if (TextUtils.isEmpty(path))
			return null;
		
		path = ViewerPaths.bookPath + path;
		return path;
	}
	
	
	public static String resolveResource(String path, String str) {
		if (BookBase.mode == 1)
			return str;
		
		// A value that contains ASSET: or RES: anywhere keeps its form, and any other value gets a
		// leading slash.
		if (str == null || TextUtils.isEmpty(str)) {
			str = "";
		} else if (!(str.indexOf("ASSET:") >= 0 || str.indexOf("RES:") >= 0)) {
			str = Utils.ensureLeadingSlash(str);
		}
		return str;
	}
	
	/**
	 * Only YES or 1 give true; NO and every unknown value give false, whereas getBoolean returns
	 * its default for unknown values.
	 */
	public static Boolean parseBoolean(String name, String str) {
		
		if (str == null || TextUtils.isEmpty(str)) {
			return false;
		}
		
		if (str.equalsIgnoreCase("YES") ||
				str.equalsIgnoreCase("1")) {
			return true;
		}
		
		return false;
	}
	
	
	public static Boolean getBoolean(String name, String str, boolean def) {
		
		if (str == null || TextUtils.isEmpty(str)) {
			return def;
		}
		
		// YES or 1 gives true, NO or 0 gives false, and any other value returns def.
		if (str.equalsIgnoreCase("YES") ||
				str.equalsIgnoreCase("1")) {
			return true;
		}
		
		if (str.equalsIgnoreCase("NO") ||
				str.equalsIgnoreCase("0")) {
			return false;
		}
		
		return def;
	}
	
	
	/**
	 * With more than one page, outStr is a format pattern filled with consecutive numbers:
	 * "p%d.png" with pageIndex 1 and pageCount 3 gives bookPath plus p1.png, p2.png and p3.png.
	 */
	public static ArrayList buildPathList(String outStr, int pageIndex, int pageCount) {
		
		ArrayList ret = null;
		
		if (TextUtils.isEmpty(outStr)) {
			return ret;
		}
		
		ret = new ArrayList();
		if (pageCount <= 1) {
			ret.add(ViewerPaths.bookPath + outStr);
		} else {
			for (int i=pageIndex; i < pageCount + pageIndex; i++) {
				ret.add(ViewerPaths.bookPath + String.format(outStr, i));
			}
		}
		
		return ret;
	}
}

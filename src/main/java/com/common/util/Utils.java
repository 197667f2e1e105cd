/*
 * Static helpers for lenient number parsing, text measurement, time formatting and path fixing.
 * The parse helpers return the fallback on null, empty or unparseable input and log parse failures
 * through DebugLog.
 */
package com.common.util;

import android.text.TextPaint;

import com.common.util.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class Utils {

    public static boolean debugMode = false;

    /**
     * Plain float division with no check: a zero divisor yields Infinity, or NaN for 0/0.
     */
    public static float safeDivide(float dividend, float divisor) {
        return dividend / divisor;
    }

    public static float parseFloatOr(String str, float defaultValue) {
        try {
            if(str != null && str.length() > 0) return Float.parseFloat(str);
        } catch(Exception e) {
            DebugLog.logException("Utils", e);
        }
        return defaultValue;
    }

    public static int parseIntOr(String str, int defaultValue) {
        try {
            if(str != null && str.length() > 0) {
                // Strings with a dot go through float and are truncated toward zero, so "3.9"
                // gives 3 and "-3.9" gives -3.
                if(str.lastIndexOf('.') < 0) {
                    return Integer.parseInt(str);
                } else {
                    float fValue = Float.parseFloat(str);
                    return (int)fValue;
                }
            }
        } catch(Exception e) {
            DebugLog.logException("Utils", e);
        }
        return defaultValue;
    }

    public static int measureMaxLineWidth(String str, TextPaint tp){
        int maxWidth = 0;
        int w_sum = 0;
        // Splits on newlines; StringTokenizer skips empty lines, and an empty string returns 0.
        StringTokenizer st = new StringTokenizer(str,"\n");
        int line = 1;
        while (st.hasMoreElements()) {
            String string = st.nextToken();
            float texW[] = new float[string.length()];
            tp.getTextWidths(string, texW);
            w_sum=0;
            for (int i = 0; i < string.length(); i++) {
                // Compound assignment to an int truncates after each addition, so widths 2.5 and
                // 2.5 sum to 4, not 5.
                w_sum+=texW[i];
            }
            if(maxWidth<w_sum){
                maxWidth=w_sum;
            }
            line++;
        }

        return maxWidth;
    }

    public static long parseLongOr(String str, long defaultValue) {
        try {
            if(str != null && str.length() > 0) return Long.parseLong(str);
        } catch(Exception e) {
            DebugLog.logException("Utils", e);
        }
        return defaultValue;
    }

    public static String currentTimestamp() {
        // SS is milliseconds padded to at least two digits; the time is formatted in the default
        // time zone.
        return formatCurrentTime("yyyyMMddHHmmssSS");
    }

    public static String formatCurrentTime(String format) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String ensureLeadingSlash(String url) {
        // url must be non-empty, since charAt(0) throws on an empty string.
        if(url.charAt(0) != '/') return "/" + url;
        return url;
    }

    public static double parseDoubleOr(String str) {
        double dResult = 0;
        // null, empty and unparseable input all return 0; only the unparseable case is logged.
        if(str == null) {
            return 0;
        }
        try {
            if(str != null && str.length() > 0) {
                dResult = Double.parseDouble(str);
            }
        } catch(Exception e) {
            DebugLog.logException("Utils", e);
        }
        return dResult;
    }
}

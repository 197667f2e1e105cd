/*
 * Writes debug output to Android's error log: messages only while enabled is true, and exceptions
 * with their full stack trace always.
 */
package com.common.util.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugLog {

    public static boolean enabled = false; // Disabled by default.
    public static String tag = "";
    public static int logLevel = -1;
    public static String prefix = "";

    public DebugLog() {
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag, "catch Error");
        StringWriter stringWriter = new StringWriter();
        // printStackTrace fills the StringWriter so the whole trace goes out as one log entry
        // under the caller's tag.
        e.printStackTrace(new PrintWriter(stringWriter));
        Log.e(tag, stringWriter.toString());
    }

    public static void logMessage(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

}

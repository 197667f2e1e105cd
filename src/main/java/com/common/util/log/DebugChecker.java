package com.common.util.log;

import android.content.Context;
import android.os.SystemClock;

/**
 * Debug checks: the stage that the viewer's start-up has reached, and a stopwatch for timing one.
 */
public class DebugChecker {

    public static int level = 0;

    private long startTime;

    /** True while debug logging is on; the crash handler then leaves the log to logcat. */
    public static boolean isDebuggable(Context context) {
        return DebugLog.enabled;
    }

    public static void setLevel(int stage) {
        level = stage;
    }

    /** Logs that a stage was passed, with the stage that start-up had reached. */
    public static void check(int stage) {
        DebugLog.logMessage("DebugChecker", "check " + stage + " at level " + level);
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long elapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}

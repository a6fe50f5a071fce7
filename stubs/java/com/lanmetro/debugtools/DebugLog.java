/*
 * Stand-in for the maker's debug-tools library (com.lanmetro.debugtools): a plain logger on
 * android.util.Log. While the LogReporter is on, lines also go to its local log file.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.util.Log;

public class DebugLog {
    private static final String TAG = "QmediaTV";
    private static boolean sEnable = false;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void setEnable(Context context, boolean enable) {
        // the stored developer mode keeps logging on across starts
        sEnable = enable || isEnableDebugMode(context, false);
    }

    public static boolean getEnable() {
        return sEnable;
    }

    /** True when developer mode was turned on (qbu_preferences), else the given default. */
    public static boolean isEnableDebugMode(Context context, boolean defaultValue) {
        return context.getSharedPreferences(LogReporter.PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("diagnostic_log_enable_internal_debug_mode", defaultValue);
    }

    public static void log(String message) {
        if (sEnable) {
            Log.d(TAG, String.valueOf(message));
        }
        LogReporter.write("D", message);
    }

    public static void log(Throwable e) {
        log(Log.getStackTraceString(e));
    }

    public static void logE(String message) {
        Log.e(TAG, String.valueOf(message));
        LogReporter.write("E", message);
    }
}

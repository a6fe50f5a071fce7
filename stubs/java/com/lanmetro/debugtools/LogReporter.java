/*
 * Stand-in for the maker's diagnostic log reporter (com.lanmetro.debugtools). It keeps its state in
 * the "qbu_preferences" settings and writes DebugLog lines to a local file in the app's files
 * folder while it is on. It uploads nothing.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogReporter {
    static final String PREFERENCES = "qbu_preferences";
    private static final String KEY_ENABLED = "log_reporter_enabled";
    private static final String KEY_FILTER = "log_reporter_filter";
    private static final String KEY_SHOW_UI = "log_reporter_show_ui";
    private static File sLogFile = null;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setLogReorter(Context context, boolean enable) {
        setLogReorter(context, enable, prefs(context).getString(KEY_FILTER, ""));
    }

    public static void setLogReorter(Context context, boolean enable, String filter) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enable).putString(KEY_FILTER, filter).commit();
        sLogFile = enable ? getLoggerFile(context) : null;
    }

    public static boolean getLogReorterEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static boolean isLogReorterEnabled(Context context) {
        return getLogReorterEnabled(context);
    }

    /** On, and started with the given filter. */
    public static boolean isLogReorterEnabled(Context context, String filter) {
        boolean enabled = getLogReorterEnabled(context)
                && String.valueOf(filter).equals(prefs(context).getString(KEY_FILTER, ""));
        if (enabled) {
            sLogFile = getLoggerFile(context);
        }
        return enabled;
    }

    public static void showLogReportUI(Context context) {
        prefs(context).edit().putBoolean(KEY_SHOW_UI, true).commit();
    }

    public static boolean isShowLogReportUI(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_UI, false);
    }

    public static void closeLogReportUI(Context context) {
        prefs(context).edit().putBoolean(KEY_SHOW_UI, false).commit();
    }

    public static void cleanLoggerFile(Context context) {
        getLoggerFile(context).delete();
    }

    static File getLoggerFile(Context context) {
        return new File(context.getFilesDir(), "diagnostic.log");
    }

    static synchronized void write(String level, String message) {
        if (sLogFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(System.currentTimeMillis() + " " + level + " " + message + "\n");
        } catch (IOException e) {
            sLogFile = null;
        }
    }
}

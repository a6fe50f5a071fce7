/*
 * Stand-in for the device-icon library's debug settings, kept in the app's settings.
 */
package com.zendavel.deviceicon.imp;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
    private static final String PREFERENCES = "device_icon_setting";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void changeNASIconDebugMode(Context context, boolean enable) {
        prefs(context).edit().putBoolean("debug_mode", enable).commit();
    }

    public static boolean isNASIconDebugModeEnable(Context context) {
        return prefs(context).getBoolean("debug_mode", false);
    }

    public static String getDebugModeUrl(Context context) {
        return prefs(context).getString("debug_url", "");
    }

    public static void setDebugModeUrl(Context context, String url) {
        prefs(context).edit().putString("debug_url", url).commit();
    }
}

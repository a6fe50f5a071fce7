/*
 * Stand-in for the maker's tutorial pages: only the first-run flag, kept in settings.
 */
package com.lanmetro.base.ui.activity.tutorial;

import android.content.Context;

public class QBU_Tutorial {
    private static final String PREFERENCES = "qbu_tutorial";
    private static final String KEY_FIRST_TIME_RUN = "first_time_run";

    public static boolean isFirstTimeRunMode(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_TIME_RUN, true);
    }

    public static void disableFirstTimeRunMode(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_TIME_RUN, false).apply();
    }
}

/*
 * Stand-in for the maker's region setting: 0 global, 1 China, kept in the QBU_REGION_PROPERTY
 * settings under region_select.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;

public class QCL_RegionUtil {
    private static final String PREFERENCES = "QBU_REGION_PROPERTY";
    private static final String KEY_REGION = "region_select";

    public static void setCurrentSelectRegionToDB(Context context, int region) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(KEY_REGION, region).commit();
    }

    public static int getCurrenttSelectRegionFromDB(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY_REGION, 0);
    }

    public static boolean isInChina(Context context) {
        return getCurrenttSelectRegionFromDB(context) == 1;
    }
}

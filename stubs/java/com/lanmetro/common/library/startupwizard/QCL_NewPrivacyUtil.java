/*
 * Stand-in for the maker's privacy-policy consent: the user's choice in settings, and the links
 * shown for the licence agreement and the privacy policy.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;

public class QCL_NewPrivacyUtil {
    private static final String PREFERENCES = "QBU_PRIVACY_PROPERTY";
    private static final String KEY_USER_SELECT = "user_select";

    public static String getEULAlink() {
        return "https://www.example.com/eula";
    }

    public static String getPrivacylink() {
        return "https://www.example.com/privacy";
    }

    /** 1 accepts, 0 declines for now. */
    public static void setUserSelect(Context context, int select) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(KEY_USER_SELECT, select).commit();
    }

    public static boolean isUserAccept(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY_USER_SELECT, 0) == 1;
    }
}

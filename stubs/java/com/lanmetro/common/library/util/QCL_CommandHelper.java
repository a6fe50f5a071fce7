/*
 * Stand-in for the maker's command helper: the app's HTTP user agent.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class QCL_CommandHelper {
    /** "<label>/<version> (Android <release>; <model>)". */
    public static String getAPPUserAgentName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/" + version
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}

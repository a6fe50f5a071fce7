/*
 * Stand-in for the maker's debug-tools library: a toast that shows only in debuggable builds.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.widget.Toast;

public class DebugToast {
    private static boolean sEnable = false;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void show(Context context, String message, int duration) {
        if (sEnable && context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }
}

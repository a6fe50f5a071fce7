/*
 * Stand-in for the maker's Android version checks.
 */
package com.lanmetro.common.library.util;

import android.os.Build;

public class QCL_AndroidVersion {
    public static boolean isFroyoOrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO; }
    public static boolean isKitKatOrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; }
    public static boolean isNougatOrLatter() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N; }
}

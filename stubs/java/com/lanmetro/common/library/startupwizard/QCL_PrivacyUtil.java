/*
 * Stand-in for the maker's usage analytics: nothing is collected or sent. Only the wording of a
 * login result is computed, as callers use it.
 */
package com.lanmetro.common.library.startupwizard;

import android.app.Activity;

public class QCL_PrivacyUtil {
    public static String getLoginErrorResultString(int errorCode) {
        return errorCode == 0 ? "Success" : "Login Error";
    }

    /** "LAN" for a private or loopback address, else "WAN". */
    public static String getIPConnectType(String address) {
        return com.lanmetro.common.library.util.QCL_QNAPCommonResource.checkIsLanExternalIP(address) ? "LAN" : "WAN";
    }

    public static void addLoginProcessAnalytics(Activity activity, long startTime, long endTime, String connectType,
            String result, String reason, String serverID, boolean autoPort, String firmware, String model,
            String from, boolean ssl) {
    }
}

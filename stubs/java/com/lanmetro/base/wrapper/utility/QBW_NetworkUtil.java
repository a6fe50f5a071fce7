/*
 * Stand-in for the maker's network helpers.
 */
package com.lanmetro.base.wrapper.utility;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

public class QBW_NetworkUtil {
    /** A NAS on this device is reachable without a network. */
    public static boolean needCheckNetwork(QCL_Server server) {
        return server == null || !"127.0.0.1".equals(server.getHost()) && !"localhost".equalsIgnoreCase(server.getHost());
    }

    public static boolean networkIsAvailable(Context context) {
        return QCL_NetworkCheck.isNetworkAvailable(context);
    }

    public static int getConnectiveType() {
        return QCL_NetworkCheck.getConnectiveType();
    }

    public static String getIPAddress(boolean useIPv4) {
        return QCL_NetworkCheck.getIPAddress(useIPv4);
    }
}

/*
 * Stand-in for the maker's TV-box helpers. This device is not such a box, so it has no built-in
 * NAS; a NAS whose display model starts with TAS_DEVICE is one.
 */
package com.lanmetro.common.library.boxremoteserver;

import com.lanmetro.common.library.datastruct.QCL_Server;

public class QCL_BoxServerUtil {
    public static final String QTS_HOSTIP = "127.0.0.1";
    public static final String TAS_DEVICE = "TAS-";
    public static final String TAS_DEFAULT_MODULENAME = "TAS";

    public static boolean isTASDevice() {
        return false;
    }

    public static QCL_BoxServerInfo getTASServer() {
        return null;
    }

    public static boolean isSameBoxServer(QCL_BoxServerInfo info, boolean ssl) {
        return false;
    }

    /** Addresses are used as given. */
    public static String transferHostNameToIP(String host) {
        return host;
    }

    public static String getTASLocalPath() {
        return "";
    }

    public static String getTasLocalRealTransferPath(QCL_Server server, String realPath, boolean encode) {
        return realPath;
    }
}

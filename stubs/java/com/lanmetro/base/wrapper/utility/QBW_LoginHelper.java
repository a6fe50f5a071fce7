/*
 * Stand-in for the maker's login helpers.
 */
package com.lanmetro.base.wrapper.utility;

public class QBW_LoginHelper {
    /** The connection kind as analytics name it. */
    public static String getConnectType(String ipConnectType) {
        return ipConnectType;
    }
}

/*
 * Stand-in for the maker's NAS kinds found by the UDP search.
 */
package com.lanmetro.qdk.qtsudp;

public class QtsUdpRemoteNASType {
    public static final int QTS_UDP_NAS_TYPE_NAS = 0;
    public static final int QTS_UDP_NAS_TYPE_QGENIE = 1;
}

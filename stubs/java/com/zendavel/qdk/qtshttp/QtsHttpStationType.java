/*
 * Stand-in for the maker's station kinds a login is for.
 */
package com.zendavel.qdk.qtshttp;

public class QtsHttpStationType {
    public static final int QTS_HTTP_STATION_TYPE_SYSTEM = 0;
    public static final int QTS_HTTP_STATION_TYPE_PHOTO_STATION = 1;
    public static final int QTS_HTTP_STATION_TYPE_VIDEO_STATION = 2;
}

/*
 * Shared constants: station indexes with -1 for unknown and 0, 1, 2 for video, photo and music,
 * result codes for the same three kinds in the same order, login status codes, String keys, and
 * fast forward and rewind timing values.
 */
package com.zendavel.qmediatv.AppShareData;

public class DefineValue {
    public static final int STATION_INDEX_UNKNOWN = -1;
    public static final int STATION_INDEX_VIDEO = 0;
    public static final int STATION_INDEX_PHOTO = 1;
    public static final int STATION_INDEX_MUSIC = 2;

    public static final int RESULT_CONTROLER_VIDEO = 0;
    public static final int RESULT_CONTROLER_PHOTO = 1;
    public static final int RESULT_CONTROLER_MUSIC = 2;


    public static final int LOGIN_STATION_ENABLED = 368;
    public static final int LOGIN_STATION_INSTALLED = 371;
    public static final int LOGIN_STATION_ENABLED_INSTALLED = 372;
    /**
     * Has the same value, 371, as LOGIN_STATION_INSTALLED, so an int comparison cannot tell the
     * two apart.
     */
    public static final int LOGIN_STATION_NEED_SELECT_VOLUME = 371;

    public static final String KEY_TITLE = "key_title_res";
    public static final String KEY_STATION = "key_station";
    public static final String KEY_LINK_ID = "key_link_id";
    public static final String KEY_FULL_LIST = "key_full_list";
    public static final String KEY_API_SUBDATA = "key_api_subdata";
    public static final String KEY_API_INDEX = "key_api_index";
    public static final int FAST_FORWARD_REWIND_REPEAT_DELAY = 200;
    public static final int FAST_FORWARD_REWIND_STEP = 10000;
}

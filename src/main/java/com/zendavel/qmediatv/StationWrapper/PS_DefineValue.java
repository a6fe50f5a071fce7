/*
 * Holds shared string and int constants for slide-show preferences, photo quality and preload
 * range, sort fields and order, and media file types, plus two conversions. getSortIndex turns a
 * sort field value into a position from 0 to 7. convertRatingToStar turns a 0–100 rating back into
 * a star count, undoing the percentage that PSQueryStringHelper's addRating sends for whole stars,
 * e.g. 4 stars → 80 → "4".
 */
package com.zendavel.qmediatv.StationWrapper;

public class PS_DefineValue {

    public static final String PREF_VALUE_SLIDE_SHOW_TURN_LEFT = "turn_left";
    public static final String PREF_VALUE_SLIDE_SHOW_TURN_RIGHT = "turn_right";
    public static final String PREF_VALUE_SLIDE_SHOW_TURN_DOWN = "turn_down";
    public static final String PREF_VALUE_SLIDE_SHOW_SCROLL_VECT = "scroll_vect";

    public static final String PREF_VALUE_SLIDE_SHOW_DEFAULT = "default";
    public static final String PREF_VALUE_SLIDE_SHOW_SLIDE = "slide";
    public static final String PREF_VALUE_SLIDE_SHOW_FADE = "fade";
    public static final String PREF_VALUE_SLIDE_SHOW_UNCOVER = "uncover";
    public static final String PREF_VALUE_SLIDE_SHOW_NONE = "none";
    public static final String PREF_VALUE_SLIDE_SHOW_SLOW = "slow";
    public static final String PREF_VALUE_SLIDE_SHOW_MEDIUM = "medium";
    public static final String PREF_VALUE_SLIDE_SHOW_FAST = "fast";

    public static final String PREF_KEY_SLIDE_SHOW_TIME = "prefs_photo_slide_show_time_key";
    public static final String PREF_KEY_SLIDE_SHOW_EFFECT = "prefs_photo_slide_show_effect_key";
    public static final String PREF_KEY_SLIDE_SHOW_MUSIC = "prefs_photo_slide_show_music_key";
    public static final String PREF_KEY_SLIDE_SHOW_PLAY_BTN = "pref_play_btn";

    public static final String PREF_KEY_PHOTO_QUALITY = "pref_photo_quality";
    public static final int PREF_VALUE_ORIGINAL_PHOTO = 0;
    public static final int PREF_VALUE_THUMBNAIL = 1;
    public static final int PRELOAD_RANGE_ORIGINAL_PHOTO = 1;
    public static final int PRELOAD_RANGE_THUMBNAIL = 2;

    /**
     * These strings are sort field values; getSortIndex maps each to its position in a fixed list.
     */
    public static final String SORT_BY_TITLE = "name";
    public static final String SORT_BY_TYPE = "type";
    public static final String SORT_BY_DATE_IMPORTED = "dbtime";
    public static final String SORT_BY_DATE_TAKEN = "time";
    public static final String SORT_BY_FILE_SIZE = "size";
    public static final String SORT_BY_COLOR = "color";
    public static final String SORT_BY_RATING = "rating";

    public static final String SORT_ORDER_ASC  = "ASC";
    public static final String SORT_ORDER_DESC = "DESC";

    public static final String RecentImported = "-2";
    public static final String RecentTaken = "-3";

    public static final String SORT_BY_MODIFY_TIME = "modify";

    public static final int FILE_TYPE_PHOTO = 0;
    public static final int FILE_TYPE_VIDEO = 1;
    public static final int FILE_TYPE_ALL_MEDIA = 2;

    public PS_DefineValue() {
    }

    /**
     * Indices run title, type, date imported, modify time, date taken, size, color, rating, so
     * modify time is 3 although it is declared after the others. An unknown value returns 0, the
     * same as title, and a null value throws NullPointerException.
     */
    public int getSortIndex(String sortValue) {
        int mSort = 0;
        if (sortValue.equals(PS_DefineValue.SORT_BY_TITLE)) {
            mSort = 0;
        } else if (sortValue.equals(PS_DefineValue.SORT_BY_TYPE)) {
            mSort = 1;
        } else if (sortValue.equals(PS_DefineValue.SORT_BY_DATE_IMPORTED)) {
            mSort = 2;
        } else if (sortValue.equals(PS_DefineValue.SORT_BY_MODIFY_TIME)) {
            mSort = 3;
        } else if (sortValue.equals(PS_DefineValue.SORT_BY_DATE_TAKEN)) {
            mSort = 4;
        } else if (sortValue.equals(PS_DefineValue.SORT_BY_FILE_SIZE)) {
            mSort = 5;
        } else if (sortValue.equals(PS_DefineValue.SORT_BY_COLOR)) {
            mSort = 6;
        } else if (sortValue.equals(PS_DefineValue.SORT_BY_RATING)) {
            mSort = 7;
        }
        return mSort;
    }

    /**
     * Only the exact values 20, 40, 60, 80 and 100 map to 1–5 stars. Empty input and any other
     * number, such as 70 from a 3.5 rate, give "0", and non-numeric text throws
     * NumberFormatException.
     */
    public static String convertRatingToStar(String Rating){
        if (Rating.isEmpty())
            return "0";

        String star = "0";

        int ratingValue = Integer.parseInt(Rating);

        switch (ratingValue){
            case 20:
                star = "1";
                break;

            case 40:
                star = "2";
                break;

            case 60:
                star = "3";
                break;

            case 80:
                star = "4";
                break;

            case 100:
                star = "5";
                break;

            default:
                star = "0";
                break;
        }
        return star;
    }
}

/*
 * Stand-in for the maker's music station helpers: sort values as the station's requests name them.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

import java.util.Locale;

public class QtsMusicStationUtil {
    /** "title", "album", "album_artist", ...; "" for the default order. */
    public static String transferMusicSortTypeIntToString(QtsMusicStationDefineValue.MusicSortingType type) {
        if (type == null || type == QtsMusicStationDefineValue.MusicSortingType.DEFAULT) {
            return "";
        }
        return type.name().toLowerCase(Locale.US);
    }

    public static String transferSortDirectionIntToString(QtsMusicStationDefineValue.SortingDirection direction) {
        return direction == QtsMusicStationDefineValue.SortingDirection.DESC ? "DESC" : "ASC";
    }
}

/*
 * Stand-in for the maker's music station constants: sort fields and directions.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

public class QtsMusicStationDefineValue {
    public enum MusicSortingType {
        DEFAULT, TITLE, ALBUM, ARTIST, ALBUM_ARTIST, FILE_TYPE, TRACK, DISC, DURATION, GENRE, FILE_NAME, RATING, YEAR
    }

    public enum SortingDirection {
        ASC, DESC
    }
}

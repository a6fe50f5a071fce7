/*
 * Stand-in for the maker's online subtitle search setting of the video station.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSearchSubtitleSetting {
    private final boolean mSearchEnable;

    VSSearchSubtitleSetting(boolean searchEnable) {
        mSearchEnable = searchEnable;
    }

    public boolean isSearchEnable() { return mSearchEnable; }
}

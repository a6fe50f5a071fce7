/*
 * Stand-in for the maker's TV show list page: the shows of one page and the total.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSTVshowInfo {
    private final ArrayList<VSTVshowEntry> mList;
    private final int mTvShowCount;

    VSTVshowInfo(ArrayList<VSTVshowEntry> list, int tvShowCount) {
        mList = list;
        mTvShowCount = tvShowCount;
    }

    public ArrayList<VSTVshowEntry> getList() { return mList; }
    public int getTvShowCount() { return mTvShowCount; }
}

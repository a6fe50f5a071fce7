/*
 * Stand-in for the maker's music list page: the entries of one page and the total count.
 */
package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;

public class QCL_AudioListInfo {
    private ArrayList<QCL_AudioEntry> mAudioEntryList = new ArrayList<>();
    private int mTotalCounts = 0;
    private int mCurPage = 0;
    private int mPageSize = 0;

    public ArrayList<QCL_AudioEntry> getAudioEntryList() { return mAudioEntryList; }
    public void setAudioEntryList(ArrayList<QCL_AudioEntry> list) { mAudioEntryList = list != null ? list : new ArrayList<QCL_AudioEntry>(); }
    public int getTotalCounts() { return mTotalCounts; }
    public void setTotalCounts(int totalCounts) { mTotalCounts = totalCounts; }
    public int getCurPage() { return mCurPage; }
    public void setCurPage(int curPage) { mCurPage = curPage; }
    public int getPageSize() { return mPageSize; }
    public void setPageSize(int pageSize) { mPageSize = pageSize; }
}

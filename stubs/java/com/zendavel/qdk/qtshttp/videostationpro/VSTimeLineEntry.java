/*
 * Stand-in for the maker's video timeline entry (a month with its count and days).
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSTimeLineEntry {
    private final String mYearMonth;
    private final String mYear;
    private final String mMonth;
    private final int mCount;
    private final ArrayList<String> mDateList;

    public VSTimeLineEntry(String yearMonth, String year, String month, int count, ArrayList<String> dateList) {
        mYearMonth = yearMonth;
        mYear = year;
        mMonth = month;
        mCount = count;
        mDateList = dateList;
    }

    public String getYearMonth() { return mYearMonth; }
    public String getYear() { return mYear; }
    public String getMonth() { return mMonth; }
    public int getCount() { return mCount; }
    public ArrayList<String> getDateList() { return mDateList; }
}

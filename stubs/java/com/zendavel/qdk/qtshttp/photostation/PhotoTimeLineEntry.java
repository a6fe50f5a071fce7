/*
 * Stand-in for the maker's photo timeline year: its days and their photo counts.
 */
package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

public class PhotoTimeLineEntry {
    private final String mYear;
    private final ArrayList<Date> mTimelineDateList = new ArrayList<>();

    PhotoTimeLineEntry(String year) {
        mYear = year;
    }

    String getYear() { return mYear; }

    public ArrayList<Date> getTimelineDateList() { return mTimelineDateList; }

    public static class Date {
        private final String mDisplayDate;
        private final int mDateItemCount;

        Date(String displayDate, int dateItemCount) {
            mDisplayDate = displayDate;
            mDateItemCount = dateItemCount;
        }

        public String getDisplayDate() { return mDisplayDate; }
        public int getDateItemCount() { return mDateItemCount; }
    }
}

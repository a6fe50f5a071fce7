/*
 * Stand-in for the maker's photo timeline: reads the day counts reply, grouped by year.
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

import java.util.ArrayList;
import java.util.Map;

public class PhotoTimelineListData {
    private ArrayList<PhotoTimeLineEntry> mTimelineList = null;

    public void set(String xml) {
        if (xml == null || QtsHttpConnection.status(xml) != 0) {
            mTimelineList = null;
            return;
        }
        mTimelineList = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(xml)) {
            String year = QtsHttpConnection.text(item, "year");
            PhotoTimeLineEntry entry = mTimelineList.isEmpty() ? null : mTimelineList.get(mTimelineList.size() - 1);
            if (entry == null || !entry.getYear().equals(year)) {
                entry = new PhotoTimeLineEntry(year);
                mTimelineList.add(entry);
            }
            entry.getTimelineDateList().add(new PhotoTimeLineEntry.Date(QtsHttpConnection.text(item, "date"),
                    QtsHttpConnection.number(item, "count")));
        }
    }

    /** Null when the request failed. */
    public ArrayList<PhotoTimeLineEntry> getTimelineList() { return mTimelineList; }
}

/*
 * Copies a VSTimeLineEntry's year-month, year, month, count and date list into a new entry of this
 * type.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineEntry;

public class VideoTimelineEntry extends VSTimeLineEntry {
    public VideoTimelineEntry(VSTimeLineEntry obj) {
        super(obj.getYearMonth(), obj.getYear(), obj.getMonth(), obj.getCount(), obj.getDateList());
    }
}

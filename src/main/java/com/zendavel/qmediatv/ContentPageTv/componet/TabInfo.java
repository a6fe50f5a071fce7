package com.zendavel.qmediatv.ContentPageTv.componet;

/**
 * Which list a tab or grid shows: the api index the content providers switch on, and a sub-type
 * (for classifications, "1" lists like movies and "2" like TV shows).
 */
public class TabInfo {
    private final int mTypeId;
    private final String mSubType;

    public TabInfo(int typeId, String subType) {
        mTypeId = typeId;
        mSubType = subType != null ? subType : "";
    }

    public int getTypeId() {
        return mTypeId;
    }

    public String getSubType() {
        return mSubType;
    }
}

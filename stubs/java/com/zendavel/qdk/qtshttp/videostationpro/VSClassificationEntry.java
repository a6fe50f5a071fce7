/*
 * Stand-in for the maker's video classification: id "0".."5" or a custom one, its name, whether it
 * is hidden ("1") and whether it lists like movies ("1") or TV shows ("2").
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSClassificationEntry {
    private final String mId;
    private final String mName;
    private final String mIsHidden;
    private final String mInternalSubType;

    public VSClassificationEntry(String id, String name, String isHidden, String internalSubType) {
        mId = id;
        mName = name;
        mIsHidden = isHidden;
        mInternalSubType = internalSubType;
    }

    public String getId() { return mId; }
    public String getName() { return mName; }
    public String getIsHidden() { return mIsHidden; }
    public String getInternalSubType() { return mInternalSubType; }
}

/*
 * Stand-in for the maker's video bookmark: a named position in seconds.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSBookmarkEntry {
    private final float mPosition;
    private final String mMarkName;

    public VSBookmarkEntry(float position, String markName) {
        mPosition = position;
        mMarkName = markName;
    }

    public float getPosition() { return mPosition; }
    public String getMarkName() { return mMarkName; }
}

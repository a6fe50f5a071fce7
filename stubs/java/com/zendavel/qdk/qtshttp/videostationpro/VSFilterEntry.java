/*
 * Stand-in for the maker's filter value (a genre, year, director or actor).
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSFilterEntry {
    private final String mId;
    private final String mName;

    public VSFilterEntry(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() { return mId; }
    public String getName() { return mName; }
}

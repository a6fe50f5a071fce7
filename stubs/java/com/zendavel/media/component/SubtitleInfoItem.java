/*
 * Stand-in for the maker's media library record of a downloaded subtitle.
 */
package com.zendavel.media.component;

public class SubtitleInfoItem {
    private String mSubtitleDisplayName = "";
    private String mSubtitlePathName = "";
    private String mSubtitleFilePath = "";

    public void setSubtitleDisplayName(String name) { mSubtitleDisplayName = name; }
    public void setSubtitlePathName(String name) { mSubtitlePathName = name; }
    public String getSubtitleFilePath() { return mSubtitleFilePath; }
    public void setSubtitleFilePath(String path) { mSubtitleFilePath = path; }
}

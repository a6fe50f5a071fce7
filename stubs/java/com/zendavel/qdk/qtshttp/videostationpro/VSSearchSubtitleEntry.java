/*
 * Stand-in for the maker's online subtitle search result.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSearchSubtitleEntry {
    private String mFileName = "";
    private String mLanguage = "";
    private String mSites = "";
    private String mUrl = "";

    public VSSearchSubtitleEntry() {
    }

    VSSearchSubtitleEntry(String fileName, String language, String sites, String url) {
        mFileName = fileName;
        mLanguage = language;
        mSites = sites;
        mUrl = url;
    }

    public String getFileName() { return mFileName; }
    public String getLanguage() { return mLanguage; }
    public String getSites() { return mSites; }
    public String getUrl() { return mUrl; }
    public void setUrl(String url) { mUrl = url != null ? url : ""; }
}

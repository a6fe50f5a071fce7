/*
 * Stand-in for the maker's subtitle of a video. Type: 0 beside the video, 1 downloaded, 2 imported,
 * 100 embedded.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSubtitleEntry {
    private int mType = 0;
    private String mFileName = "";
    private String mTrackLang = "";
    private String mTrackCodec = "text";
    private int mTrackId = 0;
    private String mSubtitleStatus = "1";

    public VSSubtitleEntry() {
    }

    VSSubtitleEntry(int type, String fileName, String trackLang, String trackCodec, int trackId) {
        mType = type;
        mFileName = fileName;
        mTrackLang = trackLang;
        mTrackCodec = trackCodec;
        mTrackId = trackId;
    }

    public int getType() { return mType; }
    public void setType(int type) { mType = type; }
    public String getFileName() { return mFileName; }
    public void setFileName(String fileName) { mFileName = fileName != null ? fileName : ""; }
    public String getTrackLang() { return mTrackLang; }
    public String getTrackCodec() { return mTrackCodec; }
    public int geTtrackId() { return mTrackId; }
    public String getSubtitleStatus() { return mSubtitleStatus; }
}

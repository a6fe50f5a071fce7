/*
 * Stand-in for the maker's play progress of a video: seconds, and the subtitle and charset used.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSPlayProgressEntry {
    private float mProgress = 0;
    private String mSubtitle = "";
    private String mEncoding = "";

    public float getProgress() { return mProgress; }
    public void setProgress(float progress) { mProgress = progress; }
    public String getSubtitle() { return mSubtitle; }
    public void setSubtitle(String subtitle) { mSubtitle = subtitle != null ? subtitle : ""; }
    public String getEncoding() { return mEncoding; }
    public void setEncoding(String encoding) { mEncoding = encoding != null ? encoding : ""; }
}

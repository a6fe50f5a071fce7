/*
 * Stand-in for the maker's App Center package entry: which station (0 video, 1 photo, 2 music) and
 * its state. Status: 0 queued, 1 downloading, 2 downloaded, 3 installing, 5 done.
 */
package com.zendavel.qdk.qtshttp.system;

public class SYSAppCenterQPKGEntry {
    private int mQpkgType = 0;
    private int mQpkgStatus = 5;
    private int mDownloadPercent = -1;
    private int mInstallPercent = -1;
    private boolean mInstalled = false;
    private boolean mEnabled = false;

    public int getQpkgType() { return mQpkgType; }
    public void setQpkgType(int type) { mQpkgType = type; }
    public int getQpkgStatus() { return mQpkgStatus; }
    public int getQpkgDownloadPercent() { return mDownloadPercent; }
    public int getQpkgInstallPercent() { return mInstallPercent; }
    public boolean isInstalled() { return mInstalled; }
    public boolean isEnabled() { return mEnabled; }

    void update(int status, int downloadPercent, int installPercent, boolean installed, boolean enabled) {
        mQpkgStatus = status;
        mDownloadPercent = downloadPercent;
        mInstallPercent = installPercent;
        mInstalled = installed;
        mEnabled = enabled;
    }
}

/*
 * Stand-in for the maker's music station login reply. Status: "1" logged in, "0" wrong account,
 * "2" no permission.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

public class AuthLoginResultInfo {
    private final String mReply;

    AuthLoginResultInfo(String reply) {
        mReply = reply;
    }

    private String value(String tag) {
        return QtsHttpConnection.value(mReply, tag);
    }

    public String getStatus() {
        switch (QtsHttpConnection.status(mReply)) {
            case 0: return "1";
            case 5: return "2";
            default: return "0";
        }
    }

    public String getIsAdmin() { return value("isAdmin"); }
    public String getBuiltinFirmwareVersion() { return value("firmware"); }
    public String getSid() { return value("sid"); }
    public String getUserId() { return value("userId"); }
    public String getAppVersion() { return value("appVersion"); }
    public String getMediaFolderCounts() { return value("musicFolders"); }
    public String getMediaLibraryEnable() { return value("mediaLibrary"); }
    public String getHomes() { return "TRUE".equalsIgnoreCase(value("userHome")) ? "1" : "0"; }
    public String getQsync() { return "TRUE".equalsIgnoreCase(value("qsync")) ? "1" : "0"; }
    public String getRecycle() { return value("recycle"); }
}

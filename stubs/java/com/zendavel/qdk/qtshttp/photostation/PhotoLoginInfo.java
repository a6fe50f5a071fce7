/*
 * Stand-in for the maker's photo station login information, read from the login reply.
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

public class PhotoLoginInfo {
    private final String mReply;

    PhotoLoginInfo(String reply) {
        mReply = reply;
    }

    private String value(String tag) {
        return QtsHttpConnection.value(mReply, tag);
    }

    /** 1 logged in, 0 refused. */
    public int getStatus() { return QtsHttpConnection.status(mReply) == 0 ? 1 : 0; }
    public String getUserName() { return value("user"); }
    public boolean getIsAdmin() { return "1".equals(value("isAdmin")); }
    public String getBuiltinFirmwareVersion() { return value("firmware"); }
    public String getSid() { return value("sid"); }
    public String getUserId() { return value("userId"); }
    public String getAppVersion() { return value("appVersion"); }
    public String getRtTranscode() { return value("rtTranscode"); }
    public String getWritable() { return value("writable"); }
    public String getQsync() { return value("qsync"); }
    public String getUserHome() { return value("userHome"); }
    public String getDefaultUpload() { return value("defaultUpload"); }
    public String getPhotoShares() { return value("photoShares"); }
}

/*
 * Stand-in for the maker's video station login information, read from the login reply.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

public class VSStationInfo {
    private final String mReply;

    VSStationInfo(String reply) {
        mReply = reply;
    }

    private String value(String tag) {
        return QtsHttpConnection.value(mReply, tag);
    }

    /** 1 logged in, 0 refused. */
    public int getStatus() { return QtsHttpConnection.status(mReply) == 0 ? 1 : 0; }
    public int getIsAdmin() { return QtsHttpConnection.intValue(mReply, "isAdmin"); }
    public String getBuiltinFirmwareVersion() { return value("firmware"); }
    public String getSid() { return value("sid"); }
    public String getUserId() { return value("userId"); }
    public String getAppVersion() { return value("appVersion"); }

    public long getAppBuildNum() {
        try {
            return Long.parseLong(value("appBuild"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getRtTranscode() { return value("rtTranscode"); }
    public int getXRtt() { return QtsHttpConnection.intValue(mReply, "xrtt"); }
    public String getWritable() { return value("writable"); }
    public String getQsync() { return value("qsync"); }
    public String getUserHome() { return value("userHome"); }
    public String getVideoShares() { return value("videoShares"); }
    public String getFuncBits() { return value("funcBits"); }
}

/*
 * Stand-in for the maker's NAS system information as the music station client reads it.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

public class SystemAuthLoginResultInfo {
    private final String mReply;

    SystemAuthLoginResultInfo(String reply) {
        mReply = reply;
    }

    private String value(String tag) {
        return QtsHttpConnection.value(mReply, tag);
    }

    public String getIsAdmin() { return value("isAdmin"); }
    public String getDeviceModelName() { return value("deviceModel"); }
    public String getModelName() { return value("model"); }
    public String getInternalModelName() { return value("internalModel"); }
    public String getDisplayModelName() { return value("displayModel"); }
    public String getSystemPort() { return value("systemPort"); }
    public String getSystemSSLPort() { return value("systemSSLPort"); }
    public String getWebPort() { return value("webPort"); }
    public String getWebSSLPort() { return value("webSSLPort"); }
}

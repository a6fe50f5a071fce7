/*
 * Stand-in for the maker's NAS system client: what a system login (or the login-free system
 * information) told, the Multimedia Console state and the App Center packages of the stations.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QtsHttpSystem {
    private final QtsHttpConnection mConnection;
    private final String mReply;

    public QtsHttpSystem(QtsHttpConnection connection, String reply) {
        mConnection = connection;
        mReply = reply;
    }

    private String value(String tag) {
        return QtsHttpConnection.value(mReply, tag);
    }

    public String getFWversion() { return value("firmware"); }
    public String getModelName() { return value("model"); }
    public String getDisPlayModelName() { return value("displayModel"); }
    public String getIsAdmin() { return value("isAdmin"); }
    public String getSid() { return mConnection.getSid(); }
    public String getQtoken() { return value("qtoken"); }
    public String getEmergencyTryCount() { return String.valueOf(QtsHttpConnection.intValue(mReply, "emergencyTryCount")); }
    public String getEmergencyTryLimit() { return String.valueOf(QtsHttpConnection.intValue(mReply, "emergencyTryLimit")); }

    public SystemInfo getSystemInfo() {
        return new SystemInfo();
    }

    public class SystemInfo {
        public String getFirmwareVersion() { return value("firmware"); }
        public String getDeviceModelName() { return value("deviceModel"); }
        public String getModelName() { return value("model"); }
        public String getInternalModelName() { return value("internalModel"); }
        public String getDisplayModelName() { return value("displayModel"); }
    }

    public MultimediaConsoleStatus getMultimediaConsoleStatus(QtsHttpCancelController cancel) throws QtsHttpException {
        String reply = mConnection.get("/cgi-bin/mmc.cgi", cancel);
        if (QtsHttpConnection.status(reply) != 0) {
            throw new QtsHttpException("no Multimedia Console status");
        }
        return new MultimediaConsoleStatus(QtsHttpConnection.intValue(reply, "hfEnable"));
    }

    public static class MultimediaConsoleStatus {
        private final GlobalInfo mGlobalInfo;

        MultimediaConsoleStatus(int hfEnable) {
            mGlobalInfo = new GlobalInfo(hfEnable);
        }

        public GlobalInfo getGlobalInfo() { return mGlobalInfo; }
    }

    public static class GlobalInfo {
        private final int mHfEnable;

        GlobalInfo(int hfEnable) {
            mHfEnable = hfEnable;
        }

        public int getHf_enable() { return mHfEnable; }
    }

    public SYSAppCenterQPKGEntry getQPKGStatus(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel)
            throws QtsHttpException {
        List<SYSAppCenterQPKGEntry> list = new ArrayList<>();
        list.add(entry);
        getQPKGStatus(list, cancel);
        return entry;
    }

    public List<SYSAppCenterQPKGEntry> getQPKGStatus(List<SYSAppCenterQPKGEntry> entries, QtsHttpCancelController cancel)
            throws QtsHttpException {
        String reply = mConnection.get(QtsHttpConnection.path("/cgi-bin/appcenter.cgi", "a", "status"), cancel);
        for (Map<String, String> item : QtsHttpConnection.items(reply)) {
            for (SYSAppCenterQPKGEntry entry : entries) {
                if (QtsHttpConnection.number(item, "type") == entry.getQpkgType()) {
                    entry.update(QtsHttpConnection.number(item, "status"), QtsHttpConnection.number(item, "download"),
                            QtsHttpConnection.number(item, "install"), "1".equals(item.get("installed")),
                            "1".equals(item.get("enabled")));
                }
            }
        }
        return entries;
    }

    public boolean installQPKG(SYSAppCenterQPKGEntry entry, String path, QtsHttpCancelController cancel)
            throws QtsHttpException {
        String reply = mConnection.get(QtsHttpConnection.path("/cgi-bin/appcenter.cgi", "a", "install",
                "type", entry.getQpkgType(), "path", path), cancel);
        return QtsHttpConnection.status(reply) == 0;
    }

    public boolean enableQPKG(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        String reply = mConnection.get(QtsHttpConnection.path("/cgi-bin/appcenter.cgi", "a", "enable",
                "type", entry.getQpkgType()), cancel);
        return QtsHttpConnection.status(reply) == 0;
    }
}

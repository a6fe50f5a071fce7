/*
 * Stand-in for the maker's record of the NAS built into a TV box.
 */
package com.lanmetro.common.library.boxremoteserver;

public class QCL_BoxServerInfo {
    private final String mName;
    private final String mHost;
    private String mPort = "";
    private String mSslPort = "";

    public QCL_BoxServerInfo(String name, String host) {
        mName = name;
        mHost = host;
    }

    public String getName() { return mName; }
    public String getHost() { return mHost; }
    public String getPort() { return mPort; }
    public void setPort(String port) { mPort = port; }
    public String getSslPort() { return mSslPort; }
    public void setSslPort(String sslPort) { mSslPort = sslPort; }
}

/*
 * Stand-in for the vendor's cloud relay connection details.
 */
package com.zendavel.tutkcontroller.definevalue;

public class CloudDeviceConnectionInfo {
    private String mVlinkId = "";
    private int mInternalPort = 0;
    private int mInternalSslPort = 0;
    private int mExternalPort = 0;
    private int mExternalSslPort = 0;

    public String getVlinkId() { return mVlinkId; }
    public int getInternalPort() { return mInternalPort; }
    public int getInternalSslPort() { return mInternalSslPort; }
    public int getExternalPort() { return mExternalPort; }
    public int getExternalSslPort() { return mExternalSslPort; }
}

/*
 * Stand-in for the maker's NAS address and account of one login.
 */
package com.zendavel.qdk.qtshttp;

public class QtsHttpServerInfo {
    private final String mHostName;
    private final String mUsername;
    private final String mPassword;
    private final boolean mSSL;
    private final String mPort;
    private final String mUniqueID;
    private final boolean mCertificatePass;
    private boolean mRemember = false;
    private String mQtoken = "";

    public QtsHttpServerInfo(String hostName, String username, String password, boolean ssl, String port) {
        this(hostName, username, password, ssl, port, "", false);
    }

    public QtsHttpServerInfo(String hostName, String username, String password, boolean ssl, String port,
            String uniqueID, boolean certificatePass) {
        mHostName = hostName;
        mUsername = username;
        mPassword = password;
        mSSL = ssl;
        mPort = port != null ? port : "";
        mUniqueID = uniqueID;
        mCertificatePass = certificatePass;
    }

    public String getHostName() { return mHostName; }
    public String getUsername() { return mUsername; }
    public String getPassword() { return mPassword; }
    public boolean isSSL() { return mSSL; }
    /** A port given here wins over the station ports set on the server. */
    public String getPort() { return mPort; }
    public String getUniqueID() { return mUniqueID; }
    public boolean isCertificatePass() { return mCertificatePass; }
    public boolean isRemember() { return mRemember; }
    public void setRemember(boolean remember) { mRemember = remember; }
    public String getQtoken() { return mQtoken; }
    public void setQtoken(String qtoken) { mQtoken = qtoken != null ? qtoken : ""; }
}

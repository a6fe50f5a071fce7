/*
 * Stand-in for the maker's login session record: the station's sid, the host and port it was
 * reached on, and station objects kept as extra info. getSSL() gives the URL scheme prefix.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class QCL_Session implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String mName = "";
    private String mServerHost = "";
    private String mUsername = "";
    private String mPassword = "";
    private boolean mAdmin = false;
    private String mSid = "";
    private int mPortInt = 0;
    private boolean mSSL = false;
    private String mFirmwareVersion = "";
    private String mLocalIp = "";
    private transient QCL_Server mServer = null;
    private String mVideoShares = "";
    private String mPhotoShares = "";
    private boolean mRtTranscode = false;
    private long mVerifiedPeriod = 0;
    private String mNASAppVersion = "";
    private String mWritable = "";
    private String mServerUserID = "";
    private int mLoginMethod = 0;
    private String mVlinkId = "";
    private int mConnectiveType = 0;
    private String mDefaultUploadPath = "";
    private boolean mIsToGoBox = false;
    // station objects live only in memory; a session read back from a parcel has none
    private transient HashMap<String, Object> mExtraInfo = new HashMap<>();

    public QCL_Session() {
    }

    public QCL_Session(String name, String serverHost, String username, String password, boolean admin, String sid,
            String port, String ssl, String firmwareVersion, String localIp) {
        mName = nonNull(name);
        mServerHost = nonNull(serverHost);
        mUsername = nonNull(username);
        mPassword = nonNull(password);
        mAdmin = admin;
        mSid = nonNull(sid);
        try {
            mPortInt = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            mPortInt = 0;
        }
        mSSL = "1".equals(ssl);
        mFirmwareVersion = nonNull(firmwareVersion);
        mLocalIp = nonNull(localIp);
    }

    public String getSid() { return mSid; }
    public void setSid(String sid) { mSid = nonNull(sid); }
    public String getServerHost() { return mServerHost; }
    public void setServerHost(String host) { mServerHost = nonNull(host); }
    public int getPortInt() { return mPortInt; }
    public void setPortInt(int port) { mPortInt = port; }
    public String getSSL() { return mSSL ? "https://" : "http://"; }
    public void setSSL(boolean ssl) { mSSL = ssl; }
    public String getUsername() { return mUsername; }
    public String getFirmwareVersion() { return mFirmwareVersion; }
    public QCL_Server getServer() { return mServer; }
    public void setServer(QCL_Server server) { mServer = server; }
    public String getVideoShares() { return mVideoShares; }
    public void setVideoShares(String shares) { mVideoShares = nonNull(shares); }
    public String getPhotoShares() { return mPhotoShares; }
    public void setPhotoShares(String shares) { mPhotoShares = nonNull(shares); }
    public boolean isRtTranscode() { return mRtTranscode; }
    public void setRtTranscode(boolean rtTranscode) { mRtTranscode = rtTranscode; }
    public void setAdmin(boolean admin) { mAdmin = admin; }
    public void setVerifiedPeriod(long time) { mVerifiedPeriod = time; }
    public void setNASAppVersion(String version) { mNASAppVersion = nonNull(version); }
    public void setWritable(String writable) { mWritable = nonNull(writable); }
    public void setServerUserID(String userID) { mServerUserID = nonNull(userID); }
    public void setLoginMethod(int loginMethod) { mLoginMethod = loginMethod; }
    public void setVlinkId(String vlinkId) { mVlinkId = nonNull(vlinkId); }
    public void setConnectiveType(int type) { mConnectiveType = type; }
    public void setDefaultUploadPath(String path) { mDefaultUploadPath = nonNull(path); }
    public void setIsToGoBox(boolean toGoBox) { mIsToGoBox = toGoBox; }

    public Object getExtraInfo(String key) {
        return mExtraInfo != null ? mExtraInfo.get(key) : null;
    }

    public void setExtraInfo(String key, Object value) {
        if (mExtraInfo == null) {
            mExtraInfo = new HashMap<>();
        }
        mExtraInfo.put(key, value);
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
        dest.writeParcelable(mServer, flags);
    }

    public static final Creator<QCL_Session> CREATOR = new Creator<QCL_Session>() {
        @Override
        public QCL_Session createFromParcel(Parcel in) {
            QCL_Session session = (QCL_Session) in.readSerializable();
            session.mServer = in.readParcelable(QCL_Server.class.getClassLoader());
            return session;
        }

        @Override
        public QCL_Session[] newArray(int size) {
            return new QCL_Session[size];
        }
    };
}

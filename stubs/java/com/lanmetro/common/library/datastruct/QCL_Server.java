/*
 * Stand-in for the maker's saved-NAS record (com.lanmetro.common.library): plain fields with
 * getters and setters. Strings default to "", ports to 0; a system port not known reads as the
 * NAS's default (8080, with SSL 443). As a Parcelable it writes its fields in
 * the order the class declares them.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

public class QCL_Server implements Parcelable {
    private String mUniqueID = "";
    private String mID = "";
    private String mName = "";
    private String mHost = "";
    private String mPort = "";
    private String mSSL = "0";
    private String mUsername = "";
    private String mPassword = "";
    private String mRememberPassword = "1";
    private String mSystemPort = "";
    private String mSystemSSLPort = "";
    private String mWebPort = "";
    private String mWebSSLPort = "";
    private String mUserInputInternalPort = "";
    private String mUserInputExternalPort = "";
    private int mInternalHttpPort = 0;
    private int mInternalHttpsPort = 0;
    private int mExternalHttpPort = 0;
    private int mExternalHttpsPort = 0;
    private boolean mUseAutoPort = false;
    private int mStationType = 0;
    private String mFWversion = "";
    private String mModelName = "";
    private String mDisplayModelName = "";
    private String mInternalModelName = "";
    private String mCuid = "";
    private String mMAC0 = "";
    private String mQid = "";
    private String mQtoken = "";
    private String mVlinkId = "";
    private String mDeviceId = "";
    private String mMycloudnas = "";
    private String mDDNS = "";
    private String mExternalIP = "";
    private String mLocalIPstring = "";
    private HashMap<String, String> mLocalIP = new HashMap<>();
    private String mLastConnectAddr = "";
    private String mLastConnectPort = "";
    private int mLastConnectType = 0;
    private boolean mSslCertificatePass = false;
    private boolean mHasSSLLoginPass = false;
    private boolean mSameNasConfirmSuccess = false;
    private boolean mSystemCmdProcessFailed = false;
    private boolean mTVRemoteServer = false;
    private boolean mQGenie = false;
    private boolean mUserHome = false;
    private boolean mQsyncFolderEnable = false;
    private boolean mRecycle = false;
    private String mFunctionBit = "";
    private int mLoginFirstPriority = 0;
    private long mModifiedTime = 0;
    private ArrayList<String> mAlreadyTryList = new ArrayList<>();

    public QCL_Server() {
    }

    public QCL_Server(QCL_Server other) {
        copyFrom(other);
    }

    /** Copies every field; the lists get their own copies. */
    private void copyFrom(QCL_Server other) {
        for (Field field : fields()) {
            try {
                Object value = field.get(other);
                if (value instanceof ArrayList) {
                    value = new ArrayList<>((ArrayList<?>) value);
                } else if (value instanceof HashMap) {
                    value = new HashMap<>((HashMap<?, ?>) value);
                }
                field.set(this, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Field[] fields() {
        java.util.List<Field> fields = new ArrayList<>();
        for (Field field : QCL_Server.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    public String getUniqueID() { return mUniqueID; }
    public void setUniqueID(String uniqueID) { mUniqueID = nonNull(uniqueID); }
    public String getID() { return mID; }
    public void setID(String id) { mID = nonNull(id); }
    public String getName() { return mName; }
    public void setName(String name) { mName = nonNull(name); }
    public String getHost() { return mHost; }
    public void setHost(String host) { mHost = nonNull(host); }
    public String getPort() { return mPort; }
    public void setPort(String port) { mPort = nonNull(port); }
    public String getSSL() { return mSSL; }
    public void setSSL(String ssl) { mSSL = nonNull(ssl); }
    public boolean isSSL() { return "1".equals(mSSL); }
    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = nonNull(username); }
    public String getPassword() { return mPassword; }
    public void setPassword(String password) { mPassword = nonNull(password); }
    public String getDoRememberPassword() { return mRememberPassword; }
    public void setRememberPassword(String rememberPassword) { mRememberPassword = nonNull(rememberPassword); }
    public String getSystemPort() { return mSystemPort.isEmpty() ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF : mSystemPort; }
    public void setSystemPort(String port) { mSystemPort = nonNull(port); }
    public String getSystemSSLPort() { return mSystemSSLPort.isEmpty() ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : mSystemSSLPort; }
    public void setSystemSSLPort(String port) { mSystemSSLPort = nonNull(port); }
    public String getWebPort() { return mWebPort; }
    public void setWebPort(String port) { mWebPort = nonNull(port); }
    public String getWebSSLPort() { return mWebSSLPort; }
    public void setWebSSLPort(String port) { mWebSSLPort = nonNull(port); }
    public String getUserInputInternalPort() { return mUserInputInternalPort; }
    public void setUserInputInternalPort(String port) { mUserInputInternalPort = nonNull(port); }
    public String getUserInputExternalPort() { return mUserInputExternalPort; }
    public void setUserInputExternalPort(String port) { mUserInputExternalPort = nonNull(port); }
    /** 0: the typed port is used for the LAN and WAN addresses alike. */
    public int getHostUseInputPortMode() { return 0; }
    public int getInternalHttpPort() { return mInternalHttpPort; }
    public void setInternalHttpPort(int port) { mInternalHttpPort = port; }
    public int getInternalHttpsPort() { return mInternalHttpsPort; }
    public void setInternalHttpsPort(int port) { mInternalHttpsPort = port; }
    public int getExternalHttpPort() { return mExternalHttpPort; }
    public void setExternalHttpPort(int port) { mExternalHttpPort = port; }
    public int getExternalHttpsPort() { return mExternalHttpsPort; }
    public void setExternalHttpsPort(int port) { mExternalHttpsPort = port; }
    public boolean isUseAutoPort() { return mUseAutoPort; }
    public void setUseAutoPort(boolean useAutoPort) { mUseAutoPort = useAutoPort; }
    public int getStationType() { return mStationType; }
    public void setStationType(int stationType) { mStationType = stationType; }
    public String getFWversion() { return mFWversion; }
    public void setFWversoin(String version) { mFWversion = nonNull(version); }
    public String getModelName() { return mModelName; }
    public void setModelName(String modelName) { mModelName = nonNull(modelName); }
    public String getDisplayModelName() { return mDisplayModelName; }
    public void setDisplayModelName(String displayModelName) { mDisplayModelName = nonNull(displayModelName); }
    public void setInternalModelName(String internalModelName) { mInternalModelName = nonNull(internalModelName); }
    public String getCuid() { return mCuid; }
    public void setCuid(String cuid) { mCuid = nonNull(cuid); }
    public String getMAC0() { return mMAC0; }
    public void setMAC0(String mac0) { mMAC0 = nonNull(mac0); }
    public String getQid() { return mQid; }
    public String getQtoken() { return mQtoken; }
    public void setQtoken(String qtoken) { mQtoken = nonNull(qtoken); }
    public String getVlinkId() { return mVlinkId; }
    public void setVlinkId(String vlinkId) { mVlinkId = nonNull(vlinkId); }
    public void setDeviceId(String deviceId) { mDeviceId = nonNull(deviceId); }
    public String getMycloudnas() { return mMycloudnas; }
    public void setMycloudnas(String mycloudnas) { mMycloudnas = nonNull(mycloudnas); }
    public void setDDNS(String ddns) { mDDNS = nonNull(ddns); }
    public void setExternalIP(String externalIP) { mExternalIP = nonNull(externalIP); }
    public void setLocalIPstring(String localIP) { mLocalIPstring = nonNull(localIP); }
    public void setLocalIP(HashMap<String, String> localIP) { mLocalIP = localIP != null ? localIP : new HashMap<String, String>(); }
    public void setLastConnectAddr(String addr) { mLastConnectAddr = nonNull(addr); }
    public void setLastConnectPort(String port) { mLastConnectPort = nonNull(port); }
    public void setLastConnectType(int type) { mLastConnectType = type; }
    public void resetLastConnectionInfo() {
        mLastConnectAddr = "";
        mLastConnectPort = "";
        mLastConnectType = 0;
    }
    public boolean isSslCertificatePass() { return mSslCertificatePass; }
    public void setSslCertificatePass(boolean pass) { mSslCertificatePass = pass; }
    public void setHasSSLLoginPass(boolean pass) { mHasSSLLoginPass = pass; }
    public boolean isSameNasConfirmSuccess() { return mSameNasConfirmSuccess; }
    public void setSameNasConfirmSuccess(boolean success) { mSameNasConfirmSuccess = success; }
    public boolean isSystemCmdProcessFailed() { return mSystemCmdProcessFailed; }
    public void setSystemCmdProcessFailed(boolean failed) { mSystemCmdProcessFailed = failed; }
    public boolean isTVRemoteServer() { return mTVRemoteServer; }
    public void setTVRemoteServer(boolean tvRemote) { mTVRemoteServer = tvRemote; }
    public boolean isTVRemoteByAuto() { return mTVRemoteServer; }
    public boolean isQGenie() { return mQGenie; }
    public void setIsQGenie(boolean qgenie) { mQGenie = qgenie; }
    public boolean isUserHome() { return mUserHome; }
    public void setUserHome(boolean userHome) { mUserHome = userHome; }
    public boolean isQsyncFolderEnable() { return mQsyncFolderEnable; }
    public void setQsyncFolderEnable(boolean enable) { mQsyncFolderEnable = enable; }
    public void setRecycle(boolean recycle) { mRecycle = recycle; }
    public void setFunctionBit(String functionBit) { mFunctionBit = nonNull(functionBit); }
    public boolean isGuestLogin() { return "guest".equalsIgnoreCase(mUsername); }
    public boolean isRememberLoginFirstPriority() { return mLoginFirstPriority != 0; }
    public void setLoginFirstPriority(int priority) { mLoginFirstPriority = priority; }
    public void updateModifiedTime() { mModifiedTime = System.currentTimeMillis(); }

    public void addAlreadyTryAddress(String address, String port) {
        mAlreadyTryList.add(address + ":" + port);
    }

    public boolean isAlreadyTry(String address, String port) {
        return mAlreadyTryList.contains(address + ":" + port);
    }

    public void removeAlreadyTryAddress(String address) {
        mAlreadyTryList.removeIf(entry -> entry.startsWith(address + ":"));
    }

    public void cleanAlreadyConnectList() {
        mAlreadyTryList.clear();
    }

    public void cleanLoginRelatedList() {
        mAlreadyTryList.clear();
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
        for (Field field : fields()) {
            try {
                dest.writeValue(field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final Creator<QCL_Server> CREATOR = new Creator<QCL_Server>() {
        @Override
        public QCL_Server createFromParcel(Parcel in) {
            QCL_Server server = new QCL_Server();
            for (Field field : fields()) {
                try {
                    field.set(server, in.readValue(QCL_Server.class.getClassLoader()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return server;
        }

        @Override
        public QCL_Server[] newArray(int size) {
            return new QCL_Server[size];
        }
    };

    public static class Builder {
        private final QCL_Server mServer = new QCL_Server();

        public Builder setName(String name) { mServer.setName(name); return this; }
        public Builder setHost(String host) { mServer.setHost(host); return this; }
        public Builder setSystemPort(String port) { mServer.setSystemPort(port); mServer.setPort(port); return this; }
        public Builder setSystemSSLPort(String port) { mServer.setSystemSSLPort(port); mServer.setPort(port); return this; }
        public Builder setUseSSL(String ssl) { mServer.setSSL(ssl); return this; }
        public Builder setTryDefaultPort(boolean tryDefaultPort) { mServer.setUseAutoPort(tryDefaultPort); return this; }
        public QCL_Server build() { return new QCL_Server(mServer); }
    }
}

/*
 * Stand-in for the maker's command result holder: the error code and the other results of one
 * NAS command, and its cancel flag. Cancelling also closes the connection in progress.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.zendavel.tutkcontroller.VlinkController1_1;

import java.io.Serializable;
import java.net.HttpURLConnection;

public class QBW_CommandResultController implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mErrorCode = 0;
    private volatile boolean mCancelled = false;
    private boolean mReturnNow = false;
    private boolean mContinueLogin = false;
    private boolean mBreakFlag = false;
    private boolean mCallByUi = false;
    private long mLoginProcessTime = 0;
    private String mLastConnectionIP = "";
    private String mLastConnectionPort = "";
    private int mLastConnectIPType = 0;
    private String mNewIP = "";
    private String mRedirectIpAddress = "";
    private String mRedirectPort = "";
    private int mStationStatus = 0;
    private int mStationInstallStatus = 0;
    private int mStationDownloadingProgress = 0;
    private int mStationInstallingProgress = 0;
    private int mLostPhone = 0;
    private String mEmergencyTryCount = "0";
    private String mEmergencyTryLimit = "0";
    private String mSecurityCode = "";
    private String mSecurityAnswer = "";
    private transient HttpURLConnection mHttpUrlConnection = null;
    private transient Object mQdkSystem = null;
    private transient VlinkController1_1 mVlinkController = null;

    public int getErrorCode() { return mErrorCode; }
    public void setErrorCode(int errorCode) { mErrorCode = errorCode; }

    /** Clears the results of the last command and an earlier cancel. */
    public void reset() {
        mCancelled = false;
        mErrorCode = 0;
        mReturnNow = false;
        mContinueLogin = false;
        mNewIP = "";
        mRedirectIpAddress = "";
        mRedirectPort = "";
    }

    public void cancel() {
        mCancelled = true;
        HttpURLConnection connection = mHttpUrlConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void resetCancel() { mCancelled = false; }
    public boolean isCancelled() { return mCancelled; }
    public void setReturnNow(boolean returnNow) { mReturnNow = returnNow; }
    public void setContinueLogin(boolean continueLogin) { mContinueLogin = continueLogin; }
    public boolean getBreakFlag() { return mBreakFlag || mReturnNow; }
    public void setCallByUi(boolean callByUi) { mCallByUi = callByUi; }
    public void setLoginProcessTime(long time) { mLoginProcessTime = time; }
    public String getLastConnectionIP() { return mLastConnectionIP; }
    public void setLastConnectionIP(String ip) { mLastConnectionIP = ip != null ? ip : ""; }
    public String getLastConnectionPort() { return mLastConnectionPort; }
    public void setLastConnectionPort(String port) { mLastConnectionPort = port != null ? port : ""; }
    public int getLastConnectIPType() { return mLastConnectIPType; }
    public String getNewIP() { return mNewIP; }
    public String getRedirectIpAddress() { return mRedirectIpAddress; }
    public void setRedirectIpAddress(String ip) { mRedirectIpAddress = ip != null ? ip : ""; }
    public String getRedirectPort() { return mRedirectPort; }
    public void setRedirectPort(String port) { mRedirectPort = port != null ? port : ""; }
    public void setHttpUrlConnection(HttpURLConnection connection) { mHttpUrlConnection = connection; }
    public Object getQdkSystem() { return mQdkSystem; }
    public void setQdkSystem(Object system) { mQdkSystem = system; }
    public void setVlinkController(VlinkController1_1 controller) { mVlinkController = controller; }
    public int getStationStatus() { return mStationStatus; }
    public void setStationStatus(int status) { mStationStatus = status; }
    public int getStationInstallStatus() { return mStationInstallStatus; }
    public void setStationInstallStatus(int status) { mStationInstallStatus = status; }
    public int getStationDownloadingProgress() { return mStationDownloadingProgress; }
    public void setStationDownloadingProgress(int progress) { mStationDownloadingProgress = progress; }
    public int getStationInstallingProgress() { return mStationInstallingProgress; }
    public void setStationInstallingProgress(int progress) { mStationInstallingProgress = progress; }
    public int getLostPhone() { return mLostPhone; }
    public void setLostPhone(int lostPhone) { mLostPhone = lostPhone; }
    public String getEmergencyTryCount() { return mEmergencyTryCount; }
    public void setEmergencyTryCount(String count) { mEmergencyTryCount = count != null ? count : "0"; }
    public String getEmergencyTryLimit() { return mEmergencyTryLimit; }
    public void setEmergencyTryLimit(String limit) { mEmergencyTryLimit = limit != null ? limit : "0"; }
    public String getSecurityCode() { return mSecurityCode; }
    public void setSecurityCode(String code) { mSecurityCode = code != null ? code : ""; }
    public String getSecurityAnswer() { return mSecurityAnswer; }
    public void setSecurityAnswer(String answer) { mSecurityAnswer = answer != null ? answer : ""; }
}

/*
 * Stand-in for the maker's NAS login client. It logs in to the NAS's authLogin.cgi for a station
 * (video, photo or the system) and opens that station with the sid it got. Refusals come back as
 * the library's exceptions: status 1 wrong account, 3 station not enabled, 4 second step needed,
 * 5 no permission.
 */
package com.zendavel.qdk.qtshttp;

import android.content.Context;

import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.photostation.PhotoStation;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;

import java.util.HashMap;
import java.util.Map;

public class QtsHttpServer {
    private static final String[] STATION_NAMES = {"system", "photo", "video"};

    private final QtsHttpServerInfo mInfo;
    private final Map<String, Integer> mPorts = new HashMap<>();
    private final Map<Integer, QtsHttpConnection> mConnections = new HashMap<>();
    private final Map<Integer, String> mReplies = new HashMap<>();
    private int mTimeout = 30000;
    private String mSecurityCode = null;
    private String mSecurityAnswer = null;

    public QtsHttpServer(QtsHttpServerInfo info, Context context) {
        mInfo = info;
    }

    public void setSystemPortNum(Integer port) { mPorts.put("system", port); }
    public void setSystemSSLPortNum(Integer port) { mPorts.put("system-ssl", port); }
    public void setVideoStationPortNum(Integer port) { mPorts.put("video", port); }
    public void setVideoStationSSLPortNum(Integer port) { mPorts.put("video-ssl", port); }
    public void setPhotoStationPortNum(Integer port) { mPorts.put("photo", port); }
    public void setPhotoStationSSLPortNum(Integer port) { mPorts.put("photo-ssl", port); }
    public void setTimeout(int timeout) { mTimeout = timeout; }

    public void set2StepVerifyString(int verifyType, String value) {
        if (verifyType == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE) {
            mSecurityCode = value;
        } else {
            mSecurityAnswer = value;
        }
    }

    public void login(int stationType, QtsHttpCancelController cancel) throws QtsHttpException {
        loginWith(stationType, null, null, cancel);
    }

    public void loginBy2Step(int stationType, QtsHttpCancelController cancel) throws QtsHttpException {
        loginWith(stationType, mSecurityCode, mSecurityAnswer, cancel);
    }

    private void loginWith(int stationType, String code, String answer, QtsHttpCancelController cancel)
            throws QtsHttpException {
        QtsHttpConnection connection = connection(stationType);
        String reply = connection.get(QtsHttpConnection.path("/cgi-bin/authLogin.cgi", "user", mInfo.getUsername(),
                "pwd", mInfo.getPassword(), "station", STATION_NAMES[stationType],
                "qtoken", mInfo.isRemember() && !mInfo.getQtoken().isEmpty() ? mInfo.getQtoken() : null,
                "security_code", code, "security_answer", answer), cancel);
        int status = QtsHttpConnection.status(reply);
        int tries = QtsHttpConnection.intValue(reply, "emergencyTryCount");
        int limit = QtsHttpConnection.intValue(reply, "emergencyTryLimit");
        switch (status) {
            case 0:
                connection.setSid(QtsHttpConnection.value(reply, "sid"));
                mConnections.put(stationType, connection);
                mReplies.put(stationType, reply);
                return;
            case 1:
                if (stationType == QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM) {
                    throw new QtsHttpNotAuthorizedException("wrong user name or password", tries, limit);
                }
                throw new QtsHttpAuthorizationFailedException("wrong user name or password", 0, tries, limit);
            case 3:
                throw new QtsHttpStationNotEnabledException(STATION_NAMES[stationType] + " station is not enabled");
            case 4:
                throw new QtsHttpAuthorizationFailedException("2-step verification needed",
                        QtsHttpConnection.intValue(reply, "lostPhone"), tries, limit);
            case 5:
                throw new QtsHttpPermissionDeniedException("no permission for the " + STATION_NAMES[stationType] + " station");
            default:
                throw new QtsHttpException("login failed, status " + status);
        }
    }

    private QtsHttpConnection connection(int stationType) throws QtsHttpException {
        String key = STATION_NAMES[stationType] + (mInfo.isSSL() ? "-ssl" : "");
        Integer port = mPorts.get(key);
        if (!mInfo.getPort().isEmpty()) {
            port = Integer.valueOf(mInfo.getPort());
        }
        if (port == null) {
            throw new QtsHttpException("no port for the " + STATION_NAMES[stationType] + " station");
        }
        QtsHttpConnection connection = new QtsHttpConnection(mInfo.isSSL(), mInfo.getHostName(), port,
                mInfo.getUniqueID(), mInfo.isCertificatePass());
        connection.setTimeout(mTimeout);
        return connection;
    }

    public VideoStation openVideoStation() {
        int type = QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION;
        return mConnections.containsKey(type) ? new VideoStation(mConnections.get(type), mReplies.get(type)) : null;
    }

    public PhotoStation openPhotoStation() {
        int type = QtsHttpStationType.QTS_HTTP_STATION_TYPE_PHOTO_STATION;
        return mConnections.containsKey(type) ? new PhotoStation(mConnections.get(type), mReplies.get(type)) : null;
    }

    public QtsHttpSystem openSystem() {
        int type = QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM;
        return mConnections.containsKey(type) ? new QtsHttpSystem(mConnections.get(type), mReplies.get(type)) : null;
    }

    /** What the NAS tells without a login. */
    public QtsHttpSystem getSystemInformation(QtsHttpCancelController cancel) throws QtsHttpException {
        QtsHttpConnection connection = connection(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM);
        return new QtsHttpSystem(connection, connection.get("/cgi-bin/sysinfo.cgi", cancel));
    }

    /** Asks the NAS to mail a new security code to the account. */
    public void send2StepEmergencyMail(int stationType, QtsHttpCancelController cancel) throws QtsHttpException {
        String reply = connection(stationType).get(QtsHttpConnection.path("/cgi-bin/2step.cgi", "a", "mail",
                "user", mInfo.getUsername(), "pwd", mInfo.getPassword()), cancel);
        int status = QtsHttpConnection.status(reply);
        if (status == 6) {
            throw new QtsHttp2StepMailFailedServiceDisabledException("mail service disabled");
        } else if (status != 0) {
            throw new QtsHttp2StepMailFailedToSendException("mail not sent, status " + status);
        }
    }

    public String get2StepSecurityQuestion(int stationType, QtsHttpCancelController cancel, String language)
            throws QtsHttpException {
        String reply = connection(stationType).get(QtsHttpConnection.path("/cgi-bin/2step.cgi", "a", "question",
                "user", mInfo.getUsername(), "pwd", mInfo.getPassword(), "lang", language), cancel);
        if (QtsHttpConnection.status(reply) != 0) {
            throw new QtsHttpException("no security question");
        }
        return QtsHttpConnection.value(reply, "question");
    }
}

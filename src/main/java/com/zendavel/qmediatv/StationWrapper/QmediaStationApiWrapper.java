/*
 * Logs a media client in to a NAS video or photo station and checks the device's identity, handing
 * every music-station call to MusicStationAPI. Most methods report their outcome through error
 * codes on a QBW_CommandResultController rather than through the return value. `login` walks the
 * caller's list of candidate addresses. For each one it confirms the device by CUID or MAC0, runs
 * `doStationLogin`, then builds a QCL_Session and writes the connection details back onto the
 * QCL_Server. The station objects and login info that `doVideoStationLogin` and
 * `doPhotoStationLogin` store in fields are read back by `login`, so one instance should run one
 * login at a time. The two-step, security-question, mail and status-check methods reuse the last
 * connection address and port that earlier calls left on the controller. The install and enable
 * methods use the system object stored there.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.photostation.PhotoLoginInfo;
import com.zendavel.qdk.qtshttp.photostation.PhotoStation;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qdk.qtshttpapi.musicstation.ResultController;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_CuidInfo;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one long-lived API object per station type plus fields that each login overwrites. Every
 * successful login's result therefore depends on the fields written by the station-login helpers
 * it called just before. Concurrent logins on the same instance would read each other's station
 * objects.
 */
public class QmediaStationApiWrapper implements QBW_AuthenticationAPI {
    private final static String DEBUG_TAG = "[QmediaStationApiWrapper]";
    /**
     * Keys under which `login` stores the station SDK object and the video login info in the
     * session's extra-info map. Anything that reads them back must use these same strings.
     */
    public final static String QVIDEO_SDK = "VideoStation";
    public final static String QPHOTO_SDK = "PhotoStation";
    public final static String QMUSIC_SDK = "MusicStation";

    public final static String QVIDEO_LOGIN_INFO = "VideoLoginInfo";
    private Context mContext = null;
    /**
     * Login info from the most recent video-station login. It is assigned in `doVideoStationLogin`
     * and refreshed in `login`, and no shown code ever sets it back to null. The function-bit copy
     * near the end of a successful login therefore uses whatever the latest video login left here,
     * whatever station type the current login has.
     */
    private VSStationInfo mVS_LoginInfo = null;
    private PhotoLoginInfo mPS_LoginInfo = null;
    /**
     * Set by `doVideoStationLogin` when the SDK login and openVideoStation succeed, and set to
     * null in each of its exception handlers. `login` reads it to fetch station information. For
     * station type 3 it also toggles list fetching without thumb index, so a successful type-3
     * login relies on this being non-null.
     */
    private VideoStation mVideoStation = null;
    private PhotoStation mPhotoStation = null;
    /**
     * The per-station API objects are built once in the constructor and handed out by the getters
     * below. The music one also serves as the delegate for station type 4 in `login` and `verify`,
     * and for `checkMusicAppVersion`.
     */
    private MusicStationAPI mMS_API = null;
    private VideoStationAPI mVS_API = null;
    private PhotoStationAPI mPS_API = null;
    /**
     * Replaced from the auth info at the start of every `login` call. `resetVlinkController`
     * clears it; `getVlinkController` returns whatever the last login supplied, which may be null.
     */
    private VlinkController1_1 mVlinkController = null;

    /**
     * Shared cancel controller passed to the QPKG status, install, enable and system-login calls.
     * `loginTwoStepVerification` attaches the caller's result controller to it through setObject
     * when the user is an administrator.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();
    private final static int STATION_NEED_COUNT = 3;
    /**
     * Values for the loginType argument of `loginTwoStepVerification`. 0 sends the security answer
     * and 1 the security code, both through loginBy2Step. 2 performs a plain system login with no
     * verification string.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    public static final int TWO_STEP_VERIFY_BY_NORMAL = 2;
    /**
     * Timeout in milliseconds that `doVideoStationLogin` applies to the SDK server. `login`
     * overwrites the 3000 default before each station login with 30000, or 120000 for loopback
     * cloud-link attempts. `doPhotoStationLogin` never applies it.
     */
    private int commandTimeout = 3000;

    /**
     * The context is kept for SDK server construction, network checks and the auth-info builder.
     * All three station API objects are created eagerly here, so the getters never return null.
     */
    public QmediaStationApiWrapper(Context context) {
        mContext = context;
        mMS_API = new MusicStationAPI(mContext);
        mVS_API = new VideoStationAPI(mContext);
        mPS_API = new PhotoStationAPI(mContext);
    }

    /**
     * Lazily binds the music API to a server: updateServer runs only when hasServer reports none,
     * and the same instance is always returned. The video and photo getters below follow the same
     * pattern.
     */
    public MusicStationAPI getMusicStationAPI() {
        if (!mMS_API.hasServer()) {
            mMS_API.updateServer();
        }
        return mMS_API;
    }

    public VideoStationAPI getVideoStationAPI() {
        if (!mVS_API.hasServer()) {
            mVS_API.updateServer();
        }
        return mVS_API;
    }

    public PhotoStationAPI getPhotoStationAPI() {
        if (!mPS_API.hasServer()) {
            mPS_API.updateServer();
        }
        return mPS_API;
    }

    /**
     * Tries each IP info item in order until one logs in to the station and passes the identity
     * check, then returns a filled session. On cancellation or failure it returns an empty
     * QCL_Session, and the controller's error code and continueLogin flag tell the caller what
     * happened. Station type 4 is delegated whole to the music API. Side effects on the server
     * (tried addresses, MAC0, CUID, ports, names, firmware) persist even when a later step fails.
     */
    @Override
    public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller) {
        QCL_Server server = authInfo.getServer();
        mVlinkController = authInfo.getVlinkController();

        // Music-station logins never enter the address loop below; their session and error codes
        // come entirely from MusicStationAPI.login.
        if (server.getStationType() == 4) //music station
        {
            if (mMS_API != null) {
                return mMS_API.login(authInfo, controller);
            }
        }


        // This empty session is the result on every early return until a station login succeeds,
        // so callers must judge success from the controller, not from a null check.
        QCL_Session session = new QCL_Session();
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        QBW_LoginStatusListener loginStatusListener = authInfo.getLoginStatusListener();
        QtsHttpCancelController tempControl = new QtsHttpCancelController();
        tempControl.setObject(controller);
        // An empty stored firmware version changes two things. It disables the pre-login identity
        // check unless a Qid is present, and it stops a status-0 failure on an unconfirmed device
        // from automatically moving to the next address.
        boolean bNoFWVersion = server.getFWversion().equals("");
        // Ports already tried for the current address, cleared at the start of every item. The
        // user-input-port fallback consults it so it does not retry a port that was just used for
        // this address.
        HashMap hashMapLoginPort = new HashMap();
        try {
            String sessionId = "";
            String firmwareVersion = "";
            String serverUserID = "";
            String strAppVersion = "";
            long appBuildNum = 0;
            boolean rtTranscode = false;
            boolean bIsAdmin = false;
            boolean enableQsync = false;
            boolean isUserHome = false;
            String strWritable = "";
            boolean bCertificateFail = false;
            // Each iteration either returns, or continues to the next address with continueLogin
            // set to say whether the caller may keep trying. Falling out of the loop returns the
            // empty session with the last item's error code.
            for (QCL_IPInfoItem item : authInfo.getIPInfoList())//check each address
            {
                hashMapLoginPort.clear();
                // continueLogin is reset per item so it only reflects this address's outcome.
                // Cancellation is then checked before any network work for the item.
                controller.setContinueLogin(false);
                if (controller != null && controller.isCancelled()) {
                    return session;
                }
                String connectAddr = item.getAddress().toLowerCase();
                int connectType = item.getConnectIPType();
                Log.i("HK_0606", "login() connectAddr:" + connectAddr);
                Log.i("HK_0606", "login() connectType:" + connectType);
                DebugLog.log(DEBUG_TAG + "login() connectAddr:" + connectAddr);
                DebugLog.log(DEBUG_TAG + "login() connectType:" + connectType);
                // A port below 1 on the item means "use the server's port". For example, an item
                // port of "0" with a server port of "8080" connects on 8080. A non-numeric port
                // makes Integer.valueOf throw, and the outer catch then reports error code 2.
                String connectPort = item.getPort();//Use IPInfo's port
                if (Integer.valueOf(connectPort) < 1)//check port is valid or not
                {
                    connectPort = server.getPort();
                }
                // An address and port pair recorded as already tried is skipped unless the item
                // asks for one more try. Items with connect IP type 5 are never skipped this way.
                // Skipping sets continueLogin so the caller knows more addresses may follow.
                boolean bOnetryFlag = item.getOneTry();

                //===============================================================================
                //1. skip an address and port already tried, unless one more try is requested
                //=================================================================================
                if (!bOnetryFlag && server.isAlreadyTry(connectAddr, connectPort) && connectType != 5) {
                    controller.setContinueLogin(true);
                    continue;
                }

                // The listener is told which target is being tried. Both cloud-link placeholder
                // names are reported under the first name, or as a loopback port-mapping label
                // when debug logging is enabled, and any other value goes through
                // transferHostNameToIP.
                if (loginStatusListener != null) {
                    String strIP = connectAddr;
                    if (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry")) {
                        strIP = "my_qnap_cloud_link";
                        if (DebugLog.getEnable() && (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry"))) {
                            strIP = "127.0.0.1 : prepare port mapping(Retry)";
                        }
                    }
                    loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(strIP));
                }
                //================================================
                //2. cloud link addresses connect through the local port mapping
                //================================================
                int loginMethod = 0;
                // Cloud-link entries are reached through a local port mapping, so the address
                // becomes the loopback address. loginMethod records the route: 6 when the item's
                // connect type is 5, otherwise 5. That value later chooses the 120-second timeout
                // and ends up on the session.
                if (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry")) {
                    if (connectType == 5) {
                        loginMethod = 6;
                    } else {
                        loginMethod = 5;
                    }
                    connectAddr = "127.0.0.1";
                }

                Log.i("HK_0606", "login() port:" + connectPort);
                String macBefore = "";
                boolean bTargetMAC0Exist = false;
                boolean bSameNas = false;
                //================================================
                // 3. check the target is the same NAS by CUID or MAC0 before login
                //================================================
                String targetMAC0 = server.getMAC0();
                String targetCuid = server.getCuid();
                // Before logging in, the device is identified either when a firmware version is
                // stored or when a Qid is present. A stored target CUID with check status 0 uses
                // the CUID query. Otherwise, firmware passing the 4.0.0 check (or empty firmware
                // with a Qid) uses MAC0 only.
                if (!bNoFWVersion || (server.getQid() != null && !server.getQid().isEmpty())) {
                    if (targetCuid != null && !targetCuid.isEmpty() && item.getCheckCuidStatus() == 0) {
                        QCL_CuidInfo cuidBeforeLogin = ListController.getCuidBeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), loginMethod, connectPort, controller);
                        // Error 41 is the code the station-login helpers use for SSL certificate
                        // exceptions, and 129 the code for forced SSL redirects. If the pre-login
                        // query leaves either one (41 only when SSL is on), the attempt stops. The
                        // address is recorded because `loginTwoStepVerification`,
                        // `getSecurityQuestion` and `sendSecurityCodeByMail` read it back through
                        // getLastConnectionIP.
                        if (controller.getErrorCode() == 41 && server.getSSL().equals("1")) {
                            controller.setLastConnectionIP(connectAddr);
                            return session;
                        }
                        if (controller.getErrorCode() == 129) {
                            controller.setLastConnectionIP(connectAddr);
                            return session;
                        }
                        String cuidBefore = cuidBeforeLogin.getCuid();
                        macBefore = cuidBeforeLogin.getMac0();
                        // A returned CUID decides the match by case-insensitive comparison.
                        // Without a CUID, MAC0 decides, but only when both the stored and the
                        // returned MAC0 are non-empty. When neither value is available nothing is
                        // confirmed, and identity is checked again after login.
                        if (!cuidBefore.isEmpty()) {
                            if (!targetCuid.equalsIgnoreCase(cuidBefore)) {
                                server.setSameNasConfirmSuccess(false);
                                // On a mismatch the server is marked as not the same NAS. The
                                // break flag then decides between giving up at once and moving on
                                // to the next address with continueLogin set.
                                if (controller.getBreakFlag()) {
                                    return session;
                                }
                                controller.setContinueLogin(true);
                                continue;
                            }
                            server.setSameNasConfirmSuccess(true);
                            bTargetMAC0Exist = true;
                            bSameNas = true;
                        } else if (!targetMAC0.isEmpty() && !macBefore.isEmpty()) {
                            if (!targetMAC0.equalsIgnoreCase(macBefore)) {
                                server.setSameNasConfirmSuccess(false);
                                if (controller.getBreakFlag()) {
                                    return session;
                                }
                                controller.setContinueLogin(true);
                                continue;
                            }
                            server.setSameNasConfirmSuccess(true);
                            bTargetMAC0Exist = true;
                            bSameNas = true;
                        }
                    } else if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", server.getFWversion())
                            || (server.getFWversion().isEmpty() && server.getQid() != null && !server.getQid().isEmpty())) {
                        // A CUID check status of 1 marks the device as the same NAS without
                        // comparing anything. MAC0 is still fetched here so it is already in hand
                        // if later steps need it, and bTargetMAC0Exist makes failures report error
                        // 3 rather than 2.
                        if (item.getCheckCuidStatus() == 1) {
                            server.setSameNasConfirmSuccess(true);
                            macBefore = ListController.getMAC0BeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), loginMethod, connectPort, controller);
                            bTargetMAC0Exist = true;
                            bSameNas = true;
                        } else if (!targetMAC0.isEmpty()) {
                            //check MAC0
                            DebugLog.log("calling getMAC0BeforeLogin()");
                            // Same MAC0 rule as the CUID branch: an empty result leaves identity
                            // unconfirmed, while a non-empty result that differs from the stored
                            // MAC0 rejects this address. Certificate (41 with SSL) and redirect
                            // (129) errors abort the whole login.
                            macBefore = ListController.getMAC0BeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), loginMethod, connectPort, controller);
                            if (controller.getErrorCode() == 41) {
                                if (server.getSSL().equals("1")) {
                                    controller.setLastConnectionIP(connectAddr);
                                    return session;
                                }
                            }
                            if (controller.getErrorCode() == 129) {
                                controller.setLastConnectionIP(connectAddr);
                                return session;
                            }
                            if (!macBefore.equals("")) {
                                if (!targetMAC0.equalsIgnoreCase(macBefore)) {
                                    server.setSameNasConfirmSuccess(false);
                                    if (controller.getBreakFlag()) {
                                        return session;
                                    }
                                    controller.setContinueLogin(true);
                                    continue;
                                }
                                server.setSameNasConfirmSuccess(true);
                                bTargetMAC0Exist = true;
                                bSameNas = true;
                            }
                        }
                    }
                }
                //===================================
                //4. do login station
                //===================================
                int loginStatusType = server.getStationType();
                String loginStatus = "0";
                QtsHttpServer qdkServer = null;

                //reset Waiting time
                if (!connectAddr.equals("")) {
                    // The timeout is chosen before the SDK server is built and takes effect in
                    // `doVideoStationLogin`. It is 30 seconds normally and 120 seconds for the two
                    // loopback cloud-link methods.
                    commandTimeout = 30000;
                    if (connectAddr.equals("127.0.0.1") && loginMethod == 5) {
                        commandTimeout = 120000;
                    } else if (connectAddr.equals("127.0.0.1") && loginMethod == 6) {
                        commandTimeout = 120000;
                    }

                    // Built with an empty port string; the helpers set concrete ports on the SDK
                    // server afterwards. When the password is remembered and a qtoken is stored,
                    // the qtoken is handed to the SDK with remember enabled.
                    QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
                    if (server.getDoRememberPassword().equals("1") && server.getQtoken().length() > 0) {
                        serverInfo.setRemember(true);
                        serverInfo.setQtoken(server.getQtoken());
                    }

                    qdkServer = new QtsHttpServer(serverInfo, mContext);
                    // The attempt is recorded under the item's original address, not the loopback
                    // rewrite. It is also added to this item's port map so the fallback below will
                    // not repeat it.
                    loginStatus = doStationLogin(loginStatusType, qdkServer, connectAddr, server.isSSL(), connectPort, controller);
                    server.addAlreadyTryAddress(item.getAddress(), connectPort);
                    hashMapLoginPort.put(connectPort, connectPort);


                    // `doStationLogin` leaves 81 after reading station info. Code 91 comes from a
                    // station-not-enabled exception; it is reported as 116, and the address and
                    // port are stored for the status-check methods. Code 129 stops with the
                    // address stored, as in the pre-login check.
                    if (controller.getErrorCode() == 81) {
                        DebugLog.log("==== setRequest result QCL_ErrorCode is ok");
                    } else if (controller.getErrorCode() == 91) {
                        DebugLog.log("Station may not be enabled or installed. loginStatusType:" + loginStatusType);
                        controller.setErrorCode(116);
                        controller.setLastConnectionIP(connectAddr);
                        controller.setLastConnectionPort(connectPort);
                        return session;
                    } else if (controller.getErrorCode() == 3 || controller.getErrorCode() == 2) {
                        DebugLog.log("==== setRequest result QCL_ErrorCode is fail");
                        if (server.isUseAutoPort()) {
                            String userInputPort = "";

                            if (!connectAddr.equals("127.0.0.1") && hashMapLoginPort.get(userInputPort) == null && !server.isAlreadyTry(connectAddr, userInputPort)) {
                                DebugLog.log("==== setRequest userInputPort:" + userInputPort);

                                if (!connectAddr.equals("")) {
                                    serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), userInputPort);
                                    qdkServer = new QtsHttpServer(serverInfo, mContext);
                                    loginStatus = doStationLogin(loginStatusType, qdkServer, connectAddr, server.isSSL(), connectPort, controller);
                                    server.addAlreadyTryAddress(item.getAddress(), userInputPort);
                                    hashMapLoginPort.put(userInputPort, userInputPort);
                                }
                            }
                        }
                    } else if (controller.getErrorCode() == 129) {
                        controller.setLastConnectionIP(connectAddr);
                        return session;

                    }

                }

                // Second chance for non-loopback addresses whose identity was not confirmed before
                // login. When the station login returned "0" and the item allows a user-input
                // port, the external or internal user port (port type 1 picks external) is tried
                // once. It is skipped if that port was already used for this address.
                if (!connectAddr.equals("127.0.0.1") && !bTargetMAC0Exist) {
                    if (Integer.parseInt(loginStatus) == 0) {
                        DebugLog.log(DEBUG_TAG + "login fail and check use Auto Port or not!");
                        if (item.isUseUserInputPort() && (server.getHostUseInputPortMode() == 0 || server.getHostUseInputPortMode() == 1)) {
                            DebugLog.log(DEBUG_TAG + "login fail and not use auto port");
                            DebugLog.log(DEBUG_TAG + "login nextPriorityPort:" + server.getUserInputExternalPort());
                            String port = item.getPorttype() == 1 ? server.getUserInputExternalPort() : server.getUserInputInternalPort();
                            DebugLog.log(DEBUG_TAG + "login port:" + port);
                            if (hashMapLoginPort.get(port) == null) {
                                if (controller != null && controller.isCancelled()) {
                                    return session;
                                }
                                if (loginStatusListener != null) {
                                    if (DebugLog.getEnable()) {
                                        String strIP = QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + connectPort;
                                        loginStatusListener.notifyConnectionTypeChange(strIP);
                                    }
                                }
                                loginStatus = doStationLogin(loginStatusType, qdkServer, connectAddr, server.isSSL(), port, controller);
                                hashMapLoginPort.put(port, port);
                                server.addAlreadyTryAddress(connectAddr, port);
                                connectPort = port;
                            }
                        }
                    }
                }

                DebugLog.log("==== setRequest end ==");

                // "1" is the station status string returned by a successful helper; only this
                // branch builds a session. Ports on the SDK server are set to the connect port
                // first so the session-less system query reaches the same endpoint.
                if (Integer.parseInt(loginStatus) == 1)//login success
                {
                    qdkServer.setSystemPortNum(Integer.valueOf(connectPort));
                    qdkServer.setSystemSSLPortNum(Integer.valueOf(connectPort));
                    // A fresh cancel controller is used so this query is never cancelled through
                    // the caller's controller. A null result only skips the firmware fallback and
                    // the model-name updates.
                    QtsHttpSystem sysInfo = initSystemLoginWithoutSid(qdkServer, new QtsHttpCancelController());
                    // The phone's own address for the session is tried with getIPAddress(true)
                    // first, falling back to getIPAddress(false) when that yields an empty string.
                    String ipAddress = QCL_NetworkCheck.getIPAddress(true);
                    if (ipAddress.equals("")) {
                        ipAddress = QCL_NetworkCheck.getIPAddress(false);
                    }
                    String viedoSharedFolders = "";
                    switch (loginStatusType) {
                        case 3://video station
                        {
                            if (mVideoStation != null) {
                                mVS_LoginInfo = mVideoStation.getStationInformation();
                            }
                            // mVS_LoginInfo must be non-null here; it was filled by
                            // `doVideoStationLogin` when it produced the status "1". The built-in
                            // firmware version falls back to the system query's version when the
                            // station reports none.
                            bIsAdmin = (mVS_LoginInfo.getIsAdmin() == 1);
                            firmwareVersion = mVS_LoginInfo.getBuiltinFirmwareVersion();
                            if (firmwareVersion.isEmpty() && sysInfo != null) {
                                firmwareVersion = sysInfo.getFWversion();
                            }
                            sessionId = mVS_LoginInfo.getSid();
                            serverUserID = mVS_LoginInfo.getUserId();
                            strAppVersion = mVS_LoginInfo.getAppVersion();
                            appBuildNum = mVS_LoginInfo.getAppBuildNum();
                            // Real-time transcoding depends on app version. When compareAPPversion
                            // against "5.0.0" returns 0 or more, it needs both RtTranscode "TRUE"
                            // and XRtt 1. Otherwise RtTranscode alone decides. For example,
                            // RtTranscode "true" with XRtt 0 gives false in the first case and
                            // true in the second.
                            if (QCL_FirmwareParserUtil.compareAPPversion("5.0.0", strAppVersion) >= 0) {
                                if (mVS_LoginInfo.getRtTranscode().equalsIgnoreCase("TRUE") && mVS_LoginInfo.getXRtt() == 1) {
                                    rtTranscode = true;
                                } else {
                                    rtTranscode = false;
                                }
                            } else {
                                rtTranscode = mVS_LoginInfo.getRtTranscode().equalsIgnoreCase("TRUE");
                            }
                            strWritable = mVS_LoginInfo.getWritable();
                            enableQsync = mVS_LoginInfo.getQsync().equalsIgnoreCase("TRUE");
                            isUserHome = mVS_LoginInfo.getUserHome().equalsIgnoreCase("TRUE");
                            DebugLog.log(DEBUG_TAG + "==== setRequest firmwareVersion:" + firmwareVersion);
                            DebugLog.log(DEBUG_TAG + "==== setRequest rtTranscode:" + rtTranscode);
                            DebugLog.log(DEBUG_TAG + "==== setRequest serverUserID:" + serverUserID);
                            DebugLog.log(DEBUG_TAG + "==== setRequest appVersion:" + strAppVersion);
                            DebugLog.log(DEBUG_TAG + "==== setRequest sid received:" + (sessionId != null && !sessionId.isEmpty()));
                            DebugLog.log(DEBUG_TAG + "==== setRequest enableQsync:" + enableQsync);
                            DebugLog.log(DEBUG_TAG + "==== setRequest writable:" + strWritable);
                            DebugLog.log(DEBUG_TAG + "==== setRequest connectAddr:" + connectAddr);

                            // The session's host is connectAddr, which is the loopback address for
                            // cloud-link routes. The video SDK object and its login info ride
                            // along in extra info under the public key constants.
                            session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), bIsAdmin, sessionId, connectPort, server.getSSL(), firmwareVersion, ipAddress);
                            viedoSharedFolders = mVS_LoginInfo.getVideoShares();
                            DebugLog.log("vs videoShares getVideoShares : " + mVS_LoginInfo.getVideoShares());
                            session.setVideoShares(viedoSharedFolders);
                            session.setExtraInfo(QVIDEO_SDK, mVideoStation);
                            session.setExtraInfo(QVIDEO_LOGIN_INFO, mVS_LoginInfo);
                            session.setExtraInfo("APP_BUILD_NUM", appBuildNum);
                            break;
                        }
                        case 2://photo station
                        {
                            if (mPhotoStation != null) {
                                mPS_LoginInfo = mPhotoStation.getPhotoStaionLoginInfo();
                            }
                            // The photo station's reported user name replaces the server's before
                            // the session is built, so the session and every later use of the
                            // server carry that name.
                            server.setUsername(mPS_LoginInfo.getUserName());                         //Photo Station return new userName
                            bIsAdmin = mPS_LoginInfo.getIsAdmin();
                            firmwareVersion = mPS_LoginInfo.getBuiltinFirmwareVersion();
                            sessionId = mPS_LoginInfo.getSid();
                            serverUserID = mPS_LoginInfo.getUserId();
                            strAppVersion = mPS_LoginInfo.getAppVersion();

                            rtTranscode = mPS_LoginInfo.getRtTranscode().equalsIgnoreCase("TRUE");
                            strWritable = mPS_LoginInfo.getWritable();
                            enableQsync = mPS_LoginInfo.getQsync().equalsIgnoreCase("TRUE");
                            isUserHome = mPS_LoginInfo.getUserHome().equalsIgnoreCase("TRUE");
                            String userHome = mPS_LoginInfo.getDefaultUpload();
                            String photoSharedFolders = mPS_LoginInfo.getPhotoShares();

                            session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), bIsAdmin, sessionId, connectPort, server.getSSL(), firmwareVersion, ipAddress);
                            session.setConnectiveType(QCL_NetworkCheck.getConnectiveType());
                            session.setDefaultUploadPath(userHome);
                            session.setPhotoShares(photoSharedFolders);
                            DebugLog.log("PS photoShares: " + session.getPhotoShares());
                            session.setExtraInfo(QPHOTO_SDK, mPhotoStation);
                            break;
                        }

                        default:
                            break;
                    }

                    // Fields common to both station types. The verified period starts at the
                    // current uptime; `verify` refreshes it. The vlink id comes from live cloud
                    // connection info when present, else from the server.
                    session.setVerifiedPeriod(SystemClock.uptimeMillis());
                    session.setNASAppVersion(strAppVersion);
                    session.setWritable(strWritable);
                    session.setServerUserID(serverUserID);
                    session.setRtTranscode(rtTranscode);
                    session.setLoginMethod(loginMethod);
                    if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                        session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                    } else {
                        session.setVlinkId(server.getVlinkId());
                    }
                    session.setServer(server);

                    //CUID check
                    String serverCUID = item.getCuid();
                    boolean bCheckMAC0Success = true;

                    // If the device was not confirmed before login, MAC0 is fetched now when
                    // needed. A stored MAC0 that differs fails the login. When no MAC0 is stored,
                    // the fetched one is saved, so later logins can compare against it.
                    if (!bTargetMAC0Exist)// not confirmed before login, check MAC0 now
                    {
                        if (macBefore == null || macBefore.isEmpty()) {
                            macBefore = ListController.getMAC0BeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), loginMethod, connectPort, controller);
                        }
                        if (macBefore != null && !macBefore.isEmpty()) {
                            if (!server.getMAC0().equals("")) {
                                if (!macBefore.equalsIgnoreCase(server.getMAC0())) {
                                    bCheckMAC0Success = false;
                                } else {
                                    bSameNas = true;
                                }
                            } else {
                                server.setMAC0(macBefore);
                            }
                        }
                    }
                    // With check status 0 the CUID is fetched through an authenticated query. The
                    // login fails only if both the target and the fetched CUID are non-empty and
                    // differ case-insensitively. An empty value on either side passes.
                    if (bCheckMAC0Success) {
                        if (item.getCheckCuidStatus() == 0) {
                            QCL_CuidInfo cuidInfo = ListController.getCuidByAuthLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), loginMethod, connectPort, controller);
                            serverCUID = cuidInfo != null ? cuidInfo.getCuid() : "";
                        }
                        if (targetCuid != null && !targetCuid.isEmpty() && serverCUID != null && !serverCUID.isEmpty()) {
                            if (!targetCuid.equalsIgnoreCase(serverCUID)) {
                                bCheckMAC0Success = false;
                            }
                        }
                    }

                    if (bCheckMAC0Success) {
                        // A server with no CUID adopts the one seen here, which enables the CUID
                        // branch of the pre-login check on the next login.
                        if ((server.getCuid() == null || server.getCuid().isEmpty()) && serverCUID != null && !serverCUID.isEmpty()) {
                            server.setCuid(serverCUID);
                        }
                        if (sysInfo != null) {
                            server.setModelName(sysInfo.getModelName());
                            server.setDisplayModelName(sysInfo.getDisPlayModelName());
                            // For video logins, a display model starting with TAS_DEVICE marks the
                            // server as a TV remote server and turns on list fetching without
                            // thumb index. Any other model explicitly turns it off, so a stale
                            // setting never carries over.
                            if (server.getStationType() == 3) {
                                if (sysInfo.getDisPlayModelName().startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
                                    server.setTVRemoteServer(true);
                                    mVideoStation.setIsGettingListWithoutThumbIndex(true);
                                } else {
                                    mVideoStation.setIsGettingListWithoutThumbIndex(false);
                                }
                            }
                            if (server.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice()
                                    && (server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME))) {
                                server.setName(sysInfo.getDisPlayModelName());
                            }
                        }

                        DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
                        // Records where this login succeeded (address, the item's connect type,
                        // port, firmware). `loginTwoStepVerification` and the status checks later
                        // take their address from the controller rather than from these fields.
                        server.setLastConnectAddr(connectAddr);
                        server.setLastConnectType(item.getConnectIPType());
                        server.setLastConnectPort(connectPort);
                        server.setFWversoin(firmwareVersion);
                        // A loopback connection is only reachable through the device's own
                        // mapping, so it counts as the same NAS even without a CUID or MAC0 match.
                        if (connectAddr.equals("127.0.0.1")) {
                            bSameNas = true;
                        }
                        server.setSameNasConfirmSuccess(bSameNas);
                        DebugLog.log("====Login success  bSameNasConfirmSuccess:" + bSameNas);
                        if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                            server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                            server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                            server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                            server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                        }
                        // The system port prefers the cloud info's internal HTTP port. Failing
                        // that, on a plain-HTTP server it is the connect port, unless the item's
                        // connect IP type is 4, 5 or 6, where SYSTEM_PORT_SSL_OFF is used. For
                        // example, an item of another type on port 8080 with no internal port
                        // gives "8080". The SSL port below follows the same rule.
                        if (server.getInternalHttpPort() > 0) {
                            server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                        } else if (server.getSSL().equals("0")) {
                            if (item.getConnectIPType() != 4 &&
                                    item.getConnectIPType() != 6 &&
                                    item.getConnectIPType() != 5)
                                server.setSystemPort(connectPort);
                            else
                                server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                        }

                        if (server.getInternalHttpsPort() > 0) {
                            server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                        } else if (server.getSSL().equals("1")) {
                            if (item.getConnectIPType() != 4 &&
                                    item.getConnectIPType() != 6 &&
                                    item.getConnectIPType() != 5)
                                server.setSystemSSLPort(connectPort);
                            else
                                server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                        }


                        //add the server to the certificate whitelist
                        if (server.getSSL().equals("1")) {
                            // SSL servers that complete a verified login are added to
                            // CertificateHelper's whitelist under their unique ID.
                            CertificateHelper.addWhiteList(server.getUniqueID());
                        }

                        server.setQsyncFolderEnable(enableQsync);
                        server.setUserHome(isUserHome);


                        if (mVS_LoginInfo != null) {
                            server.setFunctionBit(mVS_LoginInfo.getFuncBits());
                        }
                        DebugLog.log("server get uniqueID: " + server.getUniqueID());
                        session.setServer(server);
                        // A cancellation this late still returns the filled session and all server
                        // updates, but without the success code 0 being set.
                        if (controller != null && controller.isCancelled()) {
                            return session;
                        }

                        controller.setErrorCode(0);
                        DebugLog.log("====Login SUCCESS===");
                        DebugLog.log("Login SUCCES session serverHost:" + session.getServerHost());
                        return session;
                    }

                    // Identity mismatch after login: error 12 is reported. The next address is
                    // tried only when the auth info allows auto-trying and no new IP is pending on
                    // the controller; otherwise the empty session is returned.
                    logout(session, controller);
                    controller.setErrorCode(12);
                    DebugLog.log("====Login fail:MAC0 error===");
                    if (authInfo.isAutoTryNextMethod() && controller.getNewIP().equals("")) {
                        controller.setContinueLogin(true);
                        continue;
                    } else {
                        return session;
                    }

                } else if (Integer.parseInt(loginStatus) == 0) {


                    if (controller != null) {
                        // A status-0 result is classified. 19 (photo permission denied) stops at
                        // once. Otherwise the error is 3 if identity was confirmed before login,
                        // since the device answered but refused, and 2 if not. With firmware known
                        // and identity unconfirmed, the loop moves on unless the break flag is
                        // set.
                        if (controller.getErrorCode() == 19) {
                            DebugLog.log("====Login fail PHOTO STATION_NO_PERMISSION===");
                            controller.setContinueLogin(false);
                            return session;
                        } else {
                            if (bNoFWVersion) {
                                if (bTargetMAC0Exist) {
                                    controller.setErrorCode(3);
                                    DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
                                } else {
                                    controller.setErrorCode(2);
                                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                                }
                            } else {
                                if (bTargetMAC0Exist) {
                                    controller.setErrorCode(3);
                                    DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
                                } else {
                                    controller.setErrorCode(2);
                                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                                    if (!controller.getBreakFlag()) {
                                        DebugLog.log("QNAP---====Login fail call continue===");
                                        controller.setContinueLogin(true);
                                        continue;
                                    }
                                }
                            }

                        }
                    }
                } else if (Integer.parseInt(loginStatus) == 95) {
                    // "95" is returned only by `doVideoStationLogin` for permission-denied, which
                    // also set 34; this ends the login without trying other addresses.
                    DebugLog.log("====Login fail LOGIN_VIDEO_STATION_NO_PERMISSION====");
                    controller.setErrorCode(34);
                    controller.setContinueLogin(false);
                    return session;
                } else {
                    // Any other status ("-1" from exceptions, or another station status) is
                    // reported as error 2 and the next address is tried unless the break flag is
                    // set. A certificate error on an SSL server is remembered first so the code
                    // below can restore 41.
                    if (controller.getErrorCode() == 41) {
                        if (server.getSSL().equals("1")) {
                            bCertificateFail = true;
                        }
                    }

                    controller.setErrorCode(2);
                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                    if (!controller.getBreakFlag()) {
                        controller.setContinueLogin(true);
                        continue;
                    }
                }

                if (authInfo.isAutoTryNextMethod() && controller.getErrorCode() != 3) {
                    //go to different ways to try login (continue)
                    if (bCertificateFail) {
                        DebugLog.log("====Login fail LOGIN_CERTIFICATE_EXCEPTION===");
                        controller.setErrorCode(41);
                        controller.setContinueLogin(false);
                    } else if (controller.getErrorCode() == 3) {
                        controller.setContinueLogin(false);
                    }
                    continue;
                } else {
                    //finish login procedure for fail
                    DebugLog.log("QNAP---====Login fail getBreakFlag(SERVER_WRONG_USERNAME_OR_PASSWORD)");
                    controller.setContinueLogin(false);
                    return session;
                }
            }
            // Every address has been skipped or failed. The empty session is returned and the
            // error code of the last attempt is kept.
            return session;
        } catch (Exception e) {
            DebugLog.logE(e.toString());
        }
        // Reached only after an exception escaped the loop, for example a non-numeric port or an
        // empty status string. Unless the caller cancelled, it is reported as error 2 and retrying
        // is stopped.
        if (controller != null) {
            if(!controller.isCancelled()) {
                controller.setErrorCode(2);
                controller.setContinueLogin(false);
            }
        }

        return session;
    }

    @Override
    public void updateQDKServerInfo(QCL_Session session)
    {

    }
    /**
     * Logs in at system level at the controller's last connection address and port, optionally
     * with a two-step answer or code. It checks firmware, MAC0 and admin rights and returns a
     * session on success. It stores the opened system object and emergency counters on the
     * controller, and the install and enable methods depend on that system object.
     */
    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int loginType) {

        QCL_Session session = new QCL_Session();
        QtsHttpServer qdkServer = null;

        QCL_Server server = authInfo.getServer();
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        String IP = controller.getLastConnectionIP();
        String Port = controller.getLastConnectionPort();
        boolean bNoFWVersion = false;

        try {
            // The cloud-link placeholders map to the loopback address as in `login`. An empty
            // address means no earlier call stored one, and the empty session is returned without
            // contacting anything.
            if (IP.equalsIgnoreCase("my_qnap_cloud_link")
                    || IP.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
                IP = "127.0.0.1";
            }

            bNoFWVersion = server.getFWversion().equals("");

            if (IP.equals("")) {
                return session;
            }

            QtsHttpServerInfo serverinfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(IP)
                    , server.getUsername(), server.getPassword()
                    , server.isSSL(), ""
                    , server.getUniqueID(), server.isSslCertificatePass());
            // Remember is always requested so the SDK can return a qtoken, which is saved on the
            // server after a successful login.
            serverinfo.setRemember(true);
            qdkServer = new QtsHttpServer(serverinfo, mContext);
            // Only the port matching the server's SSL setting is set. A non-numeric stored port
            // throws, and the generic catch returns the empty session without setting an error
            // code.
            if (server.isSSL()) {
                qdkServer.setSystemSSLPortNum(Integer.valueOf(Port));
            } else {
                qdkServer.setSystemPortNum(Integer.valueOf(Port));
            }
            if (loginType == TWO_STEP_VERIFY_BY_ANSWER) {
                qdkServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, controller.getSecurityAnswer());

            } else if (loginType == TWO_STEP_VERIFY_BY_CODE) {
                qdkServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, controller.getSecurityCode());
            }


            if (loginType == TWO_STEP_VERIFY_BY_NORMAL) {
                qdkServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            } else {
                qdkServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            }

            // The emergency try count and limit are copied to the controller after every
            // successful system login. The system object is saved with setQdkSystem so
            // `installStation` and `enableStation` can use it later.
            QtsHttpSystem system = (QtsHttpSystem) qdkServer.openSystem();
            String qToken = system.getQtoken();
            controller.setEmergencyTryCount(system.getEmergencyTryCount());
            controller.setEmergencyTryLimit(system.getEmergencyTryLimit());
            controller.setQdkSystem(system);

            String ipAddress;
            String connectAddr = IP;
            // Firmware must pass validNASFWversion against 4.0.0. Otherwise error 11 is set and
            // the empty session is returned before any server fields change.
            if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", system.getSystemInfo().getFirmwareVersion())) {
                ipAddress = QCL_NetworkCheck.getIPAddress(true);
            } else {
                //=================================
                // firmware too old: logout and report the limit
                //=================================
                logout(session, controller);
                if(controller != null)
                {
                    controller.setErrorCode(11);
                }
                DebugLog.log("====Login fail LOGIN_QMUSIC_FW_LIMIT===");

                return session;
            }

            if (ipAddress.equals("")) {
                ipAddress = QCL_NetworkCheck.getIPAddress(false);
            }
            session = new QCL_Session(server.getName()
                    , connectAddr
                    , server.getUsername()
                    , server.getPassword()
                    , system.getIsAdmin().equals("1")
                    , system.getSid()
                    , Port
                    , server.getSSL()
                    , system.getSystemInfo().getFirmwareVersion()
                    , ipAddress);
            session.setConnectiveType(QCL_NetworkCheck.getConnectiveType());
            // A device model name starting with "tgb" in any letter case sets both the session's
            // ToGoBox flag and the server's QGenie flag. Every other model clears both, so a
            // reused server does not keep an old value.
            if (system.getSystemInfo().getDeviceModelName() != null && system.getSystemInfo().getDeviceModelName().toLowerCase().startsWith("tgb")) {
                session.setIsToGoBox(true);
                server.setIsQGenie(true);
            } else {
                session.setIsToGoBox(false);
                server.setIsQGenie(false);
            }
            session.setVerifiedPeriod(SystemClock.uptimeMillis());
            int loginMethod = 0;
            session.setLoginMethod(loginMethod);
            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
            } else {
                session.setVlinkId(server.getVlinkId());
            }

            boolean bCheckMAC0Success = true;
            boolean bSameNas = false;
            // The MAC0 check uses loginMethod 0 here. An empty result skips the check, and a
            // server without a stored MAC0 adopts the one returned.
            String macBefore = ListController.getMAC0BeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(IP), loginMethod, Port, controller);
            if (!macBefore.equals("")) {
                String targetMAC0 = server.getMAC0();
                if (server.getMAC0().equals("")) {
                    server.setMAC0(macBefore);
                } else {
                    if (!macBefore.equalsIgnoreCase(targetMAC0)) {
                        bCheckMAC0Success = false;
                    } else {
                        bSameNas = true;
                    }
                }
            }
            // On a mismatch error 12 is set. continueLogin is raised only when the break flag is
            // off and no new IP is pending, so the caller knows whether another address may be
            // tried.
            if (!bCheckMAC0Success) {
                logout(session, controller);
                controller.setErrorCode(12);
                DebugLog.log("====Login fail:MAC0 error===");

                if (!controller.getBreakFlag() && controller.getNewIP().equals("")) {
                    controller.setContinueLogin(true);
                }
                return session;
            }

            DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
            server.setLastConnectAddr(IP);
            server.setLastConnectType(controller.getLastConnectIPType());
            server.setLastConnectPort(Port);
            server.cleanLoginRelatedList();
            server.setFWversoin(system.getSystemInfo().getFirmwareVersion());
            server.setModelName(system.getSystemInfo().getModelName());
            server.setInternalModelName(system.getSystemInfo().getInternalModelName());
            server.setDisplayModelName(system.getSystemInfo().getDisplayModelName());
            DebugLog.log("qtoken received: " + (qToken != null && !qToken.isEmpty()));
            if (qToken != null && qToken.isEmpty() == false) {
                server.setQtoken(qToken);
            }
            if (session.getSSL().equals("https://")) {
                server.setHasSSLLoginPass(true);
            }
            if (IP.equalsIgnoreCase("127.0.0.1")) {
                bSameNas = true;
            }
            server.setSameNasConfirmSuccess(bSameNas);
            // Unlike `login`, cloud ports are copied only when positive, so a zero from the cloud
            // info never overwrites a port already stored.
            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                if (vlinkController.getCloudDeviceConnectionInfo().getInternalPort() > 0) {
                    server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                }
                if (vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort() > 0) {
                    server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                }
            }

            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                if (vlinkController.getCloudDeviceConnectionInfo().getExternalPort() > 0) {
                    server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                }
                if (vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort() > 0) {
                    server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                }
            }

            // The system port prefers the internal port. Failing that, a loopback connection uses
            // the SYSTEM_PORT constants and any other connection uses the verified port.
            if (server.getInternalHttpPort() > 0) {
                server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
            } else if (server.getSSL().equals("0")) {
                if (IP.equals("127.0.0.1")) {
                    server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                } else {
                    server.setSystemPort(Port);
                }
            }

            if (server.getInternalHttpsPort() > 0) {
                server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
            } else if (server.getSSL().equals("1")) {
                if (IP.equals("127.0.0.1")) {
                    server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                } else {
                    server.setSystemSSLPort(Port);
                }
            }

            //add the server to the certificate whitelist
            if (server.getSSL().equals("1")) {
                CertificateHelper.addWhiteList(server.getUniqueID());
            }

            session.setServer(server);
            if (controller != null) {
                if (controller.isCancelled()) {
                    return session;
                }
                // Non-administrators still get the filled session and all server updates, but
                // error 113 is set. Only administrators have their controller attached to the
                // shared cancel controller.
                if (system != null) {
                    String isAdmin = system.getIsAdmin();
                    DebugLog.log("====Login Failed isAdmin:" + isAdmin);
                    if (isAdmin.equals("1")) {
                        mControl.setObject(controller);
                    } else {
                        // not an administrator: report a permission error
                        controller.setErrorCode(113);
                    }
                }
            }
            DebugLog.log("====Login SUCCESS===");
            return session;

        } catch (QtsHttpAuthorizationFailedException e) {
            // Authorization failures during two-step login set error 49 and pass the lost-phone
            // data and emergency counters to the controller for the verification screen. Other
            // exceptions leave the error code as it was and return the empty session.
            controller.setErrorCode(49);
            controller.setLostPhone(e.getLostPhone());
            controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
        } catch (QtsHttpNotAuthorizedException e) {
            if (controller != null) {
                controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
                if (bNoFWVersion) {
                    controller.setErrorCode(2);
                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                } else {
                    controller.setErrorCode(2);
                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    @Override
    public boolean enableWebServer(Object stationIndex, QBW_CommandResultController controller) {
        return false;
    }

    /**
     * Checks that a session id is still accepted. For video and photo it builds an HTTP(S) request
     * from a station-specific pattern filled with host, port and sid in that order, and reads the
     * response's "status" tag. Music sessions go to the music API. Status 0 refreshes the verified
     * period and sets 0; any other status sets 3; no response or an unparsable status sets 2.
     */
    @Override
    public boolean verify(QCL_Session session, QBW_CommandResultController controller) {
        int loginStatusType = session.getServer().getStationType();
        String httpRequest = "";

        switch (loginStatusType) {
            case 3://video station
            {
                httpRequest = "://%s:%s/video/api/list.php?sid=%s&t=albums&s=name&sd=ASC";
                break;
            }
            case 2://photo station
            {
                httpRequest = "://%s:%s/photo/api/utility.php?a=lastUpdate&sid=%s";
                break;
            }
            case 4://music station
                if (mMS_API != null) {
                    return mMS_API.verify(session, controller);
                }
                return false;
            default:
                break;
        }


        String sslStatus = "http";
        if (session.getSSL().equals("https://")) {
            sslStatus = "https";
        }
        String status = null;
        String stationLoginInformation = "";
        try {
            String requestUrl = sslStatus + String.format(httpRequest, session.getServerHost(), session.getPortInt(), session.getSid());
            stationLoginInformation = QmediaConnectionHelper.getRequest(mContext, requestUrl, session, controller);
            // A null or empty response falls through to error 2. So does a missing or non-numeric
            // status tag, because Integer.parseInt throws and the catch below swallows it.
            if (stationLoginInformation != null && stationLoginInformation.length() > 0) {
                QCL_CommonFunctions queryXMLCommonFunction = new QCL_CommonFunctions(stationLoginInformation.toString());
                status = queryXMLCommonFunction.getTagValue("status");
                DebugLog.log(" Station of index " + loginStatusType + " verify status:" + status);
                if (Integer.parseInt(status) == 0) {
                    session.setVerifiedPeriod(SystemClock.uptimeMillis());
                    if (controller != null) {
                        controller.setErrorCode(0);
                    }
                    return true;
                } else {
                    if (controller != null) {
                        controller.setErrorCode(3);
                    }
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (controller != null) {
            controller.setErrorCode(2);
        }
        return false;
    }

    @Override
    public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController controller) {
        return true;
    }

    /**
     * Installs the QPKG for station index 0, 1 or 2 (same number as the QPKG type) using the
     * system object on the controller. It then polls every 3 seconds until status 5, which sets
     * 371 and returns true. Any other index, or no system object, returns false; a missing system
     * object or a failure also sets 82.
     */
    @Override
    public boolean installStation(Object stationIndex, String path, QBW_CommandResultController controller, Handler handler) {
        boolean isInstallSuccess = false;
        if (stationIndex instanceof Integer) {
            int stationIndexInt = (Integer) stationIndex;
            int station = -1;
            long startTime = System.currentTimeMillis();
            QtsHttpSystem tempSystem = (QtsHttpSystem) controller.getQdkSystem();
            if (tempSystem != null) {
                try {
                    switch (stationIndexInt) {
                        case 0: {
                            station = 0;
                            break;
                        }
                        case 1: {
                            station = 1;
                            break;
                        }
                        case 2: {
                            station = 2;
                            break;
                        }
                        default:
                            break;
                    }

                    if (station != -1) {
                        // Install status 1 is reported before the first status query so any UI can
                        // show progress from the start. `checkStationInstallStatus` replaces it on
                        // each poll.
                        controller.setStationInstallStatus(1);
                        DebugLog.log("installStation: preparing");
                        SYSAppCenterQPKGEntry targetQpkg = new SYSAppCenterQPKGEntry();
                        targetQpkg.setQpkgType(station);
                        targetQpkg = tempSystem.getQPKGStatus(targetQpkg, mControl);
                        if (tempSystem.installQPKG(targetQpkg, path, mControl)) {
                            SYSAppCenterQPKGEntry targetQpkg2 = null;
                            // Each round first checks the network (setting 104 and stopping if it
                            // is down), then queries status. It reports progress through
                            // `checkStationInstallStatus` and posts the station index to the
                            // handler as an empty message. Polling continues only while the status
                            // is 0, 1, 2 or 3; any other value, or an exception, ends it with
                            // false.
                            while (true) {
                                try {
                                    if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                                        controller.setErrorCode(104);
                                        break;
                                    }
                                    targetQpkg2 = tempSystem.getQPKGStatus(targetQpkg, mControl);
                                    DebugLog.log("station of index " + station + " installStation() status: " + targetQpkg2.getQpkgStatus());
                                    if (targetQpkg2.getQpkgStatus() == 5) {
                                        controller.setErrorCode(371);
                                        isInstallSuccess = true;
                                        break;
                                    }
                                    checkStationInstallStatus(targetQpkg2, controller);

                                    if (handler != null) {
                                        handler.sendEmptyMessage(stationIndexInt);
                                    }

                                    Thread.sleep(3000L);
                                } catch (Exception e) {
                                    // stop polling quietly when the status can't be read
                                    break;
                                }
                                DebugLog.log("installStation qpkg status:" + targetQpkg2.getQpkgStatus());
                                if (!(targetQpkg2.getQpkgStatus() == 1 || targetQpkg2.getQpkgStatus() == 3 || targetQpkg2.getQpkgStatus() == 0 || targetQpkg2.getQpkgStatus() == 2))
                                    break;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (controller != null) {
                        controller.setErrorCode(82);
                    }
                }
            } else {
                if (controller != null) {
                    controller.setErrorCode(82);
                }
            }
            DebugLog.log("Station of index " + stationIndexInt + " Install() time: " + (System.currentTimeMillis() - startTime) + "ms ,result: " + isInstallSuccess);

        }
        return isInstallSuccess;
    }

    @Override
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller) {
        return false;
    }

    /**
     * Enables the QPKG for station index 0, 1 or 2 through the controller's system object. Success
     * sets 368 and returns true. A false result from enableQPKG returns false without changing the
     * error code. An unknown index, no system object or an exception sets 82.
     */
    @Override
    public boolean enableStation(Object stationIndex, QBW_CommandResultController controller, Handler handler) {
        boolean isEnableSuccess = false;
        if (stationIndex instanceof Integer) {
            int stationIndexInt = (Integer) stationIndex;
            DebugLog.log("Enable station of index " + stationIndexInt);
            int station = -1;
            long startTime = System.currentTimeMillis();
            QtsHttpSystem tempSystem = (QtsHttpSystem) controller.getQdkSystem();
            if (tempSystem != null) {
                switch (stationIndexInt) {
                    case 0: {
                        station = 0;
                        break;
                    }
                    case 1: {
                        station = 1;
                        break;
                    }
                    case 2: {
                        station = 2;
                        break;
                    }
                    default:
                        break;
                }

                if (station == -1) {
                    if (controller != null) {
                        controller.setErrorCode(82);
                    }
                } else {
                    SYSAppCenterQPKGEntry data = new SYSAppCenterQPKGEntry();
                    data.setQpkgType(station);
                    try {
                        isEnableSuccess = tempSystem.enableQPKG(data, mControl);
                        if (isEnableSuccess) {
                            controller.setErrorCode(368);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (controller != null) {
                            controller.setErrorCode(82);
                        }
                    }
                }

            } else {
                if (controller != null) {
                    controller.setErrorCode(82);
                }
            }
            DebugLog.log("Station of index " + stationIndexInt + " enable time: " + (System.currentTimeMillis() - startTime) + "ms ,result: " + isEnableSuccess);
        }
        return isEnableSuccess;
    }

    @Override
    public boolean logout(QCL_Session session, QBW_CommandResultController controller) {
        return false;
    }

    public boolean logout(QBW_CommandResultController controller) {
        return false;
    }

    @Override
    public boolean qsyncLogout(QCL_Session session, QBW_CommandResultController controller) {
        return false;
    }


    @Override
    public int getStationInstallStatus(QBW_CommandResultController controller) {
        return 0;

    }

    @Override
    public int getQsyncSid(QCL_Session session, QBW_CommandResultController controller) {
        return 0;
    }


    /**
     * Asks the device to mail a two-step security code to the account. It returns 1 when the
     * request is accepted, -1 when the mail service is disabled, and 0 on any other failure. The
     * emergency counters are refreshed afterwards whether or not sending worked.
     */
    @Override
    public int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController controller) {
        QtsHttpSystem sysInfo = null;
        String IP = controller.getLastConnectionIP();
        String Port = controller.getLastConnectionPort();

        QtsHttpServerInfo serverinfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(IP), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
        QtsHttpServer qdkServer = new QtsHttpServer(serverinfo, mContext);
        int result = 0;
        try {
            if (server.isSSL()) {
                qdkServer.setSystemSSLPortNum(Integer.valueOf(Port));
            } else {
                qdkServer.setSystemPortNum(Integer.valueOf(Port));
            }
            qdkServer.send2StepEmergencyMail(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            result = 1;
        } catch (QtsHttp2StepMailFailedToSendException e) {
            DebugLog.log(e);
            e.printStackTrace();
        } catch (QtsHttp2StepMailFailedServiceDisabledException e) {
            result = -1;
            DebugLog.log(e);
            e.printStackTrace();
        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }

        try {
            sysInfo = (QtsHttpSystem) qdkServer.openSystem();
            if (sysInfo != null) {
                controller.setEmergencyTryCount(sysInfo.getEmergencyTryCount());
                controller.setEmergencyTryLimit(sysInfo.getEmergencyTryLimit());
            }
        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches the two-step security question in the language chosen by
     * `securityQuestionLanguageMapping`, using the controller's last connection address. It
     * returns "" for a null server or on any failure.
     */
    @Override
    public String getSecurityQuestion(QCL_Server server, QBW_CommandResultController controller) {
        String strSecurityQuestion = "";
        if (server == null) {
            return "";
        }
        String IP = controller.getLastConnectionIP();
        String Port = controller.getLastConnectionPort();
        try {
            QtsHttpServerInfo serverinfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(IP), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
            QtsHttpServer qdkServer = new QtsHttpServer(serverinfo, mContext);
            if (server.isSSL()) {
                qdkServer.setSystemSSLPortNum(Integer.valueOf(Port));
            } else {
                qdkServer.setSystemPortNum(Integer.valueOf(Port));
            }
            strSecurityQuestion = qdkServer.get2StepSecurityQuestion(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController(), securityQuestionLanguageMapping());

        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }
        return strSecurityQuestion;
    }

    public VlinkController1_1 getVlinkController() {
        return mVlinkController;
    }

    public void resetVlinkController() {
        mVlinkController = null;
    }

    /**
     * Re-authenticates up to 12 times, 5 seconds apart (about a minute), while the error code
     * stays 91, 97 or 88. Any other code counts as the station being up and returns true. Running
     * out of tries or being interrupted sets 82 and returns false.
     */
    public boolean checkMusicStationSuccessEnabled(QCL_Server server, QBW_CommandResultController controller) {
        try {
            QBW_CommandResultController quickLoginController = new QBW_CommandResultController();
            int retryCount = 12;
            while (retryCount > 0) {
                quickLoginController.reset();
                ResultController.getInstance().Authentication(controller.getLastConnectionIP(), controller.getLastConnectionPort(), server, false, quickLoginController);
                if (quickLoginController.getErrorCode() != 91 &&
                        quickLoginController.getErrorCode() != 97 &&
                        quickLoginController.getErrorCode() != 88) {
                    DebugLog.log("Fail when enableStation() - other error code:" + quickLoginController.getErrorCode());
                    return true;
                }
                Thread.sleep(5000);
                retryCount--;
            }
        } catch (InterruptedException e) {
            DebugLog.log("Fail when enableStation() & quickLogin - " + e);
            e.printStackTrace();
        }
        controller.setErrorCode(82);
        return false;
    }

    /**
     * Translates a QPKG status into the controller's install status: 0→2, 1→3 (with download
     * percent), 2→4, 3→5 (with install percent), anything else→0. A percent of -1 is not
     * forwarded, so the last reported progress stays. The raw QPKG status is returned so callers
     * can branch on it.
     */
    private int checkStationInstallStatus(SYSAppCenterQPKGEntry entry, QBW_CommandResultController controller) {
        switch (entry.getQpkgStatus()) {
            case 0:
                DebugLog.log("getStationInstallStatus: queue");
                controller.setStationInstallStatus(2);
                break;
            case 3:
                DebugLog.log("getStationInstallStatus: install: " + entry.getQpkgInstallPercent() + "%");
                controller.setStationInstallStatus(5);
                if (entry.getQpkgInstallPercent() != -1) {
                    controller.setStationInstallingProgress(entry.getQpkgInstallPercent());
                }
                break;
            case 1:
                DebugLog.log("getStationInstallStatus: download: " + entry.getQpkgDownloadPercent() + "%");
                controller.setStationInstallStatus(3);
                if (entry.getQpkgDownloadPercent() != -1) {
                    controller.setStationDownloadingProgress(entry.getQpkgDownloadPercent());
                }
                break;
            case 2:
                DebugLog.log("getStationInstallStatus: download complete");
                controller.setStationInstallStatus(4);
                break;
            default:
                DebugLog.log("getStationInstallStatus: unknown");
                controller.setStationInstallStatus(0);
                break;
        }
        DebugLog.log("station status: " + entry.getQpkgStatus());
        return entry.getQpkgStatus();
    }

    private void createNewSessionToStation(String connectAddr, int connectPort, String sessionId, QCL_Server server, boolean isSSL, boolean rtTranscode, String memoryConstant, Object stationExtra) {
        QCL_Session session = new QCL_Session();
        session.setServerHost(connectAddr);
        session.setPortInt(connectPort);
        session.setSid(sessionId);
        session.setServer(server);
        session.setRtTranscode(rtTranscode);
        session.setSSL(isSSL);
        session.setExtraInfo(memoryConstant, stationExtra);
        QmediaShareResource.getSingletonObject().setSession(memoryConstant, session);
    }

    /**
     * Returns -2 without asking anything when no music API exists; otherwise the music API's
     * result.
     */
    public int checkMusicAppVersion(String firmwareVersion) {
        int result = -2;
        if (mMS_API != null) {
            result = mMS_API.checkMusicAppVersion(firmwareVersion);
        }
        return result;
    }


    /**
     * Dispatches by station type: 2 goes to the photo helper, 3 to the video helper, and anything
     * else yields "", which `login` cannot parse as a number.
     */
    public String doStationLogin(int loginStatusType, QtsHttpServer loginServer, String connectAddr, boolean isSSL, String connectPort, QBW_CommandResultController controller) {
        String result = "";
        switch (loginStatusType) {
            case 2://photo station
            {
                result = doPhotoStationLogin(loginStatusType, loginServer, connectAddr, isSSL, connectPort, controller);
                break;
            }
            case 3://video station
            {
                result = doVideoStationLogin(loginStatusType, loginServer, connectAddr, isSSL, connectPort, controller);
                break;
            }
            default: {
                DebugLog.log("Error - other loginStationType should not be here");
                result = "";
                break;
            }

        }

        return result;
    }

    /**
     * Result contract used by `login`: the station's status as a string after a full success; "0"
     * for station-not-enabled (91) or bad credentials (3); "95" for permission denied (34); "-1"
     * for other errors. If login succeeds but no station object comes back, "" is returned.
     */
    public String doVideoStationLogin(int loginStatusType, QtsHttpServer qdkServer, String connectAddr, boolean isSSL, String connectPort, QBW_CommandResultController controller) {
        String temp = "0";
        try {
            DebugLog.log(DEBUG_TAG + "==== Current Loging VideoStation");

            // The SSL flag picks which pair of port setters is used. Both the station and the
            // system port get the same number, so later system queries on this SDK server hit the
            // same endpoint.
            if (isSSL) {
                qdkServer.setVideoStationSSLPortNum(Integer.valueOf(connectPort));
                qdkServer.setSystemSSLPortNum(Integer.valueOf(connectPort));
            } else {
                qdkServer.setVideoStationPortNum(Integer.valueOf(connectPort));
                qdkServer.setSystemPortNum(Integer.valueOf(connectPort));
            }

            qdkServer.setTimeout(commandTimeout);
            qdkServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION, null);
            mVideoStation = (VideoStation) qdkServer.openVideoStation();

            temp = "";
        } catch (QtsHttpStationNotEnabledException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpStationNotEnabledException");
            temp = "0";
            controller.setErrorCode(91);
            e.printStackTrace();
            mVideoStation = null;
        } catch (QtsHttpSSLCertificateException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpSSLCertificateException");
            temp = "-1";
            controller.setErrorCode(41);
            e.printStackTrace();
            mVideoStation = null;
        } catch (QtsHttpForceSSLRedirectException e) {
            DebugLog.log("==== setRequest start to get QtsHttpForceSSLRedirectException");
            temp = "-1";
            controller.setErrorCode(129);
            controller.setRedirectIpAddress(e.getRedirectIPAddress());
            controller.setRedirectPort(e.getRedirectPort());
            controller.setLastConnectionIP(connectAddr);
            e.printStackTrace();
            mVideoStation = null;
        } catch (QtsHttpAuthorizationFailedException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpAuthorizationFailedException");
            temp = "0";
            controller.setErrorCode(3);
            e.printStackTrace();
            mVideoStation = null;
        } catch (QtsHttpParameterInvalidException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpParameterInvalidException");
            temp = "-1";
            controller.setErrorCode(2);
            e.printStackTrace();
            mVideoStation = null;
        } catch (QtsHttpPermissionDeniedException e) {
            DebugLog.log("==== setRequest start to get QtsHttpPermissionDeniedException");
            temp = "95";
            controller.setErrorCode(34);
            e.printStackTrace();
            mVideoStation = null;
        } catch (QtsHttpException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpException");
            temp = "-1";
            controller.setErrorCode(2);
            e.printStackTrace();
            mVideoStation = null;
        } catch (Exception e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get Exception");
            temp = "-1";
            controller.setErrorCode(2);
            e.printStackTrace();
            mVideoStation = null;
        }
        if (temp.isEmpty()) {
            if (mVideoStation != null) {
                mVS_LoginInfo = mVideoStation.getStationInformation();
                temp = String.valueOf(mVS_LoginInfo.getStatus());
                controller.setErrorCode(81);
                DebugLog.log(DEBUG_TAG + "station information received");
            }
        }
        return temp;
    }

    /**
     * Same contract as the video helper, except that permission denied returns "0" with error 19,
     * which `login` treats as a stop. Both SSL and plain ports are set regardless of the SSL flag,
     * and no timeout is applied.
     */
    public String doPhotoStationLogin(int loginStatusType, QtsHttpServer qdkServer, String connectAddr, boolean isSSL, String connectPort, QBW_CommandResultController controller) {
        String temp = "0";
        try {
            DebugLog.log(DEBUG_TAG + "==== Current Loging PhotoStation");
            qdkServer.setPhotoStationSSLPortNum(Integer.valueOf(connectPort));
            qdkServer.setSystemSSLPortNum(Integer.valueOf(connectPort));
            qdkServer.setPhotoStationPortNum(Integer.valueOf(connectPort));
            qdkServer.setSystemPortNum(Integer.valueOf(connectPort));
            qdkServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_PHOTO_STATION, null);
            mPhotoStation = (PhotoStation) qdkServer.openPhotoStation();

            temp = "";
        } catch (QtsHttpStationNotEnabledException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpStationNotEnabledException");
            temp = "0";
            controller.setErrorCode(91);
            e.printStackTrace();
            mPhotoStation = null;
        } catch (QtsHttpSSLCertificateException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpSSLCertificateException");
            temp = "-1";
            controller.setErrorCode(41);
            e.printStackTrace();
            mPhotoStation = null;
        } catch (QtsHttpForceSSLRedirectException e) {
            DebugLog.log("==== setRequest start to get QtsHttpForceSSLRedirectException");
            temp = "-1";
            controller.setErrorCode(129);
            controller.setRedirectIpAddress(e.getRedirectIPAddress());
            controller.setRedirectPort(e.getRedirectPort());
            controller.setLastConnectionIP(connectAddr);
            e.printStackTrace();
            mPhotoStation = null;
        } catch (QtsHttpAuthorizationFailedException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpAuthorizationFailedException");
            temp = "0";
            controller.setErrorCode(3);
            e.printStackTrace();
            mPhotoStation = null;
        } catch (QtsHttpParameterInvalidException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpParameterInvalidException");
            temp = "-1";
            controller.setErrorCode(2);
            e.printStackTrace();
            mPhotoStation = null;
        } catch (QtsHttpPermissionDeniedException e) {
            temp = "0";
            controller.setErrorCode(19);
            e.printStackTrace();
            mPhotoStation = null;
        } catch (QtsHttpException e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get QtsHttpException");
            temp = "-1";
            controller.setErrorCode(2);
            e.printStackTrace();
            mPhotoStation = null;
        } catch (Exception e) {
            DebugLog.log(DEBUG_TAG + "==== setRequest start to get Exception");
            temp = "-1";
            controller.setErrorCode(2);
            e.printStackTrace();
            mPhotoStation = null;
        }
        if (temp.isEmpty()) {
            if (mPhotoStation != null) {
                mPS_LoginInfo = mPhotoStation.getPhotoStaionLoginInfo();
                temp = String.valueOf(mPS_LoginInfo.getStatus());
                controller.setErrorCode(81);
                DebugLog.log(DEBUG_TAG + "station login info received");
            }
        }

        return temp;
    }

    /**
     * Queries install status for QPKG types 0, 1 and 2 in one call and returns them keyed by type.
     * Entries of other types are dropped. A null list from the SDK yields an empty map, and any
     * exception yields null.
     */
    public Map<Integer, SYSAppCenterQPKGEntry> getQpkgStatusList(QtsHttpSystem sysInfo, QtsHttpCancelController control) {
        DebugLog.log("QmediaStationApiWrapper getQpkgStatus()");
        List<SYSAppCenterQPKGEntry> targetQpkgList = new ArrayList<>();
        try {
            SYSAppCenterQPKGEntry videoEntry, phtoEntry, musicEntry;

            videoEntry = new SYSAppCenterQPKGEntry();
            videoEntry.setQpkgType(0);
            targetQpkgList.add(videoEntry);

            phtoEntry = new SYSAppCenterQPKGEntry();
            phtoEntry.setQpkgType(1);
            targetQpkgList.add(phtoEntry);

            musicEntry = new SYSAppCenterQPKGEntry();
            musicEntry.setQpkgType(2);
            targetQpkgList.add(musicEntry);


            List<SYSAppCenterQPKGEntry> qpkgList = sysInfo.getQPKGStatus(targetQpkgList, control);

            Map<Integer, SYSAppCenterQPKGEntry> qpkgMap = new HashMap<>();
            if(qpkgList != null) {
                for (SYSAppCenterQPKGEntry entry : qpkgList) {
                    switch (entry.getQpkgType()) {
                        case 0:
                            qpkgMap.put(0, entry);
                            break;
                        case 1:
                            qpkgMap.put(1, entry);
                            break;
                        case 2:
                            qpkgMap.put(2, entry);
                            break;
                        default:
                            break;
                    }
                }
            }


            return qpkgMap;
        } catch (Exception e) {
            DebugLog.logE(e.toString());
            return null;
        }
    }


    /**
     * Fetches system information without logging in. Any exception becomes null, so callers must
     * treat null as "not available".
     */
    private QtsHttpSystem initSystemLoginWithoutSid(QtsHttpServer server, QtsHttpCancelController control) {
        DebugLog.log("VideoStationAPI initSystemLoginWithoutSid()");
        QtsHttpSystem sysInfo = null;

        try {
            sysInfo = server.getSystemInformation(control);
            return sysInfo;
        } catch (Exception e) {
            DebugLog.log("Exception e:" + e);
            return null;
        }
    }

    /**
     * Logs in at system level and opens the system object. Authorization failure sets 49 with
     * lost-phone and emergency data, not-authorized sets 2, and other errors set nothing. The
     * result, possibly null, is always stored on the controller.
     */
    private QtsHttpSystem initSystemLogin(QtsHttpServer server, QBW_CommandResultController controller, QtsHttpCancelController control) {
        DebugLog.log("VideoStationAPI initSystemLogin()");
        QtsHttpSystem sysInfo = null;

        try {
            server.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, control);
            sysInfo = (QtsHttpSystem) server.openSystem();
        } catch (QtsHttpAuthorizationFailedException e) {
            controller.setErrorCode(49);
            controller.setLostPhone(e.getLostPhone());
            controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            DebugLog.log("initSystemLogin() QtsHttpAuthorizationFailedException e:" + e);
        } catch (QtsHttpNotAuthorizedException e) {
            controller.setErrorCode(2);
            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
            DebugLog.log("initSystemLogin() QtsHttpNotAuthorizedException e:" + e);
        } catch (Exception e) {
            DebugLog.log("initSystemLogin() Exception e:" + e);
        }

        controller.setQdkSystem(sysInfo);
        return sysInfo;
    }

    /**
     * Uses the first in-memory session that has a sid. A video session returns the video API's
     * list directly. Otherwise a photo session fills the list through the static photo helper, and
     * failing that a music session fills it. With no usable session an empty list is returned.
     */
    public QCL_DomainIPList getDomainList(Context context, QBW_CommandResultController controller) {
        QCL_DomainIPList domainIPList = new QCL_DomainIPList();

        QmediaConnectionHelper connection = QmediaConnectionHelper.getSingletonObject();
        QCL_Session videoSession = connection.getVideoSessionInMemory();
        QCL_Session photoSession = connection.getPhotoSessionInMemory();
        QCL_Session musicSession = connection.getMusicSessionInMemory();

        if (videoSession != null && videoSession.getSid() != null && !videoSession.getSid().isEmpty()) {
            if (mVS_API != null) {
                return mVS_API.getDomainList(videoSession, controller);
            }
        }
        if (photoSession != null && photoSession.getSid() != null && !photoSession.getSid().isEmpty() && mPS_API != null) {
            domainIPList = PhotoStationAPI.getDomainListEX(photoSession, controller);
        } else if (musicSession != null && musicSession.getSid() != null && !musicSession.getSid().isEmpty()) {
            if (mMS_API != null) {
                mMS_API.getDomainIPList(musicSession, domainIPList, controller);
            }
        }
        return domainIPList;
    }

    /**
     * Uses the first station controller that carries both a last address and port; with none, it
     * sets 72 and returns. It refreshes model and firmware from a session-less query, then logs in
     * at system level. An administrator on firmware passing the 4.4.1 check gets 72 when the
     * console's hf_enable value is not 1.
     */
    public QBW_CommandResultController checkMMCStatus(QCL_Server server, Map<Integer, QBW_CommandResultController> controllerMap) {
        QBW_CommandResultController controller = new QBW_CommandResultController();
        String connectAddr = "";
        String connectPort = "";
        for(Map.Entry<Integer, QBW_CommandResultController> data : controllerMap.entrySet())
        {
            connectAddr = data.getValue().getLastConnectionIP();
            connectPort = data.getValue().getLastConnectionPort();

            if(connectAddr != null && !connectAddr.isEmpty() && connectPort != null && !connectPort.isEmpty())
            {
                break;
            }

        }
        if(connectAddr == null || connectAddr.isEmpty() || connectPort == null || connectPort.isEmpty())
        {
            controller.setErrorCode(72);
            return controller;
        }

        QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
        if (server.getDoRememberPassword().equals("1") && server.getQtoken().length() > 0) {
            serverInfo.setRemember(true);
            serverInfo.setQtoken(server.getQtoken());
        }
        QtsHttpServer qdkServer = new QtsHttpServer(serverInfo, mContext);
        try {
                // A non-numeric port only logs a stack trace; the queries below then run with
                // whatever ports the SDK server had.
                qdkServer.setSystemPortNum(Integer.valueOf(connectPort));
                qdkServer.setSystemSSLPortNum(Integer.valueOf(connectPort));

        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.log("Before call initSystemLogin() serverInfo hostName: " + serverInfo.getHostName());
        //query system information without a session id
        QtsHttpSystem systemNoSID = initSystemLoginWithoutSid(qdkServer, mControl);
        if (systemNoSID != null) {
            server.setModelName(systemNoSID.getModelName());
            server.setDisplayModelName(systemNoSID.getDisPlayModelName());
            server.setFWversoin(systemNoSID.getFWversion());
        }

        QtsHttpSystem sysInfo = initSystemLogin(qdkServer, controller, mControl);
        boolean isHFEnable = false;

        // If system login failed, the address and port are stored on the new controller first,
        // because `loginTwoStepVerification` reads them from it. A 49 becomes 86. A 2 clears the
        // stored qtoken and retries a plain system login with password only.
        if(sysInfo == null)
        {
            controller.setLastConnectionIP(connectAddr);
            controller.setLastConnectionPort(connectPort);
            if (controller.getErrorCode() == 49) {
                controller.setErrorCode(86);
            } else if (controller.getErrorCode() == 2) {
                server.setQtoken("");
                QBW_AuthInfo.Builder authInfoBuilder = new QBW_AuthInfo.Builder(mContext);
                authInfoBuilder.setServer(server);
                authInfoBuilder.setIPInfoList(null);
                authInfoBuilder.setCheckUrl(false);
                QBW_AuthInfo authInfo = authInfoBuilder.build();
                loginTwoStepVerification(authInfo, controller, QmediaStationApiWrapper.TWO_STEP_VERIFY_BY_NORMAL);
            }
            return controller;
        }

        if (sysInfo != null) {
            String isAdmin = sysInfo.getIsAdmin();
            DebugLog.log("====Login Failed isAdmin:" + isAdmin);
            if (isAdmin.equals("1")) {
                if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", sysInfo.getFWversion())) {
                    try {
                        isHFEnable = (sysInfo.getMultimediaConsoleStatus(mControl).getGlobalInfo().getHf_enable() == 1);
                    } catch (Exception error) {
                        DebugLog.log(error);
                    }

                    if (!isHFEnable) {
                        controller.setErrorCode(72);
                        controller.setLastConnectionIP(connectAddr);
                        controller.setLastConnectionPort(connectPort);
                    }
                }

            }
        }

        return controller;
    }

    /**
     * Determines each station's install and enable state on the first controller map entry that
     * has an address and port (113 when none has). It writes per-station codes into the matching
     * map controllers and returns a summary controller: 113 if any station reports 113, else 117
     * if any reports 117, else 116. Failed system login is handled as in `checkMMCStatus`.
     */
    public QBW_CommandResultController checkEnableInstallStatus(QCL_Server server, Map<Integer, QBW_CommandResultController> controllerMap) {
        QBW_CommandResultController controller = new QBW_CommandResultController();
        String connectAddr = "";
        String connectPort = "";
        for(Map.Entry<Integer, QBW_CommandResultController> data : controllerMap.entrySet())
        {
            connectAddr = data.getValue().getLastConnectionIP();
            connectPort = data.getValue().getLastConnectionPort();

            if(connectAddr != null && !connectAddr.isEmpty() && connectPort != null && !connectPort.isEmpty())
            {
                break;
            }

        }
        if(connectAddr == null || connectAddr.isEmpty() || connectPort == null || connectPort.isEmpty())
        {
            controller.setErrorCode(113);
            return controller;
        }

        QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
        if (server.getDoRememberPassword().equals("1") && server.getQtoken().length() > 0) {
            serverInfo.setRemember(true);
            serverInfo.setQtoken(server.getQtoken());
        }
        QtsHttpServer qdkServer = new QtsHttpServer(serverInfo, mContext);
        try {
            qdkServer.setSystemPortNum(Integer.valueOf(connectPort));
            qdkServer.setSystemSSLPortNum(Integer.valueOf(connectPort));

        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.log("Before call initSystemLogin() serverInfo hostName: " + serverInfo.getHostName());
        //query system information without a session id
        QtsHttpSystem systemNoSID = initSystemLoginWithoutSid(qdkServer, mControl);
        if (systemNoSID != null) {
            server.setModelName(systemNoSID.getModelName());
            server.setDisplayModelName(systemNoSID.getDisPlayModelName());
            server.setFWversoin(systemNoSID.getFWversion());
        }

        QtsHttpSystem sysInfo = initSystemLogin(qdkServer, controller, mControl);

        if(sysInfo == null)
        {
            controller.setLastConnectionIP(connectAddr);
            controller.setLastConnectionPort(connectPort);
            if (controller.getErrorCode() == 49) {
                controller.setErrorCode(86);
            } else if (controller.getErrorCode() == 2) {
                server.setQtoken("");
                QBW_AuthInfo.Builder authInfoBuilder = new QBW_AuthInfo.Builder(mContext);
                authInfoBuilder.setServer(server);
                authInfoBuilder.setIPInfoList(null);
                authInfoBuilder.setCheckUrl(false);
                QBW_AuthInfo authInfo = authInfoBuilder.build();
                loginTwoStepVerification(authInfo, controller, QmediaStationApiWrapper.TWO_STEP_VERIFY_BY_NORMAL);
            }
            return controller;
        }
        List<Integer> errorCodeList = new ArrayList<>();

        if (sysInfo != null) {
            String isAdmin = sysInfo.getIsAdmin();
            DebugLog.log("====Login Failed isAdmin:" + isAdmin);
            if (isAdmin.equals("1")) {
                Map<Integer, SYSAppCenterQPKGEntry> tempList = getQpkgStatusList(sysInfo, mControl);
                if (tempList == null) {
                    tempList = new HashMap<>();
                }
                for(Map.Entry<Integer, SYSAppCenterQPKGEntry> data :tempList.entrySet())
                {
                    SYSAppCenterQPKGEntry entry = data.getValue();
                    QBW_CommandResultController stationController = controllerMap.get(data.getKey());
                    if (entry != null)
                    {
                        // Station status 2 means neither enabled nor installed, 1 means installed
                        // but disabled, and 0 means both, which also sets 372.
                        if (!entry.isEnabled() && !entry.isInstalled()) {
                            stationController.setStationStatus(2);
                        } else if (!entry.isEnabled()) {
                            stationController.setStationStatus(1);
                        } else if (entry.isInstalled() && entry.isEnabled()) {
                            stationController.setErrorCode(372);
                            stationController.setStationStatus(0);
                        }

                    }
                    // QPKG statuses 1, 2 and 3 (download, download complete, install) set 117.
                    // Unless downloading or installing, a disabled station gets 112 and a missing
                    // one 115, along with the system object that `enableStation` or
                    // `installStation` will need. For example, status 2 on a disabled station sets
                    // 117, then 112 replaces it.
                    int installStatus = checkStationInstallStatus(entry, stationController);
                    DebugLog.log("====Login installStatus: " + installStatus);
                    if (installStatus == 1 || installStatus == 3 || installStatus == 2) {
                        stationController.setErrorCode(117);
                    }

                    if (installStatus != 1 && installStatus != 3) {
                        if (stationController.getStationStatus() == 1) {
                            stationController.setErrorCode(112);
                            stationController.setQdkSystem(sysInfo);
                        } else if (stationController.getStationStatus() == 2) {
                            stationController.setErrorCode(115);
                            stationController.setQdkSystem(sysInfo);
                        }
                    }
                    errorCodeList.add(stationController.getErrorCode());
                }



            } else {
                // A non-administrator cannot install or enable, so stations that reported 116
                // after login are marked 113 instead.
                for(Map.Entry<Integer, QBW_CommandResultController> data : controllerMap.entrySet())
                {
                    QBW_CommandResultController value = data.getValue();
                    if(value.getErrorCode() == 116)
                    {
                        value.setErrorCode(113);
                    }
                    errorCodeList.add(value.getErrorCode());
                }

            }
        }

        // Priority of the summary code: 113 beats 117, which beats 116. For example, station codes
        // [372, 117, 112] give 117.
        if(errorCodeList.contains(113))
        {
            controller.setErrorCode(113);
        }
        else if(errorCodeList.contains(117))
        {
            controller.setErrorCode(117);
        }
        else
        {
            controller.setErrorCode(116);
        }

        return controller;
    }
    /**
     * Maps the default locale's language to the code expected by the security-question request.
     * Chinese uses "TCH" for country TW and "SCH" otherwise. Unlisted languages, and any failure
     * reading the locale, give "ENG".
     */
    private String securityQuestionLanguageMapping() {
        String securityQuestion = "ENG";
        String lang = "";
        String country = "";
        try {
            lang = Locale.getDefault().getLanguage();
            DebugLog.log("language = " + lang);
            country = Locale.getDefault().getCountry();
            DebugLog.log("country is " + country);
        } catch (Exception e) {
            DebugLog.log("e = " + e);
            lang = "ENG";
            return lang;
        }
        if (lang.equals("zh")) {
            if(country.equalsIgnoreCase("TW")) {
                securityQuestion = "TCH";
            }else
                securityQuestion = "SCH";
        } else if (lang.equalsIgnoreCase("ja")) {
            securityQuestion = "JPN";
        } else if (lang.equalsIgnoreCase("ro")) {
            securityQuestion = "ROM";
        } else if (lang.equalsIgnoreCase("el")) {
            securityQuestion = "GRK";
        } else if (lang.equalsIgnoreCase("de")) {
            securityQuestion = "GER";
        } else if (lang.equalsIgnoreCase("es")) {
            securityQuestion = "SPA";
        } else if (lang.equalsIgnoreCase("pl")) {
            securityQuestion = "POL";
        } else if (lang.equalsIgnoreCase("nl")) {
            securityQuestion = "DUT";
        } else if (lang.equalsIgnoreCase("cs")) {
            securityQuestion = "CZE";
        } else if (lang.equalsIgnoreCase("it")) {
            securityQuestion = "ITA";
        } else if (lang.equalsIgnoreCase("pt")) {
            securityQuestion = "POR";
        } else if (lang.equalsIgnoreCase("hu")) {
            securityQuestion = "HUN";
        } else if (lang.equalsIgnoreCase("fi")) {
            securityQuestion = "FIN";
        } else if (lang.equalsIgnoreCase("fr")) {
            securityQuestion = "FRE";
        } else if (lang.equalsIgnoreCase("ko")) {
            securityQuestion = "KOR";
        } else if (lang.equalsIgnoreCase("th")) {
            securityQuestion = "THA";
        } else if (lang.equalsIgnoreCase("ru")) {
            securityQuestion = "RUS";
        } else if (lang.equalsIgnoreCase("da")) {
            securityQuestion = "DAN";
        } else if (lang.equalsIgnoreCase("nb")) {
            securityQuestion = "NOR";
        } else if (lang.equalsIgnoreCase("tr")) {
            securityQuestion = "TUR";
        } else if (lang.equalsIgnoreCase("sv")) {
            securityQuestion = "SWE";
        } else if (lang.equalsIgnoreCase("es")) {
            securityQuestion = "ESM";
        } else if (lang.equalsIgnoreCase("en")) {
            securityQuestion = "ENG";
        }
        return securityQuestion;
    }

}

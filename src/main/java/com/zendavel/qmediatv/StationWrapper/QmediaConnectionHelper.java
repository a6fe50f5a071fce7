/*
 * Keeps one process-wide login state for a server's video, photo and music stations and hands out
 * a session per station, acquiring a fresh one once the stored one is thirty minutes old. A login
 * runs on a background thread that acquires the three sessions in turn, boils the three
 * per-station result controllers down to one code, and posts it with a Bundle to a Handler.
 * LoginErrorHanlder turns that code into navigation, dialogs or a toast on its own thread. The
 * two-step verification dialogs send a security code or answer, then start the normal login thread
 * again. The session table, the login flags and the current server are static, so every instance
 * and every caller shares them.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qdk.qtshttp.photostation.PhotoStation;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qdk.qtshttpapi.musicstation.ResultController;
import com.zendavel.qmediatv.AppShareData.DefineValue;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.LoginTv.EditNasActivity;
import com.zendavel.qmediatv.LoginTv.InstallEnable.InstallEnableActivity;
import com.zendavel.qmediatv.LoginTv.MmcErrorHandle.MmcErrorHandleActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.channel.TvUtil;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

public class QmediaConnectionHelper {
    /**
     * Message code that showForceSSLRedirectDlg sends to the handler after switching the server to
     * SSL and before restarting the login; LoginErrorHanlder has no case for it, so it reaches the
     * default branch.
     */
    public static final int LOGIN_SSL_REDIRECT_UI = 4225;
    public static final boolean DEFAULT_LOGIN_USE_SSL = false;
    public static final boolean DEFAULT_LOGIN_REMEMBER_PASSWORD = true;

    /**
     * Bundle and Intent keys shared by the login thread's messages, LoginErrorHanlder and the
     * activities it starts; KEY_SERVER always carries the QCL_Server as a Parcelable.
     */
    public static final String KEY_SERVER = "server";
    public static final String KEY_SERVER_LIST = "server_list";
    public static final String KEY_NO_PERMISSION_STATION_ARRAY = "no_permission_station_array";
    public static final String KEY_REDIRECT_IP = "redirectIp";
    public static final String KEY_REDIRECT_PORT = "redirectPort";
    public static final String KEY_SYSTEM_RESULT_CONTROLLER = "system_result_controller";
    /**
     * Holds the whole HashMap of per-station result controllers, which the install/enable screen
     * needs in the 116 case.
     */
    public static final String KEY_RESULT_CONTROLLER_MAP = "special_error_map";
    public static final String KEY_IS_FIRST_ADD = "isFirstAdd";
    /**
     * Marks a message built by sendProgressDialogMessage; LoginErrorHanlder then forwards its what
     * to the loading dialog instead of treating it as a login result.
     */
    public static final String KEY_IS_PROGRESS_DIALOG = "is_progress_dialog";
    public static final String KEY_CUSTOM_ERROR_MSG = "custom_error_msg";
    /**
     * Per-station error codes (station index to code) that the success message passes on to the
     * main page.
     */
    public static final String KEY_ERROR_CODE_MAP = "error_code_map";

    private static QmediaConnectionHelper mInstance = null;
    /**
     * Static session table keyed "VideoStation", "PhotoStation" and "MusicStation". Hashtable
     * throws on a null value, which is why every put is guarded by a non-null session check.
     */
    private static Hashtable<String, QCL_Session> mSessionList = new Hashtable<String, QCL_Session>();

    // Check whether QmediaConnectionHelper has been initialized.
    private static boolean mIsInit = false;
    // Check whether QmediaConnectionHelper has logged in a server.
    private static boolean mIsLogin = false;

    /**
     * 1000 * 60 * 30 = 1,800,000 ms; a stored session younger than this is returned without
     * contacting the server.
     */
    private final int ACQUIRE_SESSION_PERIOD = 1000 * 60 * 30; // 30 min
    private Thread mProcessThread = null;
    /**
     * The running login or two-step thread. It is interrupted by the back key, by a new login and
     * when a verification dialog opens, and the thread clears it itself when it finishes.
     */
    private Thread mLoginThread = null;

    /**
     * Epoch milliseconds of the last acquisition per station. doLogin sets them to 0 and then to
     * its start time, and any value 30 minutes old or more makes the getters acquire again.
     */
    private long mLastTimeAcquireMusicSession = 0;
    private long mLastTimeAcquirePhotoSession = 0;
    private long mLastTimeAcquireVideoSession = 0;

    /**
     * Server of the current login, written by doLogin and by the getters' first-login branch;
     * isLoginHasError reads its certificate flag.
     */
    private static QCL_Server mServer = null;
    private String mSelectVolumeNo = "";

    private static volatile Object mLoginLock = new Object();
    /**
     * Controller map from the last login thread that finished; doLoginWithTwoStepVerification
     * reads it to decide on install/enable handling. It is null until such a thread has finished.
     */
    private HashMap<Integer, QBW_CommandResultController> mControllerMap = null;

    /**
     * Filled by the getSecurityQuestion thread and read by show2StepVerificationQuestionDlg, so
     * the question dialog must open after that fetch.
     */
    private String mSecurityQuestion = "";

    public QmediaConnectionHelper()
    {

    }

    /**
     * Synchronized on the class so two threads cannot each create an instance. After doLogout
     * drops the reference, the next call builds a new instance with fresh instance fields, while
     * the static sessions, flags and server carry over.
     */
    public static synchronized QmediaConnectionHelper getSingletonObject()
    {
        if( mInstance == null)
            mInstance = new QmediaConnectionHelper();
        return  mInstance;
    }

    /**
     * Sets mIsInit first, then configures the shared session manager with the app's authentication
     * API and redirect support. The login thread calls it on every attempt, so it is always set
     * before doLogin.
     */
    public synchronized void initSessionManager(Context context)
    {
        mIsInit = true;

        QBW_SessionManagerConfiguration cfg = new QBW_SessionManagerConfiguration.Builder(context)
                .setAuthenticationAPI(QmediaShareResource.getSingletonObject().getQMediaAPI(context))
                .setSupportRedirect(true)
                .build();
        QBW_SessionManager.getSingletonObject().init(cfg);
    }

    /**
     * May go to the network through getPhotoSession, then reads the PhotoStation object stored as
     * an extra on the session; a failed cast gives null instead of an exception.
     */
    public synchronized PhotoStation getPhotoStation(QBW_CommandResultController errorResponse)
    {
        QCL_Session session = getPhotoSession(errorResponse);

        if( session != null)
        {
            try
            {
                PhotoStation ps = (PhotoStation)session.getExtraInfo("PhotoStation");
                return ps;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        return null;
    }

    /**
     * Works against the server of the current login.
     */
    public synchronized QCL_Session getPhotoSession(QBW_CommandResultController errorResponse) {
        return getPhotoSession(mServer, errorResponse);
    }

    /**
     * When logged in, returns the stored session while it is younger than the period and otherwise
     * acquires again. When not logged in but given a server, a successful acquisition makes this
     * the login and adopts the server. In any other case, and on any exception, including from
     * acquisition, it returns null.
     */
    public synchronized QCL_Session getPhotoSession(QCL_Server server, QBW_CommandResultController errorResponse)
    {
        try {
            if (mIsInit && mIsLogin) {
                // Example: a session acquired at 10:00 is reused on a call at 10:29; a call at
                // 10:31 acquires again and refreshes the timestamp.
                if ((new Date().getTime()) - mLastTimeAcquirePhotoSession < ACQUIRE_SESSION_PERIOD
                        && mSessionList.containsKey("PhotoStation") && (mSessionList.get("PhotoStation") != null)) {
                    return mSessionList.get("PhotoStation");
                }
                QCL_Session session = acquirePhotoSession(server, errorResponse);
                // isLoginHasError may rewrite the controller's code (11 for firmware, 2 for an
                // accepted certificate), and callers then see the rewritten code.
                if (isLoginHasError(errorResponse, session.getFirmwareVersion()))
                    return null;
                return session;
            } else if (!mIsLogin && server != null) {
                QCL_Session session = acquirePhotoSession(server, errorResponse);
                if (isLoginHasError(errorResponse, session.getFirmwareVersion()))
                    return null;
                // The only places outside doLogin that set mIsLogin are these first-login
                // branches, after a session passes isLoginHasError.
                mIsLogin = true;
                mServer = server;
                return session;
            } else {
                DebugLog.log("mIsInit && mIsLogin >>> false");
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Makes no network call, applies no age check and takes no lock, so the session returned may
     * be past the refresh period.
     */
    public QCL_Session getPhotoSessionInMemory()
    {
        if (mSessionList.containsKey("PhotoStation") && (mSessionList.get("PhotoStation") != null))
            return mSessionList.get("PhotoStation");
        else
            return null;
    }

    /**
     * Resets the caller's controller, sets station type 2 on the passed server object itself, and
     * asks the session manager. Only a session with a non-empty sid is stored. The timestamp is
     * refreshed either way, so an earlier session still stored under the key is served from cache
     * for the next period.
     */
    public synchronized QCL_Session acquirePhotoSession(QCL_Server server,  QBW_CommandResultController errorResponse)
    {
        errorResponse.reset();
        errorResponse.setReturnNow(false);
        server.setStationType(2);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, errorResponse);
        if(session!=null && session.getSid()!=null && !session.getSid().isEmpty())
            mSessionList.put("PhotoStation", session);
        mLastTimeAcquirePhotoSession = new Date().getTime();
        return session;
    }

    /**
     * Same pattern as getPhotoStation, reading the VideoStation extra from the video session.
     */
    public synchronized VideoStation getVideoStation(QBW_CommandResultController errorResponse)
    {
        QCL_Session session = getVideoSession(errorResponse);

        if(session != null)
        {
            try
            {
                VideoStation vs = (VideoStation)session.getExtraInfo("VideoStation");
                return vs;
            }catch (Exception e)
            {
                return null;
            }

        }
        return null;
    }

    public synchronized QCL_Session getVideoSession(QBW_CommandResultController errorResponse) {
        return getVideoSession(mServer, errorResponse);
    }

    /**
     * Same caching rule as getPhotoSession, without the catch-all, but it checks for a null
     * session before isLoginHasError. With neither branch taken, for example not initialized while
     * logged in, it returns null.
     */
    public synchronized QCL_Session getVideoSession(QCL_Server server, QBW_CommandResultController errorResponse)
    {
        if(mIsInit && mIsLogin)
        {
            if((new Date().getTime()) - mLastTimeAcquireVideoSession < ACQUIRE_SESSION_PERIOD &&
                    mSessionList.containsKey("VideoStation") && (mSessionList.get("VideoStation")!=null))
            {
                return mSessionList.get("VideoStation");
            }
            QCL_Session session = acquireVideoSession(server, errorResponse);
            if (session == null || isLoginHasError(errorResponse, session.getFirmwareVersion()))
                return null;
            return session;
        }
        else if(!mIsLogin && server != null)
        {
            QCL_Session session = acquireVideoSession(server, errorResponse);
            if (session == null || isLoginHasError(errorResponse, session.getFirmwareVersion()))
                return null;
            mServer = server;
            mIsLogin = true;
            return session;
        }
        return null;
    }

    /**
     * Reads the table directly with no age check and no lock.
     */
    public QCL_Session getVideoSessionInMemory()
    {
        if (mSessionList.containsKey("VideoStation") && (mSessionList.get("VideoStation") != null))
            return mSessionList.get("VideoStation");
        else
            return null;
    }


    /**
     * Station type 3 marks video. The timestamp refreshes even when acquisition fails.
     */
    public synchronized QCL_Session acquireVideoSession(QCL_Server server, QBW_CommandResultController errorResponse)
    {
        errorResponse.reset();
        errorResponse.setReturnNow(false);
        server.setStationType(3);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, errorResponse);
        if(session!=null && session.getSid()!=null && !session.getSid().isEmpty())
            mSessionList.put( "VideoStation", session);
        mLastTimeAcquireVideoSession = new Date().getTime();
        return session;
    }

    /**
     * Returns the music station's ResultController stored as the "MusicStation" extra, or null
     * when there is no session or the cast fails.
     */
    public synchronized ResultController getMusicStation(QBW_CommandResultController errorResponse)
    {
        QCL_Session session = getMusicSession(errorResponse);

        if( session != null)
        {
            try
            {
                ResultController ms = (ResultController) session.getExtraInfo("MusicStation");
                return ms;
            }catch (Exception e)
            {
                return null;
            }
        }
        return  null;
    }

    public synchronized QCL_Session getMusicSession(QBW_CommandResultController errorResponse) {
        return getMusicSession(mServer, errorResponse, false);
    }

    /**
     * forceGetPID true skips the cache check and always acquires a new music session.
     */
    public synchronized QCL_Session getMusicSession(QBW_CommandResultController errorResponse, boolean forceGetPID) {
        return getMusicSession(mServer, errorResponse, forceGetPID);
    }

    public synchronized QCL_Session getMusicSession(QCL_Server server, QBW_CommandResultController errorResponse, boolean forceGetPID)
    {
        if(mIsInit && mIsLogin)
        {
            // The cache is used only when forceGetPID is false, the session is under 30 minutes
            // old and a non-null session is stored; all three must hold.
            if(!(forceGetPID) && (((new Date().getTime()) - mLastTimeAcquireMusicSession) < ACQUIRE_SESSION_PERIOD) &&
                    mSessionList.containsKey("MusicStation") && (mSessionList.get("MusicStation")!=null))
            {
                return mSessionList.get("MusicStation");
            }
            QCL_Session session = acquireMusicSession(server, errorResponse);
            if (session == null || isLoginHasError(errorResponse, session.getFirmwareVersion()))
                return null;
            return session;
        }
        else if(!mIsLogin && server != null)
        {
            QCL_Session session = acquireMusicSession(server, errorResponse);
            if (session == null || isLoginHasError(errorResponse, session.getFirmwareVersion()))
                return null;
            mServer = server;
            mIsLogin = true;
            return session;
        }
        return null;
    }

    public synchronized QCL_Session acquireMusicSession(QCL_Server server, QBW_CommandResultController errorResponse)
    {
        errorResponse.reset();
        errorResponse.setReturnNow(false);
        // Station type 4 marks music; the stored session and timestamp follow the same rules as
        // the other stations.
        server.setStationType(4);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, errorResponse);
        if(session!=null && session.getSid()!=null && !session.getSid().isEmpty())
            mSessionList.put("MusicStation", session);
        mLastTimeAcquireMusicSession = new Date().getTime();
        return session;
    }

    public QCL_Session getMusicSessionInMemory()
    {
        if (mSessionList.containsKey("MusicStation") && (mSessionList.get("MusicStation") != null))
            return mSessionList.get("MusicStation");
        else
            return null;
    }

    /**
     * True only while initialized, logged in and holding a session under the given key;
     * Hashtable.get throws on a null key.
     */
    public synchronized boolean isStationEnable(String sessionKey)
    {
        QCL_Session session = mSessionList.get(sessionKey);
        return mIsInit && mIsLogin && !(session == null);
    }

    public synchronized QCL_Server getServer()
    {
        return mServer;
    }

    /**
     * Raw map from the last finished login thread, keyed 0 video, 1 photo, 2 music; it is null
     * before the first one finishes.
     */
    public HashMap getControllerMap()
    {
        return mControllerMap;
    }

    /**
     * Same login with no pinned address; the session manager picks the address.
     */
    public void startLoginThread(final Activity activity, final QCL_Server loginServer, final Handler loginHandler, final boolean isFirstAdd)
    {
        startLoginThread( activity, loginServer, null, loginHandler,  isFirstAdd);
    }

    /**
     * Cancels channel syncing, shows a waiting dialog, and runs doLogin on a new thread. The
     * thread posts what 0 with the server and per-station codes on success. On failure it posts
     * the code chosen from the three controllers, possibly replaced by 114, 72 or the
     * install/enable check's code. The dialog handler takes 1 to show and 2 to close.
     */
    public void startLoginThread(final Activity activity, final QCL_Server loginServer, final QCL_IPInfoItem connectAddr, final Handler loginHandler, final boolean isFirstAdd)
    {
        TvUtil.cancelSyncingChannel(activity);
        // Keys 0, 1 and 2 must stay video, photo and music: doLogin reads them by these keys and
        // updateSpecialErrorMapAndBundle walks them with get(i) from 0 to size-1.
        final HashMap<Integer, QBW_CommandResultController> resultControllerMap = new HashMap<Integer, QBW_CommandResultController>();
        resultControllerMap.put( 0, new QBW_CommandResultController());
        resultControllerMap.put( 1, new QBW_CommandResultController());
        resultControllerMap.put( 2, new QBW_CommandResultController());

        final Handler progressHandler = QBU_DialogManager.getWaitingDialogHandler(activity, "", true, new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back acts only while a login thread exists. Cancelling each controller releases
                // requests blocked in the session manager, and the interrupt makes the thread's
                // Thread.interrupted checks drop the result.
                if(keyCode == KeyEvent.KEYCODE_BACK && mLoginThread!=null)
                {
                    Iterator<Map.Entry<Integer, QBW_CommandResultController>> it = resultControllerMap.entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry<Integer, QBW_CommandResultController> entry = it.next();
                        entry.getValue().cancel();
                    }
                    mLoginThread.interrupt();
                    return true;
                }
                return false;
            }
        });

        progressHandler.sendEmptyMessage(1);

        // clear previous login thread first
        if( mLoginThread != null)
            mLoginThread.interrupt();

        mLoginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a network this sends what 1 (the no-network toast) and closes the
                // waiting dialog before any login state is touched.
                if (QBW_NetworkUtil.needCheckNetwork(loginServer) && !QCL_NetworkCheck.networkIsAvailable(activity)) {
                    loginHandler.sendEmptyMessage(1);
                    progressHandler.sendEmptyMessage(2);
                    return;
                }

                initSessionManager(activity);
                if( loginServer != null )
                {
                    // mServer here still belongs to the previous login, since doLogin clears it
                    // only afterwards. Flagging a different server makes the success case reset
                    // the audio player.
                    if( mServer != null && loginServer.getID().equals(mServer.getID()) == false) {
                        if (loginHandler != null && loginHandler instanceof LoginErrorHanlder)
                            ((LoginErrorHanlder) loginHandler).updateWasDifferentServer( true);
                    }
                }
                boolean loginResult = doLogin(loginServer, connectAddr, resultControllerMap);
                // Thread.interrupted also clears the flag. A cancelled run posts nothing and
                // leaves mControllerMap unchanged.
                if (Thread.interrupted()){
                    mLoginThread = null;
                    return;
                }

                if (loginResult)
                {
                    // Passing a null bundle means only the per-station codes are collected; the
                    // main page gets them in KEY_ERROR_CODE_MAP even though the login succeeded.
                    progressHandler.sendEmptyMessage(2);
                    HashMap<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>();
                    updateSpecialErrorMapAndBundle(resultControllerMap, errorCodeMap, null, isFirstAdd);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_SERVER, loginServer);
                    bundle.putSerializable(KEY_ERROR_CODE_MAP, errorCodeMap);
                    msg.setData(bundle);
                    msg.what = 0;
                    loginHandler.sendMessage(msg);
                }
                else
                {
                    DebugLog.log("Login fail");
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    HashMap<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>();
                    // The default is 2 when no controller holds a code the method recognises.
                    msg.what = updateSpecialErrorMapAndBundle(resultControllerMap, errorCodeMap, bundle, isFirstAdd);

                    // TreeMap keyed by station index, so the names come out in video, photo, music
                    // order.
                    TreeMap<Integer, String> stationErrorMap = new TreeMap<Integer, String>();
                    HashMap<Integer, QBW_CommandResultController> loginCmdRcMap = resultControllerMap;
                    Iterator<Map.Entry<Integer, QBW_CommandResultController>> it = loginCmdRcMap.entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry<Integer, QBW_CommandResultController> entry = it.next();
                        int errorCode = entry.getValue().getErrorCode();
                        int stringId = -1;
                        // Codes 34, 19 and 22 name the video, photo and music station
                        // respectively; any other code adds no name.
                        switch (errorCode)
                        {
                            case 34:
                                stringId = R.string.video_station;
                                break;

                            case 19:
                                stringId = R.string.photo_station;
                                break;

                            case 22:
                                stringId = R.string.music_station;
                                break;
                        }

                        if( stringId != -1) {
                            stationErrorMap.put(entry.getKey(), activity.getString(stringId));
                        }
                    }

                    // Any named station overrides what with 114, and LoginErrorHanlder joins the
                    // names with "/" into its no-permission message.
                    if( stationErrorMap.isEmpty() == false)
                    {
                        msg.what = 114;
                        Collection<String> values = stationErrorMap.values();
                        String [] stations = values.toArray(new String [values.size()]);
                        bundle.putStringArray(KEY_NO_PERMISSION_STATION_ARRAY,stations);
                    }

                    // This runs after the 114 override and can replace it. Example: video 34 and
                    // photo 116 set what to 114, then to the code from the MMC or install/enable
                    // check, while the station array stays in the bundle.
                    if( errorCodeMap.containsValue(116) ) {
                        QBW_CommandResultController res = checkMMCStatus(loginServer, resultControllerMap);
                        if (res != null && res.getErrorCode() == 72) {
                            msg.what = res.getErrorCode();
                            if (loginHandler != null && loginHandler instanceof LoginErrorHanlder)
                                ((LoginErrorHanlder) loginHandler).setResultController(res);
                        } else {
                            QBW_CommandResultController res1 = checkEnableInstallStatus(loginServer, resultControllerMap);
                            msg.what = res1.getErrorCode();
                            bundle.putSerializable(KEY_RESULT_CONTROLLER_MAP, resultControllerMap);
                            if (loginHandler != null && loginHandler instanceof LoginErrorHanlder)
                                ((LoginErrorHanlder) loginHandler).setResultController(res1);
                        }
                    }

                    DebugLog.log("msg.what:" + msg.what);
                    // A first-added server is removed on failure except for 41, 129 and 86,
                    // because the certificate, SSL redirect and two-step flows retry with that
                    // same stored server.
                    if(isFirstAdd && msg.what != 41 && msg.what != 129 && msg.what != 86)
                    {
                        deleteServer(activity, loginServer);
                    }

                    // Checked after deleteServer has started, so a cancelled first-add attempt
                    // still removes its server.
                    if (Thread.interrupted())
                    {
                        mLoginThread = null;
                        return;
                    }

                    bundle.putParcelable(KEY_SERVER, loginServer);
                    msg.setData(bundle);
                    loginHandler.sendMessage(msg);
                }
                // Set on both the success and failure paths; doLoginWithTwoStepVerification later
                // reads this map.
                mControllerMap = resultControllerMap;
                progressHandler.sendEmptyMessage(2);
                mLoginThread = null;
            }
        });
        mLoginThread.start();
    }

    /**
     * Delegates to the app's station API with all three controllers; a result code of 72 sends the
     * user to the MMC error screen.
     */
    public QBW_CommandResultController checkMMCStatus(QCL_Server server, Map<Integer, QBW_CommandResultController> resultMap)
    {
        return QmediaShareResource.getSingletonObject().getQMediaAPI().checkMMCStatus( server, resultMap);
    }

    /**
     * Its error code becomes the message's what, and the controller is also handed to
     * LoginErrorHanlder.
     */
    public QBW_CommandResultController checkEnableInstallStatus(QCL_Server server, Map<Integer, QBW_CommandResultController> resultMap)
    {
        return QmediaShareResource.getSingletonObject().getQMediaAPI().checkEnableInstallStatus( server, resultMap);
    }

    /**
     * First stored server, or null when the list is null or empty.
     */
    public QCL_Server getFirstServer(Context context)
    {
        List<QCL_Server> serverList = QmediaShareResource.getSingletonObject().getServerController(context).getServerList();
        if(serverList!=null && serverList.isEmpty() == false)
            return serverList.get(0);
        return null;
    }

    /**
     * Runs on its own thread, so it returns before anything is deleted. A server without a unique
     * ID is left alone. Otherwise the certificate and the stored entry are removed, then the IDs
     * on both the copy and the caller's object are blanked so later code holding selServer sees an
     * unsaved server.
     */
    public void deleteServer(final Context context, final QCL_Server selServer)
    {

        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Remove the server and its certificate from the stored server list
                QCL_Server delServer = new QCL_Server(selServer);
                QBW_ServerController serverController = QmediaShareResource.getSingletonObject().getServerController();
                String oldServerID = delServer.getUniqueID();
                if( oldServerID == null || oldServerID.equals(""))
                    return;

                CertificateHelper.removeCertification(oldServerID, context);
                serverController.deleteServer( oldServerID);
                delServer.setID("");
                delServer.setUniqueID("");
                // Reset the IDs of the given server as well
                selServer.setID("");
                selServer.setUniqueID("");
            }
        });
        deleteThread.start();



    }

    /**
     * Logs into video, photo and music in that order, holding this helper's lock, using the one
     * shared mServer. The station type is switched before each acquisition, so the session getters,
     * which take the same lock, wait instead of switching it midway. Login stops at the first
     * station whose controller fails isLoginHasError. A null server returns false with mIsLogin
     * false and mServer null.
     */
    public boolean doLogin(final QCL_Server server, final QCL_IPInfoItem addrItem, Map<Integer, QBW_CommandResultController> resultControllerMap)
    {
        synchronized (this){
            // Cleared before the null check, so even a call with a null server leaves the helper
            // logged out.
            mIsLogin = false;
            mServer = null;
            if(server == null)
                return false;
            // Earlier sessions are dropped, so a failed attempt never leaves the previous server's
            // sessions in the table.
            mSessionList.clear();
            mServer = server;
            // One start time is shared by all three timestamps, so the three cached sessions
            // expire together.
            long connectTime = new Date().getTime();
            mLastTimeAcquireMusicSession = 0;
            mLastTimeAcquirePhotoSession = 0;
            mLastTimeAcquireVideoSession = 0;

            QBW_CommandResultController vsResultController = resultControllerMap.get( 0 );
            QBW_CommandResultController psResultController = resultControllerMap.get( 1 );
            QBW_CommandResultController msResultController = resultControllerMap.get( 2 );

            QCL_Session videoSession = null;
            QCL_Session photoSession = null;
            QCL_Session musicSession = null;
            QmediaStationApiWrapper myStationApiWrapper = QmediaShareResource.getSingletonObject().getQMediaAPI();
            // Clears the relay controller state left by an earlier login before the first
            // acquisition.
            myStationApiWrapper.resetVlinkController();

            QBW_SessionManager manager = QBW_SessionManager.getSingletonObject();
            QCL_IPInfoItem retryItem = null;
            VlinkController1_1 vLinkController = null;

            mServer.setStationType(3);
            DebugLog.log( "20211216 - Check login error code 2 -0, video cuid:" + mServer.getCuid() );
            manager.setForceLogin(true);
            // A given address pins the connection; without one the session manager chooses.
            if( addrItem != null)
                videoSession = manager.acquireSession(mServer, addrItem, vsResultController);
            else
                videoSession = manager.acquireSession(mServer, vsResultController);
            DebugLog.log( "20211216 - Check login error code 2 -0-2, video cuid:" + mServer.getCuid() );

            if (videoSession != null)
                mSessionList.put("VideoStation", videoSession);
            mLastTimeAcquireVideoSession = connectTime;
            DebugLog.log("Video Station login error code:"+vsResultController.getErrorCode());

            if(videoSession == null || isLoginHasError(vsResultController, videoSession.getFirmwareVersion()) )
                return false;

            // When the video session's host is QCL_BoxServerUtil.QTS_HOSTIP, a retry item with the
            // video session's port and the API's relay controller are kept, so photo and music
            // take the same route instead of probing again.
            if( videoSession!=null && videoSession.getServerHost().equals(QCL_BoxServerUtil.QTS_HOSTIP)) {
                retryItem = new QCL_IPInfoItem("my_qnap_cloud_link_retry", Integer.toString(videoSession.getPortInt()),
                                                       -1, 4, 3, true, false);
                if( myStationApiWrapper != null)
                    vLinkController = myStationApiWrapper.getVlinkController();
            }

            DebugLog.log( "20211216 - Check login error code 2 -0, photo cuid:" + mServer.getCuid() );
            mServer.setStationType(2);
            //photo station part.
            if( retryItem != null && vLinkController!=null)
            {
                psResultController.setVlinkController( vLinkController);
                photoSession = manager.acquireSession(mServer, retryItem, psResultController);
            }
            else if( addrItem != null)
                photoSession = manager.acquireSession(mServer, addrItem, psResultController);
            else
                photoSession = manager.acquireSession(mServer, psResultController);

            DebugLog.log( "20211216 - Check login error code 2 -0-2, photo cuid:" + mServer.getCuid() );

            if (photoSession != null)
                mSessionList.put("PhotoStation", photoSession);
            mLastTimeAcquirePhotoSession = connectTime;
            DebugLog.log("Photo Station login error code:"+psResultController.getErrorCode());

            if(photoSession == null || isLoginHasError(psResultController, photoSession.getFirmwareVersion()) )
                return false;

            // Built from the photo session only when video did not build one.
            if( retryItem==null && photoSession!=null && photoSession.getServerHost().equals(QCL_BoxServerUtil.QTS_HOSTIP))
            {
                retryItem = new QCL_IPInfoItem("my_qnap_cloud_link_retry", Integer.toString(photoSession.getPortInt()),
                                                       -1, 4, 3, true, false);
                if( myStationApiWrapper != null)
                    vLinkController = myStationApiWrapper.getVlinkController();
            }

            DebugLog.log( "20211216 - Check login error code 2 -0, music cuid:" + mServer.getCuid() );
            mServer.setStationType(4);
            if( retryItem != null && vLinkController!=null)
            {
                msResultController.setVlinkController( vLinkController);
                musicSession = manager.acquireSession(mServer, retryItem, msResultController);
            }
            else if( addrItem != null)
                musicSession = manager.acquireSession(mServer, addrItem, msResultController);
            else
                musicSession = manager.acquireSession(mServer, msResultController);

            DebugLog.log( "20211216 - Check login error code 2 -0-2, music cuid:" + mServer.getCuid() );

            if (musicSession != null)
                mSessionList.put("MusicStation", musicSession);
            mLastTimeAcquireMusicSession = connectTime;
            DebugLog.log("Music Station login error code:"+msResultController.getErrorCode());

            // resultControllerMap.get(2) is the same object as msResultController.
            if(musicSession == null || isLoginHasError(resultControllerMap.get( 2), musicSession.getFirmwareVersion()) )
                return false;

            // By this point all three sessions are non-null; success still needs one with a
            // non-empty sid, otherwise the method falls through to false.
            if(mSessionList.size()>0)
            {
                Enumeration<String> list = mSessionList.keys();
                while(list.hasMoreElements())
                {
                    String key = list.nextElement();
                    QCL_Session session = mSessionList.get(key);
                    if(session != null && session.getSid()!=null && !session.getSid().isEmpty())
                    {
                        mIsLogin = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * verifyBy 1 sends a security code and 0 a security answer. The thread runs the two-step
     * acquisition on the system controller. On success it posts an install/enable or MMC message,
     * or restarts the normal login on the UI thread; on failure it shows a retry dialog. Both
     * outcomes record login analytics.
     */
    public void doLoginWithTwoStepVerification( final Activity activity, final QCL_Server server, final Handler loginHandler,
                                                final QBW_CommandResultController systemLoginCrc, final String data, final int verifyBy )
    {
        // Show waiting dialog ui
        sendProgressDialogMessage( loginHandler, true );
        // The verification dialogs cancelled this controller earlier; resetCancel inside the
        // thread re-arms it before the request.
        systemLoginCrc.setCallByUi(true);

        mLoginThread = new Thread()
        {
            @Override
            public void run()
            {
                systemLoginCrc.resetCancel();
                // Sets 2 before the request, so if acquisition leaves the code alone the analytics
                // string is built from 2.
                systemLoginCrc.setErrorCode(2);

                if( verifyBy == 1 )
                    systemLoginCrc.setSecurityCode(data);
                else
                    systemLoginCrc.setSecurityAnswer(data);

                systemLoginCrc.resetCancel();

                long lLoginStartTime = System.currentTimeMillis();
                QBW_SessionManager manager = QBW_SessionManager.getSingletonObject();

                QCL_Session mNewSessionTwoStepVerification = manager.acquireSessionTwoStepVerification(server, systemLoginCrc, verifyBy);

                // Close waiting dialog ui
                sendProgressDialogMessage( loginHandler, false );

                long lLoginEndTime = System.currentTimeMillis();
                String resultString = QCL_PrivacyUtil.getLoginErrorResultString(systemLoginCrc.getErrorCode());
                DebugLog.log("mNewSessionTwoStepVerification has sid = " + (mNewSessionTwoStepVerification != null && !TextUtils.isEmpty(mNewSessionTwoStepVerification.getSid())));

                // Success means a session came back with a non-empty sid.
                if( mNewSessionTwoStepVerification != null && mNewSessionTwoStepVerification.getSid().length()>0)
                { // login succeeded
                    HashMap<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>();
                    Bundle bundle = new Bundle();

                    // Uses the map from the previous login thread; a null map gives 2, which skips
                    // the install/enable branch.
                    int error =  updateSpecialErrorMapAndBundle( mControllerMap, errorCodeMap, bundle, false );

                    // On success the install or enable case posts a message here. Otherwise the
                    // login that the verification was for goes on below.
                    if( error == 116 )
                    {
                        QBW_CommandResultController res = checkMMCStatus(server, mControllerMap);
                        if( res != null && res.getErrorCode() == 72 )
                        {
                            Message msg = new Message();
                            msg.what = res.getErrorCode();
                            bundle.putParcelable(KEY_SERVER, server);
                            msg.setData(bundle);

                            if (loginHandler != null && loginHandler instanceof LoginErrorHanlder)
                                ((LoginErrorHanlder) loginHandler).setResultController(systemLoginCrc);
                            loginHandler.sendMessage(msg);
                        }
                        else
                        {
                            QBW_CommandResultController res1 = checkEnableInstallStatus(server, mControllerMap);
                            // Every station installed and enabled (372): they were refused only
                            // before the second step, so there is nothing to install.
                            error = 0;
                            // Any station whose code is not LOGIN_STATION_ENABLED_INSTALLED puts
                            // error back to 116, and only then is the message posted; otherwise
                            // error stays 0 and the code below restarts the login.
                            for (QBW_CommandResultController station : mControllerMap.values())
                                if (station.getErrorCode() != DefineValue.LOGIN_STATION_ENABLED_INSTALLED)
                                    error = 116;
                            Message msg = new Message();
                            msg.what = res1.getErrorCode();
                            bundle.putSerializable(KEY_RESULT_CONTROLLER_MAP, mControllerMap);
                            bundle.putParcelable(KEY_SERVER, server);
                            msg.setData(bundle);

                            if (loginHandler != null && loginHandler instanceof LoginErrorHanlder)
                                ((LoginErrorHanlder) loginHandler).setResultController(res1);
                            if (error == 116)
                                loginHandler.sendMessage(msg);
                        }
                    }
                    // Runs startLoginThread on the UI thread because that method builds a waiting
                    // dialog for the activity; isFirstAdd is false, so a failure there does not
                    // delete the server.
                    if( error != 116 )
                    {
                        // the verified session logs the stations in, as a login from the NAS list does
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startLoginThread(activity, server, loginHandler, false);
                            }
                        });
                    }

                    // Only the verification request is timed. Example: start 1000 ms and end 3500
                    // ms give 2500 ms.
                    long lFirmwareCheckingTime = (lLoginEndTime - lLoginStartTime);
                    DebugLog.log("[Analysis] Login time: " + lFirmwareCheckingTime + "ms");
                    systemLoginCrc.setLoginProcessTime(lFirmwareCheckingTime);

                    QCL_Server tmpServer;
                    // The session's own server is preferred for the model name, falling back to
                    // the one passed in.
                    if (mNewSessionTwoStepVerification.getServer() != null) {
                        tmpServer = mNewSessionTwoStepVerification.getServer();
                    } else {
                        tmpServer = server;
                    }

                    if (tmpServer != null) {
                        QCL_PrivacyUtil.addLoginProcessAnalytics(activity, lLoginStartTime, lLoginEndTime,
                                                                 QBW_LoginHelper.getConnectType( QCL_PrivacyUtil.getIPConnectType( mNewSessionTwoStepVerification.getServerHost() ) ),
                                                                 "Success", "", server.getUniqueID(), server.isUseAutoPort(),
                                                                 mNewSessionTwoStepVerification.getFirmwareVersion(), tmpServer.getDisplayModelName(), "UI", server.isSSL());
                    }
                }
                else
                { // login failed
                    // The failure dialog is built on the UI thread. It cannot be cancelled, so the
                    // user must press confirm, which reopens the code or question dialog.
                    activity.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogInterface.OnClickListener listener = null;
                            String msg;
                            if( verifyBy == 1 )
                            {
                                msg = activity.getString(R.string.incorrect_security_code_please_try_again);
                                listener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which )
                                    {
                                        dialog.dismiss();
                                        show2StepVerificationDlg( activity, server, loginHandler, systemLoginCrc );
                                    }
                                };
                            }
                            else
                            {
                                // The try count and limit arrive as numeric strings and are
                                // compared as integers; values that don't parse don't reach it.
                                if( isEmergencyTryLimitReached(systemLoginCrc) )
                                {
                                    msg = activity.getString(R.string.have_reached_maximum);
                                    listener = new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick( DialogInterface dialog, int which )
                                        {
                                            dialog.dismiss();
                                            show2StepVerificationDlg( activity, server, loginHandler, systemLoginCrc );
                                        }
                                    };
                                }
                                else
                                {
                                    msg = activity.getString(R.string.incorrect_answer);
                                    listener = new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick( DialogInterface dialog, int which )
                                        {
                                            dialog.dismiss();
                                            show2StepVerificationQuestionDlg( activity, server, loginHandler, systemLoginCrc );
                                        }
                                    };
                                }
                            }

                            new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(R.string.confirm, listener).setCancelable(false).create().show();
                        }
                    });

                    if (server != null)
                    {
                        // The generic login error is relabelled for analytics so two-step failures
                        // are counted apart.
                        if (resultString.equals("Login Error")) {
                            resultString = "Two Step Error";
                        }
                        QCL_PrivacyUtil.addLoginProcessAnalytics(activity, lLoginStartTime, lLoginEndTime,
                                                                 QBW_LoginHelper.getConnectType( QCL_PrivacyUtil.getIPConnectType(systemLoginCrc.getLastConnectionIP())),
                                                                 "Failure", resultString, server.getUniqueID(), server.isUseAutoPort(),
                                                                 server.getFWversion(), server.getDisplayModelName(), "UI", server.isSSL());
                    }
                }
            }
        };
        mLoginThread.start();
    }

    /**
     * Only drops the singleton reference. The static session table, mServer and the login flags
     * stay as they are, so isLoginSuccess keeps its value.
     */
    public synchronized void doLogout(QBW_CommandResultController errorResponse)
    {
        mInstance= null;
    }

    /**
     * True only after initSessionManager and a successful login, both static, so any instance
     * gives the same answer.
     */
    public static boolean isLoginSuccess()
    {
        return mIsInit && mIsLogin;
    }

    public static String getRequest(Context context ,String url, QCL_Session session, QBW_CommandResultController resultController)
    {
        BufferedReader br = null;
        HttpsURLConnection connection;
        HttpURLConnection localConnection;
        StringBuilder sb = null;
        String line;
        try
        {
            if(session.getSSL().equals("https://"))
            {
                URL station = new URL(url);
                connection = (HttpsURLConnection)station.openConnection();


                if( session.getServer()!=null)
                {
                    // The certificate handling is applied only when the session knows its server;
                    // it uses that server's ID and its certificate-accepted flag.
                    new HttpRequestSSLUtil(context, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass()).setConnectionInfo(connection);

                }
                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.connect();
                if( resultController != null)
                    resultController.setHttpUrlConnection( connection);
                br = new BufferedReader( new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();
                while ((line = br.readLine()) != null )
                {
                    sb.append(line+"\n");
                }
                br.close();
            }
            else
            {
                URL local = new URL(url);
                localConnection = (HttpURLConnection)local.openConnection();
                localConnection.setUseCaches(false);
                localConnection.setDoOutput(false);
                localConnection.setDoInput(true);
                localConnection.setRequestMethod("GET");
                localConnection.setConnectTimeout(10000);
                localConnection.setReadTimeout(15000);
                localConnection.connect();
                // The response code is logged only on the plain HTTP path.
                DebugLog.log("Connection_response_code" + localConnection.getResponseCode());
                if( resultController != null)
                    resultController.setHttpUrlConnection( localConnection);
                br = new BufferedReader( new InputStreamReader(localConnection.getInputStream()));
                sb = new StringBuilder();
                while ((line = br.readLine()) != null )
                {
                    sb.append(line+"\n");
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if( sb != null)
            return sb.toString();
        return "";
    }

    /**
     * Handler that maps the result codes from the login threads to screens, dialogs and toasts.
     * The no-Looper Handler constructor binds it to the creating thread's Looper, so it must be
     * built on the UI thread.
     */
    public static class LoginErrorHanlder extends Handler
    {
        protected Activity m_activity = null;
        protected boolean m_isEdit = false;
        protected boolean m_finishWhenSuccess = true; 

        protected QBW_CommandResultController m_resultController;
        protected boolean m_wasDifferentServer = false;

        /**
         * An EditNasActivity owner drops the modify button from the failure dialog. A
         * NasListActivity owner is not finished on success, so the list stays under the main page.
         */
        public LoginErrorHanlder(Activity activity)
        {
            m_activity = activity;
            m_isEdit = activity instanceof EditNasActivity;
            m_finishWhenSuccess = ! (activity instanceof NasListActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();

            QCL_Server server = null;
            if( bundle!=null && bundle.containsKey(KEY_SERVER))
                server = (QCL_Server) bundle.getParcelable(KEY_SERVER);

            String customErrorMessage = null;
            String[] stations = null;
            if( bundle != null)
                stations = bundle.getStringArray(KEY_NO_PERMISSION_STATION_ARRAY);

            // Progress messages keep their what, 1 for show and 2 for hide, and go to the shared
            // loading dialog instead of the switch.
            if( bundle != null && bundle.getBoolean(KEY_IS_PROGRESS_DIALOG, false) == true)
            {
                QmediaShareResource.getLoadingDialogHandler(m_activity).sendEmptyMessage(msg.what);
            }
            else
            {
                switch (msg.what) {
                    case 0:
                        // A login to a different server resets the audio player so its music state
                        // does not carry over.
                        if( m_wasDifferentServer)
                        { // clean all of the music data to reset all
                            AudioPlayerManager mgr = AudioPlayerManager.getInstance();
                            if( mgr != null)
                                mgr.resetAll();
                        }
                        Intent it = new Intent(m_activity, MainBrowsePageActivity.class);
                        // The whole bundle, including the server and the per-station error codes,
                        // goes to the main page.
                        it.putExtras(bundle);
                        if( m_finishWhenSuccess) {
                            m_activity.setResult(Activity.RESULT_OK);
                            m_activity.finish();
                        }
                        m_activity.startActivity(it);
                        // After the main page starts, the server's domain list is refreshed on its
                        // own thread and channel syncing is scheduled again.
                        new UpdateDomainListThread(m_activity, server).start();
                        TvUtil.scheduleSyncingChannel(m_activity, true);
                        break;

                    case 1:
                        Toast.makeText(m_activity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        customErrorMessage = m_activity.getString(R.string.connect_fail_recommend_you_use_other_connection);
                        QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customErrorMessage, server);
                        break;

                    case 3:
                        customErrorMessage = m_activity.getString(R.string.incorrect_username_or_password);
                        QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customErrorMessage, server);
                        break;

                    case 11:
                        // The version shown matches the threshold isLoginHasError checks.
                        customErrorMessage = m_activity.getString(R.string.only_support_nas_firmware_version_and_above, "4.3.0");
                        QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customErrorMessage, server);
                        break;

                    case 41:
                        boolean isFirstAdd = false;
                        if (bundle != null) {
                            isFirstAdd = bundle.getBoolean(KEY_IS_FIRST_ADD);
                        }
                        // Confirming retries the login with the certificate accepted; isFirstAdd
                        // is passed on so a failure can still delete a first-added server.
                        QmediaConnectionHelper.getSingletonObject().showVerifyCertificateConfirmDlgV2( m_activity, server, this, isFirstAdd);
                        break;

                    case 72:
                        Intent intentMMC = new Intent( m_activity, MmcErrorHandleActivity.class);
                        intentMMC.putExtra( KEY_SERVER, server);
                        intentMMC.putExtra(KEY_NO_PERMISSION_STATION_ARRAY, stations);
                        m_activity.startActivityForResult( intentMMC, 30 );
                        break;

                    case 86:
                        // Uses the controller last stored by setResultController.
                        QmediaConnectionHelper.getSingletonObject().show2StepVerificationDlg( m_activity, server, this, m_resultController);
                        break;

                    case 116:
                        Intent intentInstall = new Intent( m_activity, InstallEnableActivity.class);
                        intentInstall.putExtra( KEY_SERVER, server);
                        intentInstall.putExtra(KEY_NO_PERMISSION_STATION_ARRAY, stations);
                        // The controller map is passed through a static setter instead of the
                        // intent; the 116 path in startLoginThread puts it in the bundle.
                        InstallEnableActivity.setControllerMap((HashMap<Integer, QBW_CommandResultController>)bundle.getSerializable(KEY_RESULT_CONTROLLER_MAP));
                        m_activity.startActivityForResult( intentInstall, 10);
                        break;

                    case 129:
                        // The isFirstAdd declared in case 41 is in scope here but unassigned, so
                        // it is set before use.
                        isFirstAdd = false;
                        if (bundle != null) {
                            isFirstAdd = bundle.getBoolean(KEY_IS_FIRST_ADD);
                        }

                        // A missing bundle or key gives "", which showForceSSLRedirectDlg treats
                        // as a non-loopback address.
                        String redirectIp = bundle != null ? bundle.getString(QmediaConnectionHelper.KEY_REDIRECT_IP,"") : "";
                        String redirectPort = bundle != null ? bundle.getString(QmediaConnectionHelper.KEY_REDIRECT_PORT,"") : "";

                        QmediaConnectionHelper.getSingletonObject().showForceSSLRedirectDlg(m_activity, this, server, redirectIp, redirectPort, isFirstAdd);
                        break;

                    case 113:
                        customErrorMessage = m_activity.getString(R.string.all_station_are_not_enable_or_install);
                        QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customErrorMessage, server);
                        break;

                    case 114:
                        // A 114 message without a station array shows nothing.
                        if( stations != null)
                        {
                            String stationStr = TextUtils.join("/", stations);
                            customErrorMessage = m_activity.getString(R.string.user_no_permission, stationStr);
                            QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customErrorMessage, server);
                        }
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        }

        public void setResultController( QBW_CommandResultController res)
        {
            m_resultController = res;
        }

        public void updateWasDifferentServer( boolean differentFlag)
        {
            // OR-accumulates, so once a different server is seen the flag stays true for this
            // handler's lifetime.
            m_wasDifferentServer |= differentFlag;
        }
    }

    /**
     * The OK button only closes the dialog. Outside the edit screen a second, modify button opens
     * EditNasActivity for the server; on the edit screen null text and listener are passed for
     * that button.
     */
    public void showLoginFailedErrorDlg(final Context context, final boolean isEdit, final String errMsg, final QCL_Server server)
    {

        String negativeText = isEdit?null:context.getString(R.string.modifynasinfo);

        DialogInterface.OnClickListener negaClickedListener = null;


        if(!isEdit)
        {
            negaClickedListener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(server != null )
                    {
                        Intent intent = new Intent();
                        intent.setClass(context, EditNasActivity.class);
                        intent.putExtra( QmediaConnectionHelper.KEY_SERVER, server);
                        context.startActivity(intent);
                    }
                    else
                         DebugLog.log("showLoginFailedErrorDlg - bundle is null or doesn't have server");
                }
            };
        }

        QmediaShareResource.showAlertDialog(context,
                context.getString(R.string.login_failed), errMsg,
                -1, context.getString(R.string.qbu_ok),
                QmediaShareResource.getEmptyDialogClickListener(),
                negativeText, negaClickedListener);
    }



    /**
     * Confirm clears the list of addresses already tried, marks the certificate as accepted and
     * restarts the login. After that, isLoginHasError turns a repeated 41 into 2, so the user gets
     * a connection error instead of the same prompt. Exceptions from the retry are swallowed.
     */
    protected void showVerifyCertificateConfirmDlgV2( final Activity activity, final QCL_Server server, final Handler handler, final boolean isFisrtAdd)
    {
        final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    server.cleanAlreadyConnectList();
                    server.setSslCertificatePass(true);
                    startLoginThread(activity, server, handler, isFisrtAdd);
                }
                catch (Exception e )
                {

                }
            }
        };

        QmediaShareResource.showAlertDialog(activity, activity.getString(R.string.app_name),
                activity.getString(R.string.cannot_confirm_address_is_secure), -1,
                activity.getString(R.string.confirm), positiveClickListener,
                activity.getString(R.string.cancel), QmediaShareResource.getEmptyDialogClickListener());

    }

    /**
     * Confirm switches the server to SSL on its system SSL port, saves it and tells the handler,
     * then retries: a loopback redirect goes through a relay retry item with no port, any other
     * redirect through that IP and port. Cancel deletes the stored server whether or not it was
     * first added.
     */
    protected void showForceSSLRedirectDlg(final Activity activity, final Handler handler, final QCL_Server server, final String redirectIP, final String redirectPort, boolean isFirstAdd)
    {
        QmediaShareResource.showAlertDialog(activity, activity.getString(R.string.qmedia),
                activity.getString(R.string.https_is_enable_on_your_nas), -1,
                activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        server.setSSL("1");
                        // Saved before the retry, so the stored server is already SSL even if the
                        // retry fails.
                        server.setPort(server.getSystemSSLPort());

                        QBW_ServerController serverController = new QBW_ServerController(activity);
                        serverController.updateServer(server.getUniqueID(), server);

                        if( handler != null)
                            handler.sendEmptyMessage( LOGIN_SSL_REDIRECT_UI );

                        server.cleanAlreadyConnectList();
                        QCL_IPInfoItem retryItem = null;

                        if( redirectIP.equalsIgnoreCase( "127.0.0.1") )
                        {
                            // Loopback means the redirect can't be used directly; a remembered
                            // first-priority setting is set to 4 before the relay retry.
                            if( server != null && server.isRememberLoginFirstPriority())
                                server.setLoginFirstPriority( 4 );
                            retryItem = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "",
                                                                   -1, 4, 3, true, false);
                        }
                        else
                        {
                            // Every port field gets the redirect port, so later logins, automatic
                            // or user-entered, use it.
                            server.setPort(redirectPort);
                            server.setSystemSSLPort(redirectPort);
                            server.setUserInputInternalPort( redirectPort);
                            server.setUserInputExternalPort( redirectPort);
                            retryItem = new QCL_IPInfoItem(redirectIP, redirectPort, -1, 8, 1, true, false);
                        }
                        startLoginThread(activity, server, retryItem, handler, isFirstAdd);
                    }
                }, activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
                { // delete the server if user doesn't want to set to ssl connection
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        deleteServer( activity, server);
                    }
                });
    }

    /**
     * Cancels the pending login's controller and interrupts its thread, then builds the security
     * code dialog on the UI thread. Login submits the code with verifyBy 1. Verify-another-way
     * offers an emailed code or the security question, depending on the controller's lost-phone
     * value. A null activity returns before anything is cancelled.
     */
    public void show2StepVerificationDlg(final Activity activity, final QCL_Server server, final Handler loginHandler, final QBW_CommandResultController systemLoginCrc)
    {
        if( activity == null )
        {
            return;
        }

        if( systemLoginCrc != null ) systemLoginCrc.cancel();
        if( mLoginThread != null ) mLoginThread.interrupt();

        activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                LayoutInflater li =(LayoutInflater)activity.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
                View v = li.inflate( R.layout.qbu_login_dialog_two_step_verification, null );
                final Dialog editDialog = new Dialog( activity );
                editDialog.setContentView( v );
                editDialog.setTitle( activity.getString( R.string.two_step_verification ) );

                final EditText editTextSecurityCode = (EditText)editDialog.findViewById( R.id.edittext_SecurityCodeInput );

                // The hint is shown only when the server's remember-password value is "1".
                if( server.getDoRememberPassword().equals("1") )
                {
                    TextView textviewSecurityHint = (TextView)editDialog.findViewById( R.id.textview_security_hint );
                    textviewSecurityHint.setVisibility( View.VISIBLE );
                }
                else
                {
                    TextView textviewSecurityHint = (TextView)editDialog.findViewById( R.id.textview_security_hint );
                    textviewSecurityHint.setVisibility( View.GONE );
                }

                Button buttonLogin = (Button)editDialog.findViewById( R.id.button_Login );
                buttonLogin.setOnClickListener( new View.OnClickListener() 
                {
                    @Override
                    public void onClick( View v )
                    {
                        boolean checkSecurityCode = true;
                        String strMessage = "";
                        String strInput = "";

                        if( editTextSecurityCode != null )
                        {
                            // An empty field leaves strInput as "" and the code is still
                            // submitted.
                            if( String.valueOf( editTextSecurityCode.getText() ).length()>0 )
                            {
                                strInput = String.valueOf( editTextSecurityCode.getText() );
                            }
                        }
                        else
                        {
                            checkSecurityCode = false;
                            strMessage = activity.getString(R.string.failed_to_check_security_code) + "\n";
                        }

                        if( checkSecurityCode == true )
                        {
                            doLoginWithTwoStepVerification( activity, server, loginHandler, systemLoginCrc, strInput, 1 );
                        }
                        else
                        {
                            QBU_DialogManagerV2.showMessageDialog( activity, "", strMessage );
                        }
                        QCL_ScreenUtil.hideSoftInput( activity, editTextSecurityCode.getWindowToken() );
                        editDialog.dismiss();
                    }
                } );

                Button buttonVerifyAnotherWay = (Button)editDialog.findViewById( R.id.button_VerifyAnotherWay );
                buttonVerifyAnotherWay.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // Defaults apply when parsing fails; count "3" and limit "3" reach the
                        // limit. If the count does not parse, both stay at 0 and 99. A count of
                        // "2" with a bad limit compares 2 with 99, and the user may go on.
                        int EmergencyTryCount = 0, EmergencyTryLimit = 99;
                        try
                        {
                            EmergencyTryCount = Integer.parseInt( systemLoginCrc.getEmergencyTryCount() );
                            EmergencyTryLimit = Integer.parseInt( systemLoginCrc.getEmergencyTryLimit() );
                        }
                        catch( NumberFormatException nfe )
                        {
                            nfe.printStackTrace();
                        }
                        if( EmergencyTryCount >= EmergencyTryLimit )
                        {
                            String msg = activity.getString(R.string.have_reached_maximum);
                            QBU_DialogManagerV2.showMessageDialog( activity, "", msg );
                            return;
                        }

                        if( systemLoginCrc.getLostPhone() == 1 )
                        {
                            DebugLog.log( "sendSecurityCodeByMail" );
                            new AlertDialog.Builder( activity )
                                    .setMessage( activity.getString(R.string.are_you_sure_that_you_want_to_email_a_security_code) )
                                    .setCancelable( false )
                                    .setPositiveButton(
                                            activity.getString(R.string.confirm),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick( DialogInterface dialog, int which )
                                                {
                                                    sendSecurityCodeByMail( activity, server, loginHandler, systemLoginCrc );
                                                    dialog.dismiss();
                                                }
                                            }
                                    )
                                    .setNegativeButton(
                                            activity.getString( R.string.cancel ),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick( DialogInterface dialog, int which )
                                                {
                                                    dialog.dismiss();
                                                }
                                            }
                                        )
                                    .create()
                                    .show();
                        }
                        else if( systemLoginCrc.getLostPhone() == 2 )
                        {
                            editDialog.dismiss();
                            getSecurityQuestion( activity, server, loginHandler, systemLoginCrc);
                        }
                    }
                } );

                int lostPhone = systemLoginCrc.getLostPhone();
                DebugLog.log( "lostPhone = " + lostPhone );
                // The button appears only for lost-phone values 1 (email) and 2 (question), the
                // only two its click handler acts on.
                if( (lostPhone == 1) || (lostPhone == 2) )
                {
                    buttonVerifyAnotherWay.setVisibility( android.view.View.VISIBLE );
                }
                else
                {
                    buttonVerifyAnotherWay.setVisibility( android.view.View.GONE );
                }

                Button buttonGetSecurityCode = (Button) editDialog.findViewById( R.id.button_GetSecurityCode );
                buttonGetSecurityCode.setVisibility( android.view.View.GONE );

                Button buttonCancel = (Button)editDialog.findViewById( R.id.button_Cancel );
                buttonCancel.setOnClickListener( new View.OnClickListener() 
                {
                    @Override
                    public void onClick( View v )
                    {
                        QCL_ScreenUtil.hideSoftInput( activity, editTextSecurityCode.getWindowToken() );
                        editDialog.dismiss();
                    }
                } );

                editDialog.show();

                try
                {
                    // Sets the dialog to 80% of the screen width; for example 1920 px wide gives
                    // (1920*8)/10 = 1536 px. Layout failures are only logged.
                    int dlgWidth = ( QCL_ScreenUtil.getScreenWidth(activity)*8)/10;
                    editDialog.getWindow().setLayout( dlgWidth, WindowManager.LayoutParams.WRAP_CONTENT );
                }
                catch( Exception e )
                {
                    DebugLog.log( e );
                }
            }
        } );
    }

    /**
     * The question must already be in mSecurityQuestion. Login closes the dialog first and submits
     * the answer with verifyBy 0. Back reopens the code dialog, and cancel only closes.
     */
    protected void show2StepVerificationQuestionDlg(final Activity activity, final QCL_Server serverNew, final Handler loginHandler, final QBW_CommandResultController systemLoginCrc)
    {
        if( systemLoginCrc != null ) systemLoginCrc.cancel();
        if( mLoginThread != null ) mLoginThread.interrupt();

        activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                LayoutInflater li =(LayoutInflater)activity.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
                View v = li.inflate( R.layout.qbu_login_dialog_two_step_verification_security_answer, null );
                final Dialog editDialog = new Dialog( activity );
                editDialog.setContentView( v );
                editDialog.setTitle( activity.getString(R.string.two_step_verification) );

                TextView textviewSecurityQuestionHint = (TextView)editDialog.findViewById( R.id.textview_security_question );
                DebugLog.log( "mSecurityQuestion = " + mSecurityQuestion );
                // The layout's own text is the format string and the fetched question its single
                // argument.
                String strContent = String.format(textviewSecurityQuestionHint.getText().toString(), mSecurityQuestion);

                if( textviewSecurityQuestionHint != null )
                {
                    textviewSecurityQuestionHint.setText( strContent );
                }

                final EditText editTextSecurityAnswer = (EditText)editDialog.findViewById( R.id.edittext_SecurityAnswerInput );

                Button buttonLogin = (Button)editDialog.findViewById( R.id.button_Login );
                buttonLogin.setOnClickListener( new View.OnClickListener() 
                {
                    @Override
                    public void onClick( View v )
                    {
                        if( editDialog != null )
                        {
                            editDialog.dismiss();
                        }

                        boolean checkSecurityAnswer = true;
                        String strMessage = "";
                        String strInput = "";

                        if( editTextSecurityAnswer != null )
                        {
                            if( String.valueOf( editTextSecurityAnswer.getText() ).length()>0 )
                            {
                                strInput = String.valueOf( editTextSecurityAnswer.getText() );
                            }
                        }
                        else
                        {
                            checkSecurityAnswer = false;
                            strMessage = activity.getString(R.string.failed_to_check_security_answer) + "\n";
                        }
                        QCL_ScreenUtil.hideSoftInput( activity, editTextSecurityAnswer.getWindowToken() );

                        // The else branch runs only when the answer field is missing from the
                        // layout. It first checks the try limit, which reopens the code dialog on
                        // confirm.
                        if( checkSecurityAnswer == true )
                        {
                            doLoginWithTwoStepVerification( activity, serverNew, loginHandler, systemLoginCrc, strInput, 0 );
                        }
                        else
                        {
                            if (isEmergencyTryLimitReached(systemLoginCrc)) {
                                String msg = activity.getString(R.string.have_reached_maximum);
                                new AlertDialog.Builder(activity)
                                        .setMessage(msg)
                                        .setPositiveButton(
                                                activity.getString(R.string.confirm),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        show2StepVerificationDlg(activity, serverNew, loginHandler, systemLoginCrc);
                                                        dialog.dismiss();
                                                    }
                                                }
                                        )
                                        .setCancelable(false)
                                        .create()
                                        .show();
                                return;
                            }
                            QBU_DialogManagerV2.showMessageDialog(activity, "", strMessage);
                        }
                    }
                } );

                Button buttonBack = (Button)editDialog.findViewById( R.id.button_Back );
                buttonBack.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        if( editDialog != null )
                        {
                            editDialog.dismiss();
                        }
                        show2StepVerificationDlg( activity, serverNew, loginHandler, systemLoginCrc );
                    }
                } );

                Button buttonCancel = (Button)editDialog.findViewById( R.id.button_Cancel );
                buttonCancel.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        QCL_ScreenUtil.hideSoftInput( activity, editTextSecurityAnswer.getWindowToken() );

                        if( editDialog != null )
                        {
                            editDialog.dismiss();
                        }
                    }
                } );

                editDialog.show();


                try
                {
                    int dlgWidth = ( QCL_ScreenUtil.getScreenWidth(activity) * 8 ) / 10;
                    editDialog.getWindow().setLayout( dlgWidth, WindowManager.LayoutParams.WRAP_CONTENT );
                }
                catch( Exception e )
                {
                    DebugLog.log( e );
                }
            }
        } );
    }

    /**
     * Runs on its own thread. It shows progress through the handler, re-arms the cancelled
     * controller, and fetches the question into mSecurityQuestion. A null result shows a failure
     * message; otherwise the question dialog opens, and that method moves itself onto the UI
     * thread.
     */
    public void getSecurityQuestion(final Activity activity, final QCL_Server server, final Handler handler, final QBW_CommandResultController systemLoginCrc)
    {
        DebugLog.log( "getSecurityQuestion" );
        Thread getSecurityQuestionThread = new Thread()
        {
            @Override
            public void run()
            {
                sendProgressDialogMessage( handler, true );
                DebugLog.log( "appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(activity) );
                systemLoginCrc.resetCancel();
                QmediaStationApiWrapper api = QmediaShareResource.getSingletonObject().getQMediaAPI( activity );
                mSecurityQuestion = api.getSecurityQuestion(server, systemLoginCrc);
                int sendResult = 0;
                if( mSecurityQuestion == null )
                {
                    sendResult = 1;
                }
                sendProgressDialogMessage(handler, false);
                String appName = activity.getString(R.string.qmanager);

                if( sendResult == 0 )
                {
                    show2StepVerificationQuestionDlg( activity, server, handler, systemLoginCrc );
                }
                else if( sendResult == 1 )
                {
                    String msg = activity.getString(R.string.failed_to_get_security_question);
                    QBU_DialogManagerV2.showMessageDialog( activity, "", msg );
                }
            }
        };
        getSecurityQuestionThread.start();
    }

    /**
     * On its own thread it re-arms the controller and asks the server to email a code. Result 1
     * means sent, 0 means failed, and any other value means the email service is disabled. The
     * message is formatted with the app name.
     */
    public void sendSecurityCodeByMail(final Context context, final QCL_Server server, final Handler handler, final QBW_CommandResultController systemLoginCrc )
    {
        Thread sendSecurityCodeByMailThread = new Thread()
        {
            @Override
            public void run()
            {
                sendProgressDialogMessage( handler, true );
                DebugLog.log( "appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(context) );
                systemLoginCrc.resetCancel();
                QmediaStationApiWrapper api = QmediaShareResource.getSingletonObject().getQMediaAPI();
                int sendResult = api.sendSecurityCodeByMail(server, systemLoginCrc);
                DebugLog.log( "sendResult = " + sendResult );
                sendProgressDialogMessage(handler, false);
                String appName = context.getString(R.string.qmanager);
                String msg;

                if( sendResult == 1 )
                {
                    msg = context.getString(R.string.a_security_code_has_been_emailed_to_you);
                }
                else if( sendResult == 0 )
                {
                    msg = context.getString(R.string.failed_to_email_the_security_code);
                }
                else
                {
                    msg = context.getString(R.string.the_email_notification_service_is_currently_disabled);
                }

                msg = String.format( msg, appName);
                QBU_DialogManagerV2.showMessageDialog( context, "", msg );
            }
        };
        sendSecurityCodeByMailThread.start();
    }

    private String getStationString(Context context, int stationType){
        switch (stationType)
        {
            case 0:
                return context.getString(R.string.video_station);

            case 1:
                return context.getString(R.string.photo_station);

            case 2:
                return context.getString(R.string.music_station);
        }

        return "";
    }

    /**
     * Always flags the message as a progress message, so LoginErrorHanlder forwards it; what is 1
     * to show and 2 to hide.
     */
    private void sendProgressDialogMessage(final Handler handler, boolean isProgressDialogEnable){
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_PROGRESS_DIALOG, true);
        msg.setData( bundle );
        msg.what = isProgressDialogEnable?1:2;
        handler.sendMessage(msg);
    }

    /**
     * Whether the security-answer tries are used up. A count or limit that does not parse leaves
     * the limit not reached, as the code dialog's "verify another way" lets it go ahead.
     */
    private static boolean isEmergencyTryLimitReached(QBW_CommandResultController crc)
    {
        try
        {
            return Integer.parseInt( crc.getEmergencyTryCount() ) >= Integer.parseInt( crc.getEmergencyTryLimit() );
        }
        catch( NumberFormatException nfe )
        {
            nfe.printStackTrace();
            return false;
        }
    }

    /**
     * Checks firmware before the code. A non-empty version that validNASFWversion rejects against
     * "4.3.0" becomes 11; an empty version skips the check. 129 is an error, and 41 is one too but
     * becomes 2 once mServer's certificate is accepted. All other codes, including the
     * install/enable and permission ones, let the login go on.
     */
    private boolean isLoginHasError(QBW_CommandResultController resController, String firmwareVersion)
    {
        // Check firmware version
        if ( (!firmwareVersion.isEmpty()) && (!QCL_FirmwareParserUtil.validNASFWversion("4.3.0", firmwareVersion)) )
        {
            resController.setErrorCode(11);
            return true;
        }

        switch (resController.getErrorCode() )
        {
            case 129:
                return true;

            case 41:
                if (mServer.isSslCertificatePass())
                    resController.setErrorCode(2);

                return true;
            default:
                return false;
        }
    }

    /**
     * Starts at 2 and walks stations 0..size-1. A 3, 11, 41 or 129 wins and stops the walk, with
     * 129 also storing the redirect. Install/enable codes record 116 and pick 116 if nothing was
     * chosen. 19, 22 and 34 record themselves. Example: video 0, photo 116, music 22 gives 116
     * with {1:116, 2:22}; video 116, photo 3 gives 3 with only {0:116}.
     */
    private int updateSpecialErrorMapAndBundle(HashMap<Integer, QBW_CommandResultController> resultControllerMap, HashMap<Integer,Integer> errorCodeMap, Bundle bundle, boolean isFirstAdd)
    {
        int resultCode = 2;
        if( resultControllerMap == null )
            return resultCode;

        for(int i=0; i<resultControllerMap.size(); i++)
        {
            int errorCode = resultControllerMap.get(i).getErrorCode();
            boolean isBreak = false;

            switch (errorCode)
            {
                case 3:
                case 11:
                case 41:
                    if (bundle != null){
                        bundle.putBoolean(QmediaConnectionHelper.KEY_IS_FIRST_ADD, isFirstAdd);
                    }
                    resultCode = errorCode;
                    isBreak = true;
                    break;
                case 129:
                    if (bundle != null) {
                        String redirectIp = resultControllerMap.get(i).getRedirectIpAddress();
                        String redirectPort = resultControllerMap.get(i).getRedirectPort();
                        bundle.putString(QmediaConnectionHelper.KEY_REDIRECT_IP, redirectIp);
                        bundle.putString(QmediaConnectionHelper.KEY_REDIRECT_PORT, redirectPort);
                        bundle.putBoolean(QmediaConnectionHelper.KEY_IS_FIRST_ADD, isFirstAdd);
                    }
                    resultCode = errorCode;
                    isBreak = true;
                    break;
                case 17:
                case 18:
                case 20:
                case 21:
                case 32:
                case 33:
                case 35:
                case 36:
                case 37:
                case 91:
                case 116:
                    // Only the first install-type code sets 116 and the first-add flag; after that
                    // resultCode is no longer 2 and later ones only record their station.
                    if( resultCode == 2)
                    {
                        if (bundle != null)
                            bundle.putBoolean(QmediaConnectionHelper.KEY_IS_FIRST_ADD, isFirstAdd);
                        resultCode = 116;
                    }
                    errorCodeMap.put(i, 116);
                    break;
                case 19:
                case 22:
                case 34:
                    // station-specific permission errors keep their own code
                    errorCodeMap.put(i, errorCode);
                    break;
            }
            // Stops at the first deciding code, so stations after it are not recorded in
            // errorCodeMap.
            if(isBreak)
                break;
        }
        return resultCode;
    }
}

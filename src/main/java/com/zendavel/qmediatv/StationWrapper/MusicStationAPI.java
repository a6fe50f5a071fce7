/*
 * Wraps the music station result controller so the app can authenticate with a NAS, fetch paged
 * music and playlist lists, build stream URLs, download files and load cover art. Before most
 * requests the cached session is replaced by the connection helper's music session. Results are
 * copied into caller-supplied list objects, and an int status is returned: 0 on success, -1 when
 * nothing came back, -9 when no controller exists, and for most list calls -5 when the network is
 * down. login walks the candidate addresses, confirms the device by cuid or MAC0, and
 * authenticates on up to three ports. On success it stores the new session and updates the
 * server's ports and flags. Only the Context constructor creates the controller and the Handler,
 * so instances built without a Context return -9 from every request.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendavel.qdk.qtshttpapi.musicstation.AuthLoginResultInfo;
import com.zendavel.qdk.qtshttpapi.musicstation.QTSHttpMusicAPIResult;
import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationDefineValue;
import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationUtil;
import com.zendavel.qdk.qtshttpapi.musicstation.ResultController;
import com.zendavel.qdk.qtshttpapi.musicstation.SystemAuthLoginResultInfo;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_CuidInfo;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * <pre>
 * Description:
 *              MusicStationAPI is a wrapper API for library
 * </pre>
 */
public class MusicStationAPI {
    /**
     * Used for the no-network toast and for network checks; stays null when the no-argument
     * constructor is used, so neither can work then.
     */
    private Context mContext                        = null;
    /**
     * Filled in from the session by updateServer and updateSession; checkNetworkAvailable passes
     * it to needCheckNetwork to decide whether a check is needed at all.
     */
    private QCL_Server mServer                      = null;
    /**
     * Background refresh started by getPlayURL; kept so that a new one starts only after the
     * previous one has finished.
     */
    private Thread mGetSessionThread                = null;
    /**
     * Shared session used by every request. checkSession, updateSession, updateServer, setSession
     * and a successful login replace it, and some of these writes happen on background threads.
     */
    private QCL_Session mSession                    = null;
    /**
     * ResultController singleton, set only by the Context constructor; while it is null the
     * request methods skip the network and return -9.
     */
    private ResultController mController            = null;
    /**
     * Runs the no-network toast on the thread that built this object; it stays null if that thread
     * could not create a Handler.
     */
    private Handler mHandler                        = null;
    private Thread mNetworkStatusThread             = null;
    /**
     * Status of the most recent call. Each request method resets it on entry and returns it, so
     * two calls running at once overwrite each other's value.
     */
    private int mRet                                = 0;
    private NetworkStatusListener mNetworkStatusListener = new NetworkStatusListener();
    /**
     * Last parsed authentication reply. login sets it and checkMusicAppVersion reads the app
     * version from it, so version checks need a prior login through this instance.
     */
    private AuthLoginResultInfo mAuthLoginResultInfo = null;
    /**
     * Total item count from the last list fetch; most list methods reset it to 0 on entry.
     */
    private int mTotalSize                          = 0;
    /**
     * Set by getSpecificList on every call to decide whether the returned entries are re-sorted by
     * track number.
     */
    private boolean mSortByTrack                    = false;
    /**
     * While false, getSpecificPlaylist drops entries of file type "radio" whenever the caller asks
     * it to check for radio.
     */
    private boolean mIsMusicRemoteMode              = false;

    /**
     * Loopback address that login puts in place of the cloud-link marker addresses. It also picks
     * the longer timeout and turns off the port fallbacks for tunnel connections.
     */
    public static final String TUTK_TUNNEL_HOST     = "127.0.0.1";

    /**
     * Default result controller for session lookups, searches and image URIs; callers have no
     * handle on it, so those requests cannot be cancelled from outside.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * Replaced on every download so that cancelGetFileFromServer cancels only the transfer in
     * progress.
     */
    private QBW_CommandResultController mGetFileResultController = new QBW_CommandResultController();

    public static final int PLATFORM_ARM            = 1;
    public static final int PLATFORM_X86            = 2;

    /**
     * Selects a branch in the list methods: getMusicList handles the browse modes from ARTIST to
     * PRIVATE_COLLECTION_FOLDER, except the playlist modes; getRandomList handles ARTIST to SONG;
     * getPlaylist handles the user, public, combined and smart playlist modes. Any other value
     * logs an error and leaves the result null, so the method returns -1.
     */
    public static final int LIST_MODE_NONE          = 0;
    public static final int LIST_MODE_ARTIST        = 1;
    public static final int LIST_MODE_ALBUM         = 2;
    public static final int LIST_MODE_GENRE         = 3;
    public static final int LIST_MODE_SONG          = 4;
    public static final int LIST_MODE_FOLDER        = 5;
    public static final int LIST_MODE_RECENT_NEW    = 6;
    public static final int LIST_MODE_MY_FAVORITE   = 7;
    public static final int LIST_MODE_PLAYLIST_USER = 8;
    public static final int LIST_MODE_PLAYLIST_PUBLIC = 9;
    public static final int LIST_MODE_PLAYLIST_COMBINE = 10;
    public static final int LIST_MODE_FREQUENTELY_PLAY = 11;
    public static final int LIST_MODE_TRASH_CAN     = 12;
    public static final int LIST_MODE_PRIVATE_COLLECTION = 13;
    public static final int LIST_MODE_QSYNC = 14;
    public static final int LIST_MODE_QSYNC_FOLDER = 15;
    public static final int LIST_MODE_PRIVATE_COLLECTION_FOLDER = 16;
    public static final int LIST_MODE_RANDOM        = 17;
    public static final int LIST_MODE_SMART_PLAYLIST = 18;
    public static final int LIST_MODE_SEARCH        = 19;

    /**
     * Values a caller can pass as searchBy to getSearchSongList; they go to the controller
     * unchanged.
     */
    public static final String SEARCH_ALL   = "all";
    public static final String SEARCH_NAME  = "name";
    public static final String SEARCH_ARTIST= "artist";
    public static final String SEARCH_ALBUM = "album";

    /**
     * Modes accepted only by getSpotlightMusicList; each one maps to a spotlight request that
     * takes no page arguments.
     */
    public static final int LIST_MODE_SPOTLIGHT_RANDOM_100 = 20;
    public static final int LIST_MODE_SPOTLIGHT_LAST_IMPORT = 21;
    public static final int LIST_MODE_SPOTLIGHT_MOST_PLAYED = 22;
    public static final int LIST_MODE_SPOTLIGHT_TOP_RATING = 23;
    public static final int LIST_MODE_SPOTLIGHT_NEVER_PLAY = 24;

    /**
     * Drill-down modes: getSpecificList accepts ARTIST_INSIDE, ALBUM_INSIDE and GENRE_INSIDE (plus
     * FOLDER), and getSpecificPlaylist accepts PLAYLIST_INSIDE and SMART_PLAYLIST_INSIDE (plus the
     * user and public playlist modes).
     */
    public static final int LIST_MODE_ARTIST_INSIDE = 25;
    public static final int LIST_MODE_ALBUM_INSIDE = 26;
    public static final int LIST_MODE_GENRE_INSIDE = 27;
    public static final int LIST_MODE_PLAYLIST_INSIDE  = 28;
    public static final int LIST_MODE_SMART_PLAYLIST_INSIDE = 29;

    /**
     * Both arguments are ignored, and every call posts the same noNetwork toast. Interrupting the
     * previous thread only sets its interrupt flag; a post it has already made still shows, and
     * removeCallbacks in checkNetworkAvailable is what drops pending toasts.
     */
    class NetworkStatusListener implements StatusListener{
        @Override
        public void sendInformation(int message, int length) {
            if(mNetworkStatusThread!=null) {
                mNetworkStatusThread.interrupt();
            }

            // The short-lived thread only posts to mHandler, so the toast itself runs on the
            // Handler's thread and not on the thread that found the network down.
            mNetworkStatusThread = new Thread() {
                @Override
                public void run() {
                    if(mHandler!=null) {
                        mHandler.post(mUpdateNetworkResults);
                    }
                }
            };
            mNetworkStatusThread.start();
        }
    }

    /**
     * Callback used to report that the network is unavailable; the message and length are passed
     * but NetworkStatusListener does not use them.
     */
    public interface StatusListener {
        void sendInformation(int message, int length);
    }

    /**
     * A single shared instance, so mHandler.removeCallbacks can withdraw every queued toast once
     * the network is back.
     */
    final Runnable mUpdateNetworkResults = new Runnable() {
        public void run() {
            Toast.makeText(mContext, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Starts the background session lookup. The controller and Handler stay null, so the request
     * methods return -9 on an instance built this way.
     */
    public MusicStationAPI() {
        updateServer();
    }

    /**
     * this() runs first, so the session lookup thread is already running when mContext is
     * assigned. new Handler() throws on a thread without a Looper; that failure is logged and
     * mHandler stays null, which silences the no-network toast without stopping the other methods.
     */
    public MusicStationAPI(Context context){
        this();
        mContext = context;

        if(mController==null){
            mController = ResultController.getInstance();
            mController.init(context);
        }
        try{
            if(mHandler==null) {
                mHandler = new Handler();
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }
    /**
     * mServer is filled in asynchronously by updateServer, so this can return false just after
     * construction even when a session exists.
     */
    public boolean hasServer() {
        if(mServer ==null){
            return false;
        }
        return true;
    }

    /**
     * Fire-and-forget lookup: nothing waits for it, and mServer is left unchanged when the helper
     * returns no session.
     */
    public void updateServer() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                mSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(mCommandResultController);
                if (mSession != null) {
                    mServer = mSession.getServer();
                }
            }
        });
        t.start();
    }

    public void setSession(QCL_Session session) {
        mSession = session;
    }

    /**
     * Returns an empty string when no session is cached; otherwise the server unique ID of the
     * session's server.
     */
    public String getServerId() {
        if(mSession!=null)
            return mSession.getServer().getUniqueID();
        return "";
    }

    /**
     * Reads the server from mSession, not from mServer, so a session has to be set first.
     */
    public QCL_Server getServer() {
        return mSession.getServer();
    }

    /**
     * Blocks while the helper fetches a music session, passing true as its extra argument and
     * using a throwaway result controller; getPlayURL runs it on a background thread.
     */
    public void updateSession() {
        QBW_CommandResultController cmdResult = new QBW_CommandResultController();
        QmediaConnectionHelper connHelper = QmediaConnectionHelper.getSingletonObject();
        mSession = connHelper.getMusicSession(cmdResult, true);

        if (mSession != null) {
            mServer = mSession.getServer();
        }
    }

    /**
     * Get URL for music playing
     * @param fileItem is audio entry object reference
     * @param getSession refreshes the session in the background when none is set
     * @return play URL, or an empty string when no session is available
     */
    public String getPlayURL(QCL_AudioEntry fileItem, boolean getSession){
        // A refresh starts only when the caller asks for one, no session is cached and no earlier
        // refresh is still running. This call still sees mSession as null and returns an empty
        // string, so the URL is available only on a later call.
        if(getSession && mSession==null && (mGetSessionThread == null || !mGetSessionThread.isAlive())){
            mGetSessionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    updateSession();
                }
            });
            mGetSessionThread.start();
        }

        boolean useSSL              = true;
        if (null != fileItem && mSession != null) {
            String tmpPath = fileItem.getLinkID();

            String tmpExtension = fileItem.getExtension();
            String sslPrefix          = mSession.getSSL();
            if(sslPrefix.equals("https://")) {
                useSSL = true;
            }
            else {
                useSSL = false;
            }
            return String.format(Locale.US, (useSSL ? "https" : "http")+ "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone&addcounts=1", mSession.getServerHost(), mSession.getPortInt(), mSession.getSid(), tmpPath, tmpExtension);
        }
        else {
            return "";
        }
    }


    /**
     * Download file from NAS.
     * @param file is the local destination file
     * @param folderPath is the local folder path
     */
    public int getFileFromServer(QCL_File file, String folderPath, String fileName, QCL_PercentageListener listener, boolean isResume) {
        // Unlike the list methods, an unavailable network returns -1 here rather than -5; a
        // positive value from the controller becomes 0 and anything else stays -1.
        mRet                    = -1;
        boolean isNetAvailable  = checkNetworkAvailable(true);
        if(!isNetAvailable){
            return mRet;
        }

        long time = System.currentTimeMillis();

        if(mController!=null) {
            // The new controller is used both for the session lookup and for the transfer, so a
            // cancel stops whichever of the two is running.
            mGetFileResultController = new QBW_CommandResultController();
            QmediaConnectionHelper connHelper = QmediaConnectionHelper.getSingletonObject();
            mSession = connHelper.getMusicSession(mGetFileResultController);
            if (mController.getFileFromServer(mSession, mGetFileResultController, file, folderPath, fileName, listener, isResume) > 0) {
                mRet = 0;
            }
        } else {
            mRet = -9;
        }
        DebugLog.log("getFileFromServer() time: " + (System.currentTimeMillis() - time) + "ms" + " ,result: " + mRet);
        return mRet;
    }

    /**
     * A check happens only when needCheckNetwork says the current server needs one. Offline
     * triggers the toast if asked. Online removes any queued toast so a stale message does not
     * appear after the connection comes back.
     */
    private boolean checkNetworkAvailable(boolean isShowToast){
        if(QBW_NetworkUtil.needCheckNetwork(mServer)){
            //Check network status
            if(!QBW_NetworkUtil.networkIsAvailable(mContext)) {
                if(isShowToast) {
                    mNetworkStatusListener.sendInformation(R.string.noNetwork, Toast.LENGTH_LONG);
                }
                return false;
            }
            else if (mHandler!= null && mUpdateNetworkResults != null) {
                mHandler.removeCallbacks(mUpdateNetworkResults);
            }
        }

        return true;
    }

    /**
     * Variant with no toast that falls back to the cached server when none is passed, for callers
     * that want a plain yes or no.
     */
    public boolean checkNetworkAvailable(Context context, QCL_Server server){
        if(QBW_NetworkUtil.needCheckNetwork(server == null?mServer:server)){
            //Check network status
            return QBW_NetworkUtil.networkIsAvailable(context);
        }
        return true;
    }

    public void cancelGetFileFromServer(){
        if(mGetFileResultController != null) {
            mGetFileResultController.cancel();
        }
    }

    /**
     * Returns 0 whenever a controller exists, even if the request gave no data; domainIPList is
     * filled only when result data is present.
     */
    public int getDomainIPList(QCL_Session session, QCL_DomainIPList domainIPList, QBW_CommandResultController commandResultController){
        mRet = 0;
        long time = System.currentTimeMillis();
        if(mController!=null) {
            QTSHttpMusicAPIResult result = mController.getHostnameAndExternalIpAddress(session, commandResultController);
            if(result != null && result.getResultData() != null){
                domainIPList.setDomainIPList((QCL_DomainIPList)result.getResultData());
            }
        } else {
            mRet = -9;
        }
        DebugLog.log("getDomainIPList() time: " + (System.currentTimeMillis() - time) + "ms" + " ,result: " + mRet);
        return mRet;
    }

    /**
     * Get music list from server by different type
     * @param outputListInfo is a list object containers
     * @param listType is one of the LIST_MODE_* values
     * @param soryBy is the sort field
     * @param direction is asc/desc
     * @return
     */
    public int getMusicList(QCL_AudioListInfo outputListInfo, int listType, int currentPage, int pageSizeLimit, QtsMusicStationDefineValue.MusicSortingType soryBy, QtsMusicStationDefineValue.SortingDirection direction, QBW_CommandResultController commandResultController){
        // Starts at -1 so that an unknown list type or an empty reply is reported as a failure
        // without any special branch.
        mRet = -1;

        boolean isNetAvailable = checkNetworkAvailable(true);
        if(!isNetAvailable){
            mRet = -5;
            return mRet;
        }

        long time = System.currentTimeMillis();
        mTotalSize = 0;
        if(mController != null) {
            // Refreshes mSession from the connection helper on every call, so a session replaced
            // elsewhere is picked up before the request goes out.
            checkSession();
            QTSHttpMusicAPIResult result = null;
            // The sort enums become the strings the station API expects, once, before the switch,
            // so every branch sends the same sort parameters.
            String sortByString = QtsMusicStationUtil.transferMusicSortTypeIntToString(soryBy);
            String directionString = QtsMusicStationUtil.transferSortDirectionIntToString(direction);
            switch (listType) {
                case LIST_MODE_ARTIST:
                    result = mController.getArtistList(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_ALBUM:
                    result = mController.getAlbumList(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_GENRE:
                    result = mController.getGenreList(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_SONG:
                    result = mController.getSongList(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_FOLDER:
                    result = mController.getFolderList(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_RECENT_NEW:
                    result = mController.getRecentNewList(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_MY_FAVORITE:
                    result = mController.getMyFavorite(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_FREQUENTELY_PLAY:
                    result = mController.getFrequentelyPlay(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_TRASH_CAN:
                    result = mController.getTrashCan(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_PRIVATE_COLLECTION:
                    result = mController.getPrivateCollection(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_QSYNC:
                    result = mController.getQsync(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_QSYNC_FOLDER:
                    result = mController.getQsyncFolderList(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_PRIVATE_COLLECTION_FOLDER:
                    result = mController.getPrivateCollectionFolderList(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                default:
                    DebugLog.logE("Get music list invalid type mode");
                    break;
            }
            // Only a reply with result data counts as success. outputListInfo may be null;
            // mTotalSize is updated either way, so a caller can fetch just the count.
            if(result!=null) {
                if(result.getResultData() != null) {
                    QCL_AudioListInfo listInfo = (QCL_AudioListInfo)result.getResultData();
                    if(listInfo!=null) {
                        if(outputListInfo!=null) {
                            outputListInfo.setAudioEntryList(listInfo.getAudioEntryList());
                            outputListInfo.setTotalCounts(listInfo.getTotalCounts());
                            outputListInfo.setCurPage(listInfo.getCurPage());
                            outputListInfo.setPageSize(listInfo.getPageSize());
                        }
                        mTotalSize = listInfo.getTotalCounts();
                        mRet=0;
                    }
                }
            }
        }
        else
        {
            mRet = -9;
        }
        DebugLog.log("getMusicList() time: "+(System.currentTimeMillis()-time)+"ms" +" ,result: "+mRet);
        return mRet;
    }

    /**
     * Get spotlight music list from server by different type
     * @param listType is one of the LIST_MODE_SPOTLIGHT_* values
     * @return
     */
    public int getSpotlightMusicList(QCL_AudioListInfo outputListInfo, int listType, int pageSizeLimit, QBW_CommandResultController commandResultController){
        mRet = -1;

        boolean isNetAvailable = checkNetworkAvailable(true);
        if(!isNetAvailable){
            mRet = -5;
            return mRet;
        }

        long time = System.currentTimeMillis();
        mTotalSize = 0;
        if(mController != null) {
            checkSession();
            QTSHttpMusicAPIResult result = null;
            switch (listType) {
                case LIST_MODE_SPOTLIGHT_RANDOM_100:
                    result = mController.getSpotlightRandom100List(mSession, commandResultController);
                    break;
                case LIST_MODE_SPOTLIGHT_LAST_IMPORT:
                    result = mController.getSpotlightLastImportList(mSession, commandResultController);
                    break;
                case LIST_MODE_SPOTLIGHT_MOST_PLAYED:
                    result = mController.getSpotlightMostPlayedList(mSession, commandResultController);
                    break;
                case LIST_MODE_SPOTLIGHT_TOP_RATING:
                    result = mController.getSpotlightTopRatingList(mSession, commandResultController);
                    break;
                case LIST_MODE_SPOTLIGHT_NEVER_PLAY:
                    result = mController.getSpotlightNeverPlayList(mSession, commandResultController);
                    break;
                default:
                    DebugLog.logE("Get music list invalid type mode");
                    break;
            }
            if(result!=null) {
                if(result.getResultData() != null) {
                    QCL_AudioListInfo listInfo = (QCL_AudioListInfo)result.getResultData();
                    if(listInfo!=null) {
                        if(outputListInfo!=null) {
                            outputListInfo.setAudioEntryList(listInfo.getAudioEntryList());
                            if(listInfo.getAudioEntryList() != null) {
                                outputListInfo.setTotalCounts(listInfo.getAudioEntryList().size());
                            }
                            outputListInfo.setPageSize(pageSizeLimit);
                            mTotalSize = outputListInfo.getTotalCounts();
                        }
                        mRet=0;
                    }
                }
            }
        }
        else
        {
            mRet = -9;
        }
        DebugLog.log("getMusicList() time: "+(System.currentTimeMillis()-time)+"ms" +" ,result: "+mRet);
        return mRet;
    }

    /**
     * Passes false so no toast appears, and returns -1 rather than -5 when offline; mTotalSize is
     * not reset or updated here.
     */
    public int getRandomList(QCL_AudioListInfo outputListInfo, int listType, int pageSizeLimit, QBW_CommandResultController commandResultController){
        mRet = -1;
        boolean isNetAvailable = checkNetworkAvailable(false);
        if(!isNetAvailable){
            return mRet;
        }

        long time = System.currentTimeMillis();
        if(mController != null) {
            checkSession();
            QTSHttpMusicAPIResult result = null;
            switch (listType) {
                case LIST_MODE_ARTIST:
                    result = mController.getRandomArtists(mSession, commandResultController, pageSizeLimit);
                    break;
                case LIST_MODE_ALBUM:
                    result = mController.getRandomAlbums(mSession, commandResultController, pageSizeLimit);
                    break;
                case LIST_MODE_GENRE:
                    result = mController.getRandomGenre(mSession, commandResultController, pageSizeLimit);
                    break;
                case LIST_MODE_SONG:
                    result = mController.getRandomSongList(mSession, commandResultController, pageSizeLimit);
                    break;
                default:
                    DebugLog.logE("Get random listinvalid type mode");
                    break;
            }
            if(result!=null) {
                if(result.getResultData() != null) {
                    QCL_AudioListInfo listInfo = (QCL_AudioListInfo)result.getResultData();
                    if(listInfo!=null) {
                        if(outputListInfo!=null) {

                            outputListInfo.setAudioEntryList(listInfo.getAudioEntryList());
                            // When the server reports a total of 0 but sends entries, the entry
                            // count is used instead. Example: total 0 with 3 entries gives 3. An
                            // empty list leaves the output's previous total as it was.
                            if(listInfo.getTotalCounts()==0) {
                                if(listInfo.getAudioEntryList()!=null && listInfo.getAudioEntryList().size() >0) {
                                    outputListInfo.setTotalCounts(listInfo.getAudioEntryList().size());
                                }
                            }
                            else {
                                outputListInfo.setTotalCounts(listInfo.getTotalCounts());
                            }
                            outputListInfo.setCurPage(listInfo.getCurPage());
                            outputListInfo.setPageSize(listInfo.getPageSize());
                        }
                        mRet=0;
                    }
                }
            }
        }
        else
        {
            mRet = -9;
        }
        DebugLog.log("getRandomList() time: "+(System.currentTimeMillis()-time)+"ms" +" ,result: "+mRet);

        return mRet;
    }

    /**
     * Each branch gathers entries into combineEntryList and overwrites the local currentPage and
     * pageSizeLimit with the server's values. The output is written once at the end; mTotalSize is
     * not changed by this method.
     */
    public int getPlaylist(QCL_AudioListInfo outputListInfo, int listType, int pageSizeLimit, int currentPage, QtsMusicStationDefineValue.MusicSortingType soryBy, QtsMusicStationDefineValue.SortingDirection direction, QBW_CommandResultController commandResultController){
        mRet = -1;
        boolean isNetAvailable = checkNetworkAvailable(true);
        if(!isNetAvailable){
            mRet = -5;
            return mRet;
        }

        long time = System.currentTimeMillis();
        if(mController != null) {
            int totalCount = 0;
            String sortByString = QtsMusicStationUtil.transferMusicSortTypeIntToString(soryBy);
            String directionString = QtsMusicStationUtil.transferSortDirectionIntToString(direction);
            checkSession();
            QTSHttpMusicAPIResult result = null;
            ArrayList<QCL_AudioEntry> combineEntryList = new ArrayList<>();
            QCL_AudioListInfo listInfo = null;
            switch (listType) {
                case LIST_MODE_PLAYLIST_USER:
                    result = mController.getUserPlaylist(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    if(result!=null) {
                        if(result.getResultData() != null) {
                            listInfo = (QCL_AudioListInfo)result.getResultData();
                            if(listInfo!=null) {
                                if(outputListInfo!=null) {
                                    if(listInfo.getAudioEntryList() != null) {
                                        combineEntryList.addAll(listInfo.getAudioEntryList());
                                    }
                                    totalCount = listInfo.getTotalCounts();
                                    currentPage = listInfo.getCurPage();
                                    pageSizeLimit = listInfo.getPageSize();
                                }
                                mRet=0;
                            }
                        }
                    }
                    break;
                case LIST_MODE_PLAYLIST_PUBLIC:
                    result = mController.getPublicPlaylist(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                    if(result!=null) {
                        if(result.getResultData() != null) {
                            listInfo = (QCL_AudioListInfo)result.getResultData();
                            if(listInfo!=null) {
                                if(outputListInfo!=null) {
                                    if(listInfo.getAudioEntryList() != null) {
                                        combineEntryList.addAll(listInfo.getAudioEntryList());
                                    }
                                    totalCount = listInfo.getTotalCounts();
                                    currentPage = listInfo.getCurPage();
                                    pageSizeLimit = listInfo.getPageSize();
                                }
                                mRet=0;
                            }
                        }
                    }
                    break;
                case LIST_MODE_PLAYLIST_COMBINE:
                    // Stations that pass checkAPPVersionSupport return both playlist kinds from
                    // one request; others need the two separate requests below.
                    if(MusicCommonResource.checkAPPVersionSupport(QmediaShareResource.getSingletonObject().getQMediaAPI(), mSession, 0) == 1) {
                        result = mController.getPlaylist(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                        if(result!=null) {
                            if(result.getResultData() != null) {
                                listInfo = (QCL_AudioListInfo)result.getResultData();
                                if(listInfo!=null) {
                                    if(outputListInfo!=null) {
                                        if(listInfo.getAudioEntryList() != null) {
                                            combineEntryList.addAll(listInfo.getAudioEntryList());
                                        }
                                        totalCount = listInfo.getTotalCounts();
                                        currentPage = listInfo.getCurPage();
                                        pageSizeLimit = listInfo.getPageSize();
                                    }
                                    mRet=0;
                                }
                            }
                        }
                    } else {
                        // older station: combine the public and the user playlists
                        result = mController.getPublicPlaylist(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                        // Both requests use the caller's page and page size, so page 2 of size 20
                        // fetches page 2 of each list and can return up to 40 entries. The local
                        // currentPage and pageSizeLimit keep the caller's values.
                        if(result!=null && result.getResultData() != null) {
                            listInfo = (QCL_AudioListInfo)result.getResultData();
                            if(listInfo!=null) {
                                if(outputListInfo!=null) {
                                    if(listInfo.getAudioEntryList() != null) {
                                        combineEntryList.addAll(listInfo.getAudioEntryList());
                                    }
                                    totalCount = listInfo.getTotalCounts();
                                }
                                mRet=0;
                            }
                        }

                        result = mController.getUserPlaylist(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString);
                        if(result!=null && result.getResultData() != null) {
                            listInfo = (QCL_AudioListInfo)result.getResultData();
                            if(listInfo!=null) {
                                if(outputListInfo!=null) {
                                    if(listInfo.getAudioEntryList() != null) {
                                        combineEntryList.addAll(listInfo.getAudioEntryList());
                                    }
                                    // Totals add up across both lists. Example: 5 public and 7
                                    // user playlists give totalCount 12.
                                    totalCount = totalCount + listInfo.getTotalCounts();
                                }
                                // Bitwise AND with 0 always gives 0, so a successful user request
                                // reports success whatever the public request returned.
                                mRet=mRet&0;
                            }
                        }
                    }
                    break;
                case LIST_MODE_SMART_PLAYLIST:
                    if(MusicCommonResource.checkAPPVersionSupport(QmediaShareResource.getSingletonObject().getQMediaAPI(), mSession, 0) == 1) {
                        // The trailing true asks the same playlist request for the smart variant;
                        // stations that fail the version check get no request, and the method
                        // returns -1.
                        result = mController.getPlaylist(mSession, commandResultController, currentPage, pageSizeLimit, sortByString, directionString, true);
                        if(result!=null) {
                            if(result.getResultData() != null) {
                                listInfo = (QCL_AudioListInfo)result.getResultData();
                                if(listInfo!=null) {
                                    if(outputListInfo!=null) {
                                        if (listInfo.getAudioEntryList() != null) {
                                            combineEntryList.addAll(listInfo.getAudioEntryList());
                                        }
                                        totalCount = listInfo.getTotalCounts();
                                        currentPage = listInfo.getCurPage();
                                        pageSizeLimit = listInfo.getPageSize();
                                    }
                                    mRet=0;
                                }
                            }
                        }
                    }
                    else {
                        DebugLog.logE("Get play listthis firmware doesn't support smart playlist");
                    }
                    break;
                default:
                    DebugLog.logE("Get play listinvalid type mode");
                    break;
            }

            // The output changes only when at least one entry came back, so an empty reply returns
            // 0 but leaves outputListInfo holding its earlier contents.
            if(combineEntryList.size() > 0) {
                if(outputListInfo != null) {
                    outputListInfo.setAudioEntryList(combineEntryList);
                    outputListInfo.setTotalCounts(totalCount);
                    outputListInfo.setCurPage(currentPage);
                    outputListInfo.setPageSize(pageSizeLimit);
                }
            }
        }
        else
        {
            mRet = -9;
        }
        DebugLog.log("getPlaylist() time: "+(System.currentTimeMillis()-time)+"ms" +" ,result: "+mRet);

        return mRet;
    }

    /**
     * Lists the entries inside one folder, artist, album or genre identified by id. The firmware
     * version of the session's server decides whether entries are re-sorted here by track number.
     */
    public int getSpecificList(QCL_AudioListInfo outputListInfo, String id, int listType, int currentPage, int pageSizeLimit, QtsMusicStationDefineValue.MusicSortingType soryBy, QtsMusicStationDefineValue.SortingDirection direction, QBW_CommandResultController commandResultController){
        mRet = -1;
        boolean isNetAvailable = checkNetworkAvailable(true);
        if(!isNetAvailable){
            mRet = -5;
            return mRet;
        }

        long time = System.currentTimeMillis();
        mTotalSize = 0;
        if(mController != null) {
            String sortByString = QtsMusicStationUtil.transferMusicSortTypeIntToString(soryBy);
            String directionString = QtsMusicStationUtil.transferSortDirectionIntToString(direction);
            checkSession();
            QTSHttpMusicAPIResult result = null;
            String currentVersion = "";
            if(mSession!=null)
            {
                // Stays an empty string when checkSession left no session, and the version
                // comparison below then runs on the empty string.
                currentVersion   = mSession.getServer().getFWversion();
            }
            switch (listType) {
                case LIST_MODE_FOLDER:
                    mSortByTrack = false;
                    result = mController.getFolderDetailInfoList(mSession, commandResultController, id, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_ARTIST_INSIDE:
                    // When compareNASFWversion("4.1.1", firmware) is non-negative the server order
                    // is kept; otherwise the entries are sorted locally by track number. Only
                    // artist and album detail lists are ever re-sorted.
                    if(QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", currentVersion) >=0) {
                        mSortByTrack = false;
                    } else {
                        mSortByTrack = true;
                    }
                    result = mController.getArtistDetailInfoList(mSession, commandResultController, id, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_ALBUM_INSIDE:
                    if(QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", currentVersion) >=0) {
                        mSortByTrack = false;
                    } else {
                        mSortByTrack = true;
                    }
                    result = mController.getAlbumDetailInfoList(mSession, commandResultController, id, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_GENRE_INSIDE:
                    mSortByTrack = false;
                    result = mController.getGenreDetailInfoList(mSession, commandResultController, id, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                default:
                    DebugLog.logE("Get specific listinvalid type mode");
                    break;
            }
            if(result!=null) {
                if(result.getResultData() != null) {
                    QCL_AudioListInfo listInfo = (QCL_AudioListInfo)result.getResultData();
                    if(listInfo!=null) {
                        if(outputListInfo!=null) {
                            outputListInfo.setAudioEntryList(listInfo.getAudioEntryList());
                            outputListInfo.setTotalCounts(listInfo.getTotalCounts());
                            outputListInfo.setCurPage(listInfo.getCurPage());
                            outputListInfo.setPageSize(listInfo.getPageSize());
                        }
                        mTotalSize = listInfo.getTotalCounts();
                        // Sorts the list now held by outputListInfo in place. It is the same list
                        // object the result holds, so the sort needs a non-null output.
                        if(mSortByTrack && outputListInfo!=null && outputListInfo.getAudioEntryList()!=null) {
                            Collections.sort(outputListInfo.getAudioEntryList(), new MusicCommonResource.TrackNumberComparator());
                        }
                    }
                    // Success depends only on result data being present, not on outputListInfo
                    // being given.
                    mRet=0;
                }
            }
        }
        else
        {
            mRet = -9;
        }
        DebugLog.log("getSpecificList() time: "+(System.currentTimeMillis()-time)+"ms" +" ,result: "+mRet);

        return mRet;
    }

    /**
     * Fetches the entries of one playlist by id. When checkRadio is set and mIsMusicRemoteMode is
     * false, entries with file type "radio" are left out before the output is written.
     */
    public int getSpecificPlaylist(QCL_AudioListInfo outputListInfo, String id, int listType, int currentPage, int pageSizeLimit, boolean checkRadio, QtsMusicStationDefineValue.MusicSortingType soryBy, QtsMusicStationDefineValue.SortingDirection direction, QBW_CommandResultController commandResultController) {
        mRet = -1;
        boolean isNetAvailable = checkNetworkAvailable(true);
        if(!isNetAvailable){
            mRet = -5;
            return mRet;
        }

        long time = System.currentTimeMillis();
        mTotalSize = 0;
        if(mController != null) {
            String sortByString = QtsMusicStationUtil.transferMusicSortTypeIntToString(soryBy);
            String directionString = QtsMusicStationUtil.transferSortDirectionIntToString(direction);
            checkSession();
            QTSHttpMusicAPIResult result = null;
            switch (listType) {
                case LIST_MODE_PLAYLIST_USER:
                    result = mController.getUserPlaylistDetail(mSession, commandResultController, id, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_PLAYLIST_PUBLIC:
                    result = mController.getPublicPlaylistDetail(mSession, commandResultController, id, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                case LIST_MODE_SMART_PLAYLIST_INSIDE :
                case LIST_MODE_PLAYLIST_INSIDE:
                    result = mController.getPlaylistDetail(mSession, commandResultController, id, currentPage, pageSizeLimit, sortByString, directionString);
                    break;
                default:
                    DebugLog.logE("Get specific play listinvalid type mode");
                    break;
            }
            if (result != null) {
                if (result.getResultData() != null) {
                    QCL_AudioListInfo listInfo = (QCL_AudioListInfo) result.getResultData();
                    if (listInfo != null) {
                        ArrayList<QCL_AudioEntry> audioEntryList = new ArrayList<QCL_AudioEntry>();
                        if(listInfo.getAudioEntryList() != null) {
                            for(QCL_AudioEntry audioEntry : listInfo.getAudioEntryList()) {
                                String fileType = audioEntry.getFileType();
                                if(checkRadio && fileType != null && fileType.equals("radio") && !mIsMusicRemoteMode) {
                                    continue;
                                }
                                else {
                                    audioEntryList.add(audioEntry);
                                }
                            }
                        }
                        // The total keeps the server's count even after radio entries are filtered
                        // out. Example: 10 entries with 2 radio give an 8-entry list but a total
                        // of 10.
                        mTotalSize = listInfo.getTotalCounts();

                        if(outputListInfo != null) {
                            outputListInfo.setCurPage(listInfo.getCurPage());
                            outputListInfo.setPageSize(listInfo.getPageSize());
                            outputListInfo.setTotalCounts(mTotalSize);
                            outputListInfo.setAudioEntryList(audioEntryList);
                        }
                    }
                    mRet = 0;
                }
            }
        }
        else
        {
            mRet = -9;
        }
        DebugLog.log("getSpecificPlaylist() time: "+(System.currentTimeMillis()-time)+"ms" +" ,result: "+mRet);

        return mRet;
    }

    /**
     * Uses the shared mCommandResultController instead of a caller's, and returns -1 (not -5) when
     * offline. Total counts fall back to the entry count in the same way as getRandomList.
     */
    public int getSearchSongList(QCL_AudioListInfo outputListInfo, int currentPage, int pageSizeLimit, String searchBy, String searchKeyword) {
        mRet = -1;
        boolean isNetAvailable = checkNetworkAvailable(true);
        if(!isNetAvailable){
            return mRet;
        }

        long time = System.currentTimeMillis();
        if(mController != null) {
            checkSession();
            QTSHttpMusicAPIResult result = mController.getSearchSongList(mSession, mCommandResultController, currentPage, pageSizeLimit, searchBy, searchKeyword);
            if(result!=null) {
                if(result.getResultData() != null) {
                    QCL_AudioListInfo listInfo = (QCL_AudioListInfo)result.getResultData();
                    if(listInfo!=null) {
                        if(outputListInfo!=null) {
                            outputListInfo.setAudioEntryList(listInfo.getAudioEntryList());
                            if(listInfo.getTotalCounts()==0) {
                                if(listInfo.getAudioEntryList()!=null && listInfo.getAudioEntryList().size() > 0) {
                                    outputListInfo.setTotalCounts(listInfo.getAudioEntryList().size());
                                }
                            }
                            else {
                                outputListInfo.setTotalCounts(listInfo.getTotalCounts());
                            }
                            outputListInfo.setCurPage(listInfo.getCurPage());
                            outputListInfo.setPageSize(listInfo.getPageSize());
                        }
                        mRet=0;
                    }
                }
            }
        }
        else
        {
            mRet = -9;
        }
        DebugLog.log("getSearchSongList() time: "+(System.currentTimeMillis()-time)+"ms" +" ,result: "+mRet);
        return mRet;
    }

    /**
     * Returns null when offline, when there is no controller, or when the controller throws.
     * Exceptions are printed, not passed on, so callers see only a missing bitmap.
     */
    public Bitmap getAudioCover(String mediaID, QBW_CommandResultController cmdRltCtrl, boolean loadFromCache, String userAgent) {
        boolean isNetAvailable = checkNetworkAvailable(true);
        if(!isNetAvailable){
            return null;
        }

        Bitmap bitmap = null;
        if(mController != null) {
            checkSession();
            try {

                bitmap = mController.getAudioCover(mSession, cmdRltCtrl, mediaID, loadFromCache, userAgent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Tries each address in the auth info's IP list in order until one authenticates and proves to
     * be the same device. Early exits return an empty QCL_Session before authentication; failures
     * after the session is built return that partly filled session. Callers tell the outcomes
     * apart by the controller's error code and continue-login flag, and only a full success stores
     * the session in mSession.
     */
    public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController  commandResultController){

        // Returned unchanged by every early exit before authentication succeeds, so callers must
        // rely on the controller's error code rather than on null.
        QCL_Session session                                       = new QCL_Session();
        VlinkController1_1 vlinkController                        = authInfo.getVlinkController();
        QCL_Server server                                         = authInfo.getServer();
        QBW_LoginStatusListener loginStatusListener              = authInfo.getLoginStatusListener();
        // ports already tried for the current address
        HashMap<String, String> triedPorts                        = new HashMap<>();

        try
        {
            QCL_QNAPCommonResource.getVlinkHostName(server);
            DebugLog.log("QNAP----login() server.getFWversion():"+server.getFWversion());

            boolean isFirstTime;
            // An empty firmware version on the server counts as a first login. Unless the server
            // has a qid, that skips the identity check before authentication and changes how a
            // status of -1 is reported.
            if(server.getFWversion().equals("")){
                isFirstTime = true;
            }
            else{
                isFirstTime = false;
            }

            // The server's own port, tried again under auto-port when the candidate's port fails.
            String internalPort = server.getPort();
            // set when the connection failed with a certificate exception on SSL
            boolean certificateFailed = false;

            DebugLog.log("QNAP----login() IPInfoList size:"+authInfo.getIPInfoList().size());

            for(QCL_IPInfoItem ipInfo : authInfo.getIPInfoList()) {
                // Cleared for each address; every branch that moves on to the next address sets it
                // back to true, so the final value tells the caller whether more attempts are
                // worth making.
                commandResultController.setContinueLogin(false);
                triedPorts.clear();

                if(commandResultController!=null && commandResultController.isCancelled()) {
                    return session;
                }

                String connectAddr = ipInfo.getAddress().toLowerCase();
                int type = ipInfo.getConnectIPType();
                DebugLog.log("QNAP----login() connectAddr:"+connectAddr);
                DebugLog.log("QNAP----login() connectType:"+type);

                String connectPort = ipInfo.getPort();

                // A port below 1 means the candidate has no port of its own and uses the server's.
                // A non-numeric port throws here and ends in the catch block with error 2.
                if(Integer.valueOf(connectPort)<1)
                {
                    connectPort = server.getPort();
                }

                // Skips address-port pairs already tried on this server, unless the candidate
                // allows a single try or is of connection type 5.
                if(!ipInfo.getOneTry() && server.isAlreadyTry(connectAddr,connectPort) && type != 5)
                {
                    commandResultController.setContinueLogin(true);
                    continue;
                }

                if(loginStatusListener!=null) {
                    // The retry marker is shown under the name of the plain cloud-link marker;
                    // with debug logging on, the loopback tunnel host is shown instead.
                    String connectAddrLogM = (connectAddr.equals("my_qnap_cloud_link_retry")?"my_qnap_cloud_link":connectAddr);
                    if (DebugLog.getEnable() && (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry"))) {
                        connectAddrLogM = TUTK_TUNNEL_HOST + " : prepare port mapping(" + "Retry" + ")";
                    }
                    loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddrLogM));
                }

                if(commandResultController!=null && commandResultController.isCancelled()) {
                    return session;
                }

                // cloud link goes through the local tunnel; nextType is the login method
                int nextType;
                // Both cloud-link marker strings are sent through the loopback tunnel; a type 5
                // candidate uses login method 6, other cloud candidates use 5, and direct
                // addresses use 0.
                if(connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry")) {
                    if(type==5) {
                        connectAddr = TUTK_TUNNEL_HOST;
                        nextType = 6;
                    } else {
                        connectAddr = TUTK_TUNNEL_HOST;
                        nextType = 5;
                    }
                } else {
                    nextType = 0;
                }

                if(loginStatusListener!=null
                        && DebugLog.getEnable()) {
                    String connectAddrLogM = QCL_BoxServerUtil.transferHostNameToIP(connectAddr);
                    connectAddrLogM = connectAddrLogM + ":" + connectPort;
                    loginStatusListener.notifyConnectionTypeChange(connectAddrLogM);
                }

                if(commandResultController!=null && commandResultController.isCancelled()) {
                    return session;
                }

                // confirm this address belongs to the same NAS (cuid / MAC0)
                String macFromAuth;
                boolean bMAC0Confirmed;
                int ret; // 0: confirmed, 1: not confirmed yet
                String mac = server.getMAC0();
                String cuid = server.getCuid();

                // Checks before authentication that the address belongs to the expected device.
                // ret 0 means confirmed and 1 means not yet confirmed, to be checked again after
                // authentication; a mismatch moves on to the next address unless the break flag is
                // set.
                if(!isFirstTime || (server.getQid() != null && !server.getQid().isEmpty())) {
                    // With a stored cuid and a candidate that still needs checking, the cuid is
                    // compared first. When the device reports an empty cuid, its MAC0 is compared
                    // with the stored one instead.
                    if(cuid != null && !cuid.isEmpty() && ipInfo.getCheckCuidStatus() == 0) {
                        QCL_CuidInfo cuidInfo = ListController.getCuidBeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), nextType, connectPort, commandResultController);
                        // Error 102 on an SSL server is turned into 41 with the address recorded
                        // and ends the login at once; the same test follows each network request
                        // below.
                        if(commandResultController.getErrorCode() == 102 && server.getSSL().equals("1")) {
                            commandResultController.setErrorCode(41);
                            commandResultController.setLastConnectionIP(connectAddr);
                            return session;
                        }
                        String nowCuid = cuidInfo.getCuid();
                        macFromAuth = cuidInfo.getMac0();
                        if (nowCuid.isEmpty())
                        {
                            if (mac.isEmpty() || macFromAuth.isEmpty()) {
                                ret = 1;
                                bMAC0Confirmed = false;
                            } else if (mac.equalsIgnoreCase(macFromAuth)) {
                                server.setSameNasConfirmSuccess(true);
                                ret = 0;
                                bMAC0Confirmed = true;
                            } else {
                                server.setSameNasConfirmSuccess(false);
                                if (commandResultController.getBreakFlag()) {
                                    return session;
                                }
                                commandResultController.setContinueLogin(true);
                                continue;
                            }
                        } else {
                            if (cuid.equalsIgnoreCase(nowCuid)) {
                                server.setSameNasConfirmSuccess(true);
                                ret = 0;
                                bMAC0Confirmed = true;
                            } else {
                                server.setSameNasConfirmSuccess(false);
                                if (commandResultController.getBreakFlag()) {
                                    return session;
                                }
                                commandResultController.setContinueLogin(true);
                                continue;
                            }
                        }
                    }
                    else if (!QCL_FirmwareParserUtil.validNASFWversion("4.0.0", server.getFWversion())
                            && (!server.getFWversion().isEmpty() || server.getQid() == null || server.getQid().isEmpty())) {
                        macFromAuth = "";
                        ret = 1;
                        bMAC0Confirmed = false;
                    }
                    else if (server.isQGenie())
                    {
                        macFromAuth = "";
                        ret = 1;
                        bMAC0Confirmed = false;
                    }
                    else if (ipInfo.getCheckCuidStatus() == 1) {
                        server.setSameNasConfirmSuccess(true);
                        ipInfo.getCuid();
                        macFromAuth = ListController.getMAC0BeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), nextType, connectPort, commandResultController);
                        ret = 0;
                        bMAC0Confirmed = true;
                    } else if (mac.equals("")) {
                        macFromAuth = "";
                        ret = 1;
                        bMAC0Confirmed = false;
                    } else {
                        DebugLog.log("calling getMAC0BeforeLogin()");
                        macFromAuth = ListController.getMAC0BeforeLogin(server, connectAddr, nextType, connectPort, commandResultController);
                        if(commandResultController.getErrorCode() == 102 && server.getSSL().equals("1")) {
                            commandResultController.setErrorCode(41);
                            commandResultController.setLastConnectionIP(connectAddr);
                            return session;
                        }
                        if (macFromAuth.equals(""))
                        {
                            ret = 1;
                            bMAC0Confirmed = false;
                        } else if (mac.equalsIgnoreCase(macFromAuth)) {
                            server.setSameNasConfirmSuccess(true);
                            ret = 0;
                            bMAC0Confirmed = true;
                        } else {
                            server.setSameNasConfirmSuccess(false);

                            if (commandResultController.getBreakFlag()) {
                                return session;
                            }
                            commandResultController.setContinueLogin(true);
                            // A MAC0 mismatch also records error 2 before moving on, so running
                            // out of addresses reports a connection failure.
                            commandResultController.setErrorCode(2);
                            continue;
                        }
                    }
                }
                else
                {
                    // First login without a qid: nothing is known yet to compare against, so
                    // confirmation happens after authentication.
                    macFromAuth = "";
                    ret = 1;
                    bMAC0Confirmed = false;
                }

                if(commandResultController!=null && commandResultController.isCancelled()) {
                    return session;
                }

                DebugLog.log("==== setRequest start ==");

                QTSHttpMusicAPIResult authResult = null;
                String status = "-1";
                // Timeout in milliseconds for each authentication request; tunnel connections get
                // 60000.
                int timeoutCount = 30000;
                if (connectAddr.equals(TUTK_TUNNEL_HOST) && (nextType == 5 || nextType == 6))
                {
                    timeoutCount = 60000; // for Cloud Link P2P
                }

                DebugLog.log("Authentication connectAddr: "+connectAddr+" port: "+connectPort);
                // An empty address sends no request; authResult stays null and is treated below as
                // a connection failure.
                if(!connectAddr.equals(""))
                {
                    authResult = mController.Authentication(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), connectPort, server, false, timeoutCount, commandResultController);
                    // Records the pair both on the server, so later login runs skip it, and in
                    // triedPorts, so the fallbacks below do not retry it.
                    server.addAlreadyTryAddress(ipInfo.getAddress(), connectPort);
                    triedPorts.put(connectPort, connectPort);

                    if (commandResultController != null)
                    {
                        DebugLog.log("Authentication ErrorCode: "+commandResultController.getErrorCode());
                    }

                    if(commandResultController.getErrorCode() == 102 && server.getSSL().equals("1"))
                    {
                        commandResultController.setErrorCode(41);
                        commandResultController.setLastConnectionIP(connectAddr);
                        return session;
                    }
                    // Moves on when code 84 comes back for an address that checkIsLanExternalIP
                    // accepts. Code 103 removes the address from the server's tried list and moves
                    // on for the tunnel. Code 112 becomes 129 and code 97 becomes 116, and both
                    // end the login with the address recorded. Code 88 becomes 2.
                    if(commandResultController.getErrorCode() == 84)
                    {
                        if(QCL_QNAPCommonResource.checkIsLanExternalIP(connectAddr))
                        {
                            continue;
                        }
                    } else if (commandResultController.getErrorCode() == 103) {
                        server.removeAlreadyTryAddress(ipInfo.getAddress());
                        if (connectAddr.equals(TUTK_TUNNEL_HOST)) {
                            continue;
                        }
                    } else if(commandResultController.getErrorCode() == 112)
                    {
                        DebugLog.log("==== setRequest start to get QtsHttpForceSSLRedirectException");
                        commandResultController.setErrorCode(129);
                        commandResultController.setLastConnectionIP(connectAddr);
                        return session;
                    }
                    else if(commandResultController.getErrorCode() == 97)
                    {
                        commandResultController.setErrorCode(116);
                        commandResultController.setLastConnectionIP(connectAddr);
                        commandResultController.setLastConnectionPort(connectPort);
                        return session;
                    }
                    else if(commandResultController.getErrorCode() == 88)
                    {
                        commandResultController.setErrorCode(2);
                    }

                    // retry with the server's own port when auto port is used
                    if ((authResult == null || authResult.getResultData() == null)
                            && server.isUseAutoPort()
                            && !connectAddr.equals(TUTK_TUNNEL_HOST)
                            && triedPorts.get(internalPort) == null
                            && !server.isAlreadyTry(connectAddr, internalPort))
                    {
                        if(commandResultController!=null && commandResultController.isCancelled()) {
                            return session;
                        }

                        if(loginStatusListener!=null
                                && DebugLog.getEnable()) {
                            String connectAddrLogM = QCL_BoxServerUtil.transferHostNameToIP(connectAddr);
                            connectAddrLogM = connectAddrLogM + ":" + internalPort;
                            loginStatusListener.notifyConnectionTypeChange(connectAddrLogM);
                        }

                        authResult = mController.Authentication(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), internalPort, server, false, timeoutCount, commandResultController);
                        server.addAlreadyTryAddress(ipInfo.getAddress(), internalPort);
                        triedPorts.put(internalPort, internalPort);

                        if(commandResultController.getErrorCode() == 102 && server.getSSL().equals("1"))
                        {
                            commandResultController.setErrorCode(41);
                            commandResultController.setLastConnectionIP(connectAddr);
                            return session;
                        }

                        if (authResult != null && authResult.getResultData() != null) {
                            mAuthLoginResultInfo = (AuthLoginResultInfo) authResult.getResultData();
                            status = mAuthLoginResultInfo.getStatus();
                            if (Integer.parseInt(status) == 1) {
                                connectPort = internalPort;
                            }
                        }
                    }

                    // Codes 81 and 113 take the status from the reply directly. Other replies go
                    // through isLoginErrorCase; an error case with code 63 retries up to 45 times,
                    // 2 seconds apart, until code 81 appears. If that never happens the code
                    // becomes 20, and any unrecovered error case ends the login.
                    if(authResult != null)
                    {
                        boolean bpass = false;
                        if (commandResultController.getErrorCode() == 81 || commandResultController.getErrorCode() == 113) {
                            mAuthLoginResultInfo = (AuthLoginResultInfo) authResult.getResultData();
                            status = mAuthLoginResultInfo.getStatus();
                        } else if (isLoginErrorCase(session, connectAddr, connectPort, server, authResult, commandResultController)) {
                            if (commandResultController.getErrorCode() == 63) {
                                int priort_retry = 0;
                                while (priort_retry < 45) {
                                    if(commandResultController!=null && commandResultController.isCancelled()) {
                                        return session;
                                    }

                                    authResult = mController.Authentication(connectAddr, connectPort, server, false, timeoutCount, commandResultController);

                                    if (commandResultController.getErrorCode() == 81) {
                                        bpass = true;
                                        break;
                                    }
                                    if (commandResultController!=null && commandResultController.isCancelled()) {
                                        return session;
                                    }
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    priort_retry++;
                                }

                                if (!bpass && commandResultController != null) {
                                    commandResultController.setErrorCode(20);
                                }
                            }
                            if (!bpass) {
                                return session;
                            }
                        }

                        // After a successful retry, the status is read again from the latest
                        // reply.
                        if (commandResultController.getErrorCode() != 81) {
                            if(commandResultController!=null && commandResultController.isCancelled()) {
                                return session;
                            }
                        } else if (bpass) {
                            mAuthLoginResultInfo = (AuthLoginResultInfo) authResult.getResultData();
                            status = mAuthLoginResultInfo.getStatus();
                        }
                    }
                }

                // if the auth failed, try the port the user entered
                String finalPort = connectPort;
                // A second fallback for direct connections: when there was no reply at all, or the
                // device is unconfirmed and the status is -1, and the candidate allows it, the
                // user-entered port is tried. Port type 1 uses the external port and anything else
                // the internal one.
                if (!connectAddr.equals(TUTK_TUNNEL_HOST)
                        && (authResult == null || (ret == 1 && Integer.parseInt(status) == -1))
                        && ipInfo.isUseUserInputPort()) {
                    DebugLog.log("QNAP----login fail and not use auto port");
                    DebugLog.log("QNAP----login nextPriorityPort:" + server.getUserInputExternalPort());
                    String userInputPort = ipInfo.getPorttype() == 1 ? server.getUserInputExternalPort() : server.getUserInputInternalPort();
                    DebugLog.log("QNAP----login port:" + userInputPort);

                    if (triedPorts.get(userInputPort) == null) {
                        if (commandResultController != null && commandResultController.isCancelled()) {
                            return session;
                        }

                        if (loginStatusListener != null
                                && DebugLog.getEnable()) {
                            loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + userInputPort);
                        }

                        if (!connectAddr.equals("")) {
                            authResult = mController.Authentication(connectAddr, userInputPort, server, false, timeoutCount, commandResultController);
                            triedPorts.put(userInputPort, userInputPort);

                            if (commandResultController.getErrorCode() == 102 && server.getSSL().equals("1")) {
                                commandResultController.setErrorCode(41);
                                commandResultController.setLastConnectionIP(connectAddr);
                                return session;
                            }

                            // The assignment inside the condition keeps mAuthLoginResultInfo on
                            // this reply; finalPort switches only when its status is 1.
                            if (authResult != null && authResult.getResultData() != null
                                    && Integer.parseInt((mAuthLoginResultInfo = (AuthLoginResultInfo) authResult.getResultData()).getStatus()) == 1) {
                                finalPort = userInputPort;
                            }
                        }
                    }
                }

                // For tunnel logins, the tunnel wrapper's connection mode is reported as a label;
                // values other than -1 to 2 report nothing.
                if (nextType == 5 || nextType == 6) {
                    int tutkConnectionMode = TutkTunnelWrapper.acquireSingletonObject().getTUTKConnectionMode();
                    String tutkMode = null;
                    switch (tutkConnectionMode) {
                        case -1:
                            tutkMode = "Tutk mode: none";
                            break;
                        case 0:
                            tutkMode = "Tutk mode: P2P";
                            break;
                        case 1:
                            tutkMode = "Tutk mode: Relay";
                            break;
                        case 2:
                            tutkMode = "Tutk mode: Lan";
                            break;
                    }
                    if (tutkMode != null) {
                        if (loginStatusListener != null) {
                            loginStatusListener.sendInformation(tutkMode);
                        }
                        DebugLog.log(tutkMode);
                    }
                }

                DebugLog.log("==== setRequest end ==");

                // Any status other than -1 counts as authenticated here. Statuses 0 and 2 are
                // still rejected further down, after the session has been built.
                boolean authSuccess = false;
                if (authResult != null && authResult.getResultData() != null)
                {
                    mAuthLoginResultInfo = (AuthLoginResultInfo) authResult.getResultData();
                    status = mAuthLoginResultInfo.getStatus();
                    if (Integer.parseInt(status) != -1) {
                        authSuccess = true;
                    } else if (commandResultController != null) {
                        if (isLoginErrorCase(session, connectAddr, finalPort, server, authResult, commandResultController)) {
                            return session;
                        }

                        // On a first login, a confirmed device with a rejected status means wrong
                        // credentials (3); otherwise it is a connection failure (2). Addresses
                        // containing the cloud host name are then skipped in favour of the next
                        // one.
                        if (isFirstTime) {
                            if (ret == 0) {
                                commandResultController.setErrorCode(3);
                                DebugLog.log("QNAP----====Login fail WRONG_USERNAME_OR_PASSWORD===");
                            } else {
                                commandResultController.setErrorCode(2);
                                DebugLog.log("QNAP----====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                            }

                            if (connectAddr.contains("myqnapcloud")) {
                                if (commandResultController != null && commandResultController.isCancelled()) {
                                    return session;
                                }
                                commandResultController.setContinueLogin(true);
                                continue;
                            }
                        } else if (ret == 0) {
                            commandResultController.setErrorCode(3);
                            DebugLog.log("QNAP----====Login fail WRONG_USERNAME_OR_PASSWORD===");
                        } else {
                            commandResultController.setErrorCode(2);
                            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");

                            if (commandResultController != null && commandResultController.isCancelled()) {
                                return session;
                            }
                            if (authInfo.isAutoTryNextMethod()) {
                                commandResultController.setContinueLogin(true);
                                continue;
                            }
                        }
                    }
                }
                else
                {
                    // No usable reply: an SSL error 102 only raises certificateFailed here, and
                    // the error code becomes 2 so the next address can be tried.
                    if(commandResultController.getErrorCode() == 102 && server.getSSL().equals("1")) {
                        certificateFailed = true;
                    }
                    commandResultController.setErrorCode(2);
                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");

                    if(commandResultController!=null && commandResultController.isCancelled()) {
                        return session;
                    }
                    if (authInfo.isAutoTryNextMethod()) {
                        continue;
                    }
                }

                // Moves on only when auto-try is enabled and the failure is not wrong credentials;
                // otherwise further login attempts are disabled.
                if (!authSuccess) {
                    if (authInfo.isAutoTryNextMethod() && commandResultController.getErrorCode() != 3) {
                        continue;
                    }
                    DebugLog.log("QNAP---====Login fail getBreakFlag(SERVER_WRONG_USERNAME_OR_PASSWORD)");
                    commandResultController.setContinueLogin(false);
                    return session;
                }

                DebugLog.log("====Login success  Integer.parseInt(status)==");
                boolean isAdmin                 = mAuthLoginResultInfo.getIsAdmin().equals("1");
                String FWver                    = mAuthLoginResultInfo.getBuiltinFirmwareVersion();
                String SID                      = mAuthLoginResultInfo.getSid();
                String tmpDeviceUniID           = mAuthLoginResultInfo.getUserId();
                mAuthLoginResultInfo.getAppVersion();
                String deviceModelName          = "";
                String modelName                = "";
                String internalModelName        = "";
                String displayModelName         = "";
                String sysPort                  = "";
                String sysSSLPort               = "";
                String defaultPort              = "";
                String defaultSSLPort           = "";

                // Uses the same address and final port as the successful authentication. When this
                // request fails, the model names and ports below stay empty strings and the port
                // fallbacks later take over.
                QTSHttpMusicAPIResult systemResult = mController.getSystemAuthInfo(connectAddr, finalPort, server, commandResultController);
                if(systemResult!=null && systemResult.getResultData()!=null) {
                    SystemAuthLoginResultInfo systemAuthResult = (SystemAuthLoginResultInfo) systemResult.getResultData();
                    // The system auth value is used only when the login reply leaves the admin
                    // flag empty.
                    if (mAuthLoginResultInfo.getIsAdmin().equals("")) {
                        isAdmin = systemAuthResult.getIsAdmin().equals("1");
                    }
                    deviceModelName = systemAuthResult.getDeviceModelName();
                    modelName = systemAuthResult.getModelName();
                    internalModelName = systemAuthResult.getInternalModelName();
                    displayModelName = systemAuthResult.getDisplayModelName();
                    sysPort = systemAuthResult.getSystemPort();
                    sysSSLPort = systemAuthResult.getSystemSSLPort();
                    defaultPort = systemAuthResult.getWebPort();
                    defaultSSLPort = systemAuthResult.getWebSSLPort();
                }

                // The client's own address, IPv4 first and IPv6 when no IPv4 address is found.
                String myServerHost = QBW_NetworkUtil.getIPAddress(true); // 'true' = IPv4, 'false' = IPv6
                if (myServerHost.equals("")) {
                    myServerHost = QBW_NetworkUtil.getIPAddress(false);
                }
                // From here on, early returns give this filled-in session and not the empty one,
                // but only full success stores it in mSession. For tunnel logins the host is the
                // loopback address.
                session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), isAdmin, SID, finalPort, server.getSSL(), FWver, myServerHost);

                session.setConnectiveType(QBW_NetworkUtil.getConnectiveType());

                String mediaFolderCounts = mAuthLoginResultInfo.getMediaFolderCounts();
                DebugLog.log("ms folderCount: " + mediaFolderCounts);

                // An empty or zero folder count is stored as an empty string.
                if(TextUtils.isEmpty(mediaFolderCounts) || mediaFolderCounts.equals("0"))
                {
                    mediaFolderCounts = "";
                }
                session.setPhotoShares(mediaFolderCounts);

                // Device model names starting with "tgb" mark a to-go box and set the QGenie flag.
                // Admin rights then go to every non-guest user, overriding the reply's admin flag;
                // other devices clear the QGenie flag.
                if(deviceModelName != null && deviceModelName.toLowerCase().startsWith("tgb"))
                {
                    session.setIsToGoBox(true);
                    server.setIsQGenie(true);
                    if(!server.isGuestLogin() && !server.getUsername().toLowerCase().equals("guest"))
                    {
                        session.setAdmin(true);
                    }
                    else
                    {
                        session.setAdmin(false);
                    }
                }
                else
                {
                    session.setIsToGoBox(false);
                    server.setIsQGenie(false);
                }

                // The login time is stored as uptime milliseconds, and the login method is the
                // nextType chosen above (0, 5 or 6).
                session.setVerifiedPeriod(SystemClock.uptimeMillis());
                session.setLoginMethod(nextType);

                // The cloud connection info's vlink ID is preferred; the server's own is used when
                // there is none.
                if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                    session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                }
                else {
                    session.setVlinkId(server.getVlinkId());
                }

                session.setServerUserID(tmpDeviceUniID);
                session.setNASAppVersion(mAuthLoginResultInfo.getAppVersion());
                session.setExtraInfo("MusicStation",mController);

                // Firmware that fails the 4.0.0 check is logged out again right after
                // authenticating and gets error 11.
                if (!QCL_FirmwareParserUtil.validNASFWversion("4.0.0", FWver)) {
                    mController.logout(session, commandResultController); // logout after auth success in case no permission on NAS

                    if (commandResultController != null) {
                        commandResultController.setErrorCode(11);
                    }
                    DebugLog.log("====Login fail LOGIN_QMUSIC_FW_LIMIT===");
                    return session;
                }

                if(mAuthLoginResultInfo.getMediaLibraryEnable().equals("0"))
                {
                    mController.logout(session, commandResultController); // logout after auth success in case no permission on NAS

                    if (commandResultController != null) {
                        commandResultController.setErrorCode(72);
                    }
                    DebugLog.log("====Login fail LOGIN_MEDIALIB_NOT_ENABLE===");
                    return session;
                }

                // Status 0 gives error 3 and status 2 gives error 22; neither path logs out before
                // returning.
                if (Integer.parseInt(status) == 0) {
                    if (commandResultController != null) {
                        commandResultController.setErrorCode(3);
                    }
                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD===");
                    return session;
                }

                if (Integer.parseInt(status) == 2)
                {
                    if (commandResultController != null) {
                        commandResultController.setErrorCode(22);
                    }
                    DebugLog.log("====Login fail LOGIN_MUSIC_STATION_NO_PERMISSION===");
                    return session;
                }

                // Starts from the candidate's cuid; it is replaced below when the candidate still
                // needs a cuid check.
                String cuidFromAuth = ipInfo.getCuid();

                // verify the MAC0 again if it was not confirmed before the auth
                boolean tmpMAC0Confirmed = true;
                // Confirmation deferred from before authentication: fetches MAC0 if not already
                // known. A server with no stored MAC0 adopts it, a match confirms the device, and
                // a mismatch rejects the login. If no MAC0 can be fetched, the login is not
                // rejected.
                if (ret != 0) {
                    if(macFromAuth==null || macFromAuth.isEmpty()) {
                        macFromAuth = ListController.getMAC0BeforeLogin(server, connectAddr, nextType, finalPort, commandResultController);
                    }

                    if (macFromAuth != null && !macFromAuth.isEmpty()) {
                        if (server.getMAC0().equals("")) {
                            server.setMAC0(macFromAuth);
                        } else if (macFromAuth.equalsIgnoreCase(server.getMAC0())) {
                            bMAC0Confirmed = true;
                        } else {
                            tmpMAC0Confirmed = false;
                        }
                    }
                }

                // The cuid check fails only when both the stored cuid and the fetched one are
                // non-empty and differ; a failed fetch gives an empty cuid and passes.
                if(tmpMAC0Confirmed) {
                    if(ipInfo.getCheckCuidStatus() == 0) {
                        QCL_CuidInfo cuidInfo = ListController.getCuidByAuthLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), nextType, finalPort, commandResultController);
                        if(cuidInfo!=null) {
                            cuidFromAuth = cuidInfo.getCuid();
                        } else {
                            cuidFromAuth = "";
                        }
                    }
                    if(cuid != null && !cuid.isEmpty() && cuidFromAuth != null && !cuidFromAuth.isEmpty() ) {

                        if(!cuid.equalsIgnoreCase(cuidFromAuth)) {
                            tmpMAC0Confirmed = false;
                        }
                    }
                }

                if (tmpMAC0Confirmed)
                {
                    DebugLog.log("====Login success  (bCheckMAC0Success == true)==");

                    // A server without a cuid takes the one reported during this login, so later
                    // logins can check it.
                    if((server.getCuid()==null || server.getCuid().isEmpty()) && cuidFromAuth!=null && !cuidFromAuth.isEmpty()) {
                        server.setCuid(cuidFromAuth);
                    }

                    server.setLastConnectAddr(connectAddr);
                    server.setLastConnectType(ipInfo.getConnectIPType());
                    server.setLastConnectPort(finalPort);
                    server.setFWversoin(FWver);
                    server.setModelName(modelName);
                    server.setInternalModelName(internalModelName);
                    server.setDisplayModelName(displayModelName);

                    // A display model name with the TAS prefix marks the server as a TV remote
                    // server. A TAS device with an empty or default name takes the display model
                    // name as its name.
                    if (displayModelName.startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
                        server.setTVRemoteServer(true);
                    }

                    boolean isTvRemote = server.isTVRemoteByAuto();
                    if (isTvRemote == true
                            && QCL_BoxServerUtil.isTASDevice()
                            && (server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME))) {
                        server.setName(displayModelName);
                    }

                    // Each flag is true only when the reply holds exactly "1"; null, empty or any
                    // other value gives false.
                    if(mAuthLoginResultInfo.getHomes()==null
                            || mAuthLoginResultInfo.getHomes().equals("")
                            || !mAuthLoginResultInfo.getHomes().equals("1"))
                        server.setUserHome(false);
                    else
                        server.setUserHome(true);

                    if(mAuthLoginResultInfo.getQsync()==null
                            || mAuthLoginResultInfo.getQsync().equals("")
                            || !mAuthLoginResultInfo.getQsync().equals("1"))
                        server.setQsyncFolderEnable(false);
                    else
                        server.setQsyncFolderEnable(true);

                    if(mAuthLoginResultInfo.getRecycle()==null
                            || mAuthLoginResultInfo.getRecycle().equals("")
                            || !mAuthLoginResultInfo.getRecycle().equals("1"))
                        server.setRecycle(false);
                    else
                        server.setRecycle(true);

                    // Tunnel logins count as confirmed even when MAC0 was never compared.
                    if (connectAddr.equals(TUTK_TUNNEL_HOST)) {
                        bMAC0Confirmed = true;
                    }

                    server.setSameNasConfirmSuccess(bMAC0Confirmed);

                    // Ports from the cloud connection info fill in only when one of the pair is
                    // missing (0 or less), and both values of the pair are then overwritten.
                    if ((server.getInternalHttpPort() <= 0 || server.getInternalHttpsPort()<= 0)
                            && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                        server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                        server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                    }

                    if((server.getExternalHttpPort() <= 0 || server.getExternalHttpsPort()<= 0)
                            && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null){
                        server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                        server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                    }

                    // System port priority: the stored internal HTTP port, then the system info
                    // port, then a fallback. Example: no internal port, empty sysPort,
                    // compareNASFWversion("4.0.0", firmware) non-negative, SSL "0" and connection
                    // type 1 give the final port such as "8080". Types 4, 5 and 6 get
                    // SYSTEM_PORT_SSL_OFF. Every fallback also sets the system-command-failed
                    // flag.
                    if (server.getInternalHttpPort() > 0) {
                        server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                    } else if (!sysPort.equals("") && Integer.parseInt(sysPort) > 0) {
                        server.setSystemPort(sysPort);
                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.0.0", FWver) >= 0 && server.getSSL().equals("0")) {
                            if (ipInfo.getConnectIPType() != 4
                                    && ipInfo.getConnectIPType() != 6
                                    && ipInfo.getConnectIPType() != 5) {
                                server.setSystemPort(finalPort);
                            } else {
                                server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                            }
                        }
                        server.setSystemCmdProcessFailed(true);
                    }

                    // Same priority for the SSL system port, with the fallback applied only when
                    // the server uses SSL and types 4, 5 and 6 getting SYSTEM_PORT_SSL_ON.
                    if (server.getInternalHttpsPort() > 0) {
                        server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                    } else if (!sysSSLPort.equals("") && Integer.parseInt(sysSSLPort) > 0) {
                        server.setSystemSSLPort(sysSSLPort);
                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.0.0", FWver) >= 0 && server.getSSL().equals("1")) {
                            if (ipInfo.getConnectIPType() != 4
                                    && ipInfo.getConnectIPType() != 6
                                    && ipInfo.getConnectIPType() != 5)
                                server.setSystemSSLPort(finalPort);
                            else
                                server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                        }
                        server.setSystemCmdProcessFailed(true);
                    }

                    // SSL servers go on the certificate helper's white list under their unique ID.
                    if (server.getSSL().equals("1")) {
                        CertificateHelper.addWhiteList(server.getUniqueID());
                    }

                    // Web ports are updated only for direct connections: positive values from the
                    // system info win. When compareNASFWversion("4.0.0", firmware) is negative,
                    // the final port is used for whichever of the two matches the server's SSL
                    // setting.
                    if (!connectAddr.equals(TUTK_TUNNEL_HOST)) {
                        if (!defaultPort.equals("") && Integer.parseInt(defaultPort) > 0) {
                            server.setWebPort(defaultPort);
                        } else if (QCL_FirmwareParserUtil.compareNASFWversion("4.0.0", FWver) < 0 && server.getSSL().equals("0")) {
                            server.setWebPort(finalPort);
                        }

                        if (!defaultSSLPort.equals("") && Integer.parseInt(defaultSSLPort) > 0) {
                            server.setWebSSLPort(defaultSSLPort);
                        } else if (QCL_FirmwareParserUtil.compareNASFWversion("4.0.0", FWver) < 0 && server.getSSL().equals("1")) {
                            server.setWebSSLPort(finalPort);
                        }
                    }
                    session.setServer(server);

                    // A cancel this late returns the full session without clearing the error code
                    // and without storing it in mSession.
                    if(commandResultController!=null && commandResultController.isCancelled()) {
                        return session;
                    }

                    commandResultController.setErrorCode(0);
                    DebugLog.log("QNAP----====Login SUCCESS===");
                    DebugLog.log("QNAP----Login SUCCES session serverHost:"+session.getServerHost());

                    mSession = session;
                    return session;
                }

                // login fail, MAC0 / cuid mismatch
                mController.logout(session, commandResultController); // logout after auth success in case no permission on NAS
                commandResultController.setErrorCode(12);
                DebugLog.log("QNAP----====Login fail:MAC0 error===");

                if(authInfo.isAutoTryNextMethod() && commandResultController.getNewIP().equals("")) {
                    if(commandResultController!=null && commandResultController.isCancelled()) {
                        return session;
                    }
                    commandResultController.setContinueLogin(true);
                    continue;
                }
                return session;
            }

            // Reached only when every address was used up without a return. The certificate flag
            // takes priority, and a wrong-credentials code disables further attempts; otherwise
            // the last error code stands.
            if (certificateFailed) {
                DebugLog.log("QNAP----====Login fail LOGIN_CERTIFICATE_EXCEPTION===");
                commandResultController.setErrorCode(41);
                commandResultController.setContinueLogin(false);
                return session;
            }
            if (commandResultController.getErrorCode() == 3) {
                commandResultController.setContinueLogin(false);
            }
        }
        catch (Exception e)
        {
            // Any exception, including a non-numeric port or status, becomes a connection failure
            // with retries disabled, unless the login was already cancelled.
            DebugLog.logE(e.toString());
            if(commandResultController!=null && !commandResultController.isCancelled()) {
                commandResultController.setErrorCode(2);
                commandResultController.setContinueLogin(false);
            }

            if(loginStatusListener!=null)
            {
                loginStatusListener.sendInformation("Login progress encounter unknow exception");
            }
        }

        return session;
    }

    /**
     * Decides whether an authentication reply ends the login at once. Codes the caller handles
     * itself (102 on SSL, 84, 103) return false; 11, 37, 97, 88 on SSL, and 91 when the reply text
     * names a disabled or offline service (turned into 116) return true. On true, the address and
     * port are recorded on the controller.
     */
    private boolean isLoginErrorCase(QCL_Session session, String connectAddr, String connectPort, QCL_Server server, QTSHttpMusicAPIResult authResult, QBW_CommandResultController commandResultController) {
        int errorCode = commandResultController.getErrorCode();
        boolean isErrorCase = false;
        if (errorCode == 102 && server.getSSL().equals("1")) {
            return false;
        }
        if (commandResultController.getErrorCode() == 84) {
            return false;
        }
        if (commandResultController.getErrorCode() == 103) {
            return false;
        }
        if (commandResultController != null) {
            if (commandResultController.getErrorCode() == 11) {
                DebugLog.log("====Login Failed NAS FW limited===");
                isErrorCase = true;
            } else if (commandResultController.getErrorCode() == 37) {
                DebugLog.log("====Login Failed Station not install===");
                isErrorCase = true;
            } else if (commandResultController.getErrorCode() == 91) {
                // For code 91 the result data is read as a String holding the server's message,
                // and only the two listed messages count as an error case.
                if (((String) authResult.getResultData()).contains("The service is not enabled.")
                        || ((String) authResult.getResultData()).contains("Music Station is currently offline.")) {
                    commandResultController.setErrorCode(116);
                    DebugLog.log("====Login Failed Station not enable===");
                    isErrorCase = true;
                }
            } else if (commandResultController.getErrorCode() == 97
                    || server.getSSL().equals("1") && commandResultController.getErrorCode() == 88) {
                isErrorCase = true;
            }
            if (isErrorCase) {
                commandResultController.setLastConnectionIP(connectAddr);
                commandResultController.setLastConnectionPort(connectPort);
            }
        }
        return isErrorCase;
    }

    /**
     * Asks the controller whether the session ID is still valid; without a controller it returns
     * false and sets error 82.
     */
    public boolean verify(QCL_Session session, QBW_CommandResultController commandResultController){
        DebugLog.log("QNAP----verify()");
        boolean isLogined = false;
        long time = System.currentTimeMillis();

        if(mController != null) {
            isLogined = mController.verifySIDValid(session, commandResultController);
        }
        else
        {
            if(commandResultController!=null) {
                commandResultController.setErrorCode(82);
            }
        }
        DebugLog.log("verify() time: "+(System.currentTimeMillis()-time)+"ms" +" ,result: "+isLogined);

        return isLogined;
    }

    /**
     * Returns -2 when no login through this instance stored an app version, or the stored version
     * is empty; otherwise the result of compareAPPversion(version, station version).
     */
    public int checkMusicAppVersion(String version){
        if(mAuthLoginResultInfo != null && mAuthLoginResultInfo.getAppVersion() != null){
            String apiVersion = mAuthLoginResultInfo.getAppVersion();
            if(apiVersion.equals("")){
                return -2;
            }else{
                return QCL_FirmwareParserUtil.compareAPPversion(version, apiVersion);
            }
        }
        return -2;
    }

    /**
     * Returns an empty string when there is no controller or no session after the refresh; the
     * request uses the shared result controller.
     */
    public String getImagePathUri(String fileId, boolean isVideo) {
        String filePathUri ="";
        long time = System.currentTimeMillis();
        if(mController != null) {
            checkSession();
            if(mSession!=null) {
                filePathUri = mController.getImagePathUri(mSession, mCommandResultController, fileId, isVideo);
            }
        }
        DebugLog.log("getImagePathUri() time: "+(System.currentTimeMillis()-time)+"ms");

        return filePathUri;
    }


    /**
     * Called before most requests; it replaces mSession with the helper's current music session,
     * which may be null.
     */
    private void checkSession(){
        QmediaConnectionHelper connHelper = QmediaConnectionHelper.getSingletonObject();
        mSession = connHelper.getMusicSession(mCommandResultController);
    }

}

/*
 * Wraps a shared VideoStation client so screens can load collections, classifications, TV shows,
 * subtitles, playback progress and bookmarks from a media server. Each call asks the
 * QmediaConnectionHelper singleton for a fresh VideoStation, passing the same
 * mCommandResultController. Each call then converts the library's VS* results into app entries
 * stored on a caller-supplied XMLVideoListData, or returns the library object directly. List
 * methods return an int status: 0 on success and -1 when the library call or conversion throws.
 * Object-returning methods return null, or an empty string for the subtitle URL, when they fail.
 * The constructor starts a background lookup of the session and server, and hasServer reports
 * whether that lookup has produced a server yet.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSBookmarkEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleSetting;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoCollectionEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class VideoStationAPI {
    /**
     * Status shared by most int-returning methods: it is reset to 0 at the start of each call and
     * set to -1 in the catch block. If the helper returns no VideoStation, the value stays 0 and
     * is returned unchanged.
     */
    private int mRet = 0;
    private Context mContext = null;
    /**
     * Volatile because updateServer writes this field on its own worker thread while hasServer
     * reads it from the caller's thread.
     */
    private volatile QCL_Server mServer = null;
    /**
     * Written only by the worker thread in updateServer, together with mServer.
     */
    private volatile QCL_Session mSession = null;
    /**
     * One controller instance is passed to every getVideoStation and getVideoSession call made by
     * this object, so results from all of them are reported to the same place.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();


    /**
     * Classification ids used as strings in requests; the internal-type constants below have the
     * same values, one for one.
     */
    public final static String  CLASSIFICATION_ID_UNCATEGORY = "0";
    public final static String  CLASSIFICATION_ID_MOVIE_ID = "1";
    public final static String  CLASSIFICATION_ID_TV_SHOW = "2";
    public final static String  CLASSIFICATION_ID_MUSIC_VIDEO = "3";
    public final static String  CLASSIFICATION_ID_HOME_VIDEO = "4";
    public final static String  CLASSIFICATION_ID_KARAOKE = "5";

    public final static String  CLASSIFICATION_INTERNAL_TYPE_UNCATEGORY = "0";
    public final static String  CLASSIFICATION_INTERNAL_TYPE_MOVIE = "1";
    public final static String  CLASSIFICATION_INTERNAL_TYPE_TV_SHOW = "2";
    public final static String  CLASSIFICATION_INTERNAL_TYPE_MUSIC_VIDEO = "3";
    public final static String  CLASSIFICATION_INTERNAL_TYPE_HOME_VIDEO = "4";
    public final static String  CLASSIFICATION_INTERNAL_TYPE_KARAOKE = "5";

    public static final int LIST_MODE_NONE = 0;
    public static final int LIST_MODE_RECENTLY_WATCHED = 1;
    public static final int LIST_MODE_RECENTLY_IMPORT = 2;
    public static final int LIST_MODE_SHARE_VIDEO = 3;
    public static final int LIST_MODE_COLLECTION = 4;
    public static final int LIST_MODE_SMART_COLLECTION = 5;
    public static final int LIST_MODE_COLLECTION_INSIDE = 6;
    public static final int LIST_MODE_VIDEO_FOLDER = 7;
    public static final int LIST_MODE_SEARCH = 8;
    /**
     * The two classification modes equal this base plus a classification id: 50 + 1 (movie) = 51
     * and 50 + 2 (TV show) = 52.
     */
    public static final int LIST_MODE_CLASSIFICATION_BASE = 50;
    public static final int LIST_MODE_CLASSIFICATION_MOVIE = 51;
    public static final int LIST_MODE_CLASSIFICATION_TV_SHOW = 52;
    public static final int LIST_MODE_CLASSIFICATION_TV_SHOW_INSIDE = 100;


    /**
     * Construction returns at once; the server lookup finishes later on the thread started by
     * updateServer, so hasServer can still be false right after this.
     */
    public VideoStationAPI(Context context)
    {
        mContext = context;
        updateServer();
    }

    /**
     * True only after an updateServer thread has received a non-null session; before that, or if
     * every lookup returned null, it stays false.
     */
    public boolean hasServer()
    {
        return (mServer!=null);
    }

    /**
     * Starts a new thread on every call and returns without waiting. When the helper returns a
     * null session, mSession becomes null but mServer keeps its earlier value, so hasServer can
     * stay true after a failed refresh.
     */
    public void updateServer()
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run(){
                mSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(mCommandResultController);
                if(mSession!=null)
                {
                    mServer = mSession.getServer();
                }
            }
        });
        thread.start();
    }

    /**
     * Asks the server's access-list endpoint for its LAN and external addresses and ports, parsing
     * the tagged reply into a QCL_DomainIPList. Returns null when the reply is empty. Once a
     * non-empty reply arrives, the object is created before status is parsed. A nonzero status, or
     * an exception later on, therefore returns that object with only the fields set before the
     * failure.
     */
    public QCL_DomainIPList getDomainList(QCL_Session session,QBW_CommandResultController controller) {
        QCL_DomainIPList ret = null;
        try {
            StringBuilder destUrl = new StringBuilder();
            // An SSL flag of "1" selects https; any other value falls back to http.
            String serverSSL = "";
            if(session.getServer().getSSL().equals("1"))
                serverSSL = "https";
            else
                serverSSL = "http";
            destUrl.append(String.format("%s://%s:%s/photo/api/utility.php?a=getAccessList&sid=%s&from=gphone", serverSSL, session.getServerHost(), session.getPortInt(), session.getSid()));
            // the session id is masked so it never reaches the log
            DebugLog.log("destUrl:" + destUrl.toString().replace("sid=" + session.getSid(), "sid=***"));
            // The request goes through ListController with the given session and controller, not
            // through this object's own session.
            String strResult = ListController.getRequest(destUrl.toString(),session,controller);
            if (strResult.length() > 0) {
                QCL_CommonFunctions result = new QCL_CommonFunctions(strResult.toString());
                ret = new QCL_DomainIPList();
                // Integer.parseInt throws on a missing or non-numeric status. The catch block then
                // returns the empty list object created just above.
                int iRet = Integer.parseInt(result.getTagValue("status"));
                if (iRet == 0) {
                    String lanIPs = result.getTagValue("LANIP_LIST");
                    if(!lanIPs.isEmpty())
                    {
                        String[] ips = lanIPs.split(",");
                        if(ips!=null)
                        {
                            ArrayList<String> lanIPList = new ArrayList<String>(Arrays.asList(ips));
                            ret.setLanIPs(lanIPList);
                        }
                    }else {
                        String LANIP = result.getTagValue("LANIP");
                        ArrayList<String> LANIPList = new ArrayList<String>();
                        LANIPList.add(LANIP);
                        ret.setLanIPs(LANIPList);
                    }
                    // MyCloudNAS, EXTIP and DDNS are stored whenever they are non-null, even if
                    // empty. The four port tags below are stored only when non-empty, so absent
                    // ports keep the list object's defaults.
                    String strMyCloudNAS = result.getTagValue("MyCloudNAS");
                    if (strMyCloudNAS != null) {
                        ret.setMyCloudNas(strMyCloudNAS);
                    }
                    String strExtIP = result.getTagValue("EXTIP");

                    if (strExtIP != null) {
                        ret.setExtIP(strExtIP);
                    }

                    String strDDNS = result.getTagValue("DDNS");
                    if (strDDNS != null) {
                        ret.setDDNS(strDDNS);
                    }
                    String strInnerPort = result.getTagValue("INNERPORT");
                    if(strInnerPort!=null && !strInnerPort.isEmpty()) {
                        ret.setInnerPort(strInnerPort);
                    }
                    String strInnerSSLPort = result.getTagValue("INNERPORT_SSL");
                    if(strInnerSSLPort!=null && !strInnerSSLPort.isEmpty()) {
                        ret.setInnerPortSsl(strInnerSSLPort);
                    }
                    String strExtPort = result.getTagValue("EXTPORT");
                    if(strExtPort!=null && !strExtPort.isEmpty()) {
                        ret.setExternalPort(strExtPort);
                    }
                    String strExtSSLPort = result.getTagValue("EXTPORT_SSL");
                    if(strExtSSLPort!=null && !strExtSSLPort.isEmpty()) {
                        ret.setExternalPortSsl(strExtSSLPort);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the number of collections for a classification type. A non-empty keyword switches to
     * the search count, whose second argument is fixed at 1. Returns -1 if the request fails, and
     * 0 if no VideoStation is available.
     */
    public int getCollectionCount(int classificationType, String searchKeyword, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getCollections()");
        mRet = 0;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null )
        {
            try {
                VSCollectionEntry tmp = null;
                if(searchKeyword!=null && !searchKeyword.equals("")) {
                    tmp = videoStation.getSearchCollectionCount(classificationType, 1, searchKeyword, controller);
                }else {
                    tmp = videoStation.getCollectionCount(classificationType, controller);
                }
                // Returns straight from the try block, so mRet is only used for the failure and
                // no-station cases.
                return tmp.getCollectionCount();
            }catch (Exception e){
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;

    }
    /**
     * Fetches one page of collections and stores them on xmlData as VideoCollectionEntry objects,
     * in server order. The list is set only after every entry has converted, so a failure leaves
     * xmlData's previous collection list in place.
     */
    public int getCollections(XMLVideoListData xmlData,int sortType,int sortOrder, int displayItemCount, int pageIndex,int filter,boolean forceUpdate, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getCollections()");
        mRet = 0;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                ArrayList<VSCollectionEntry> collectionList = videoStation.getCollectionList(sortType, sortOrder, displayItemCount, pageIndex,filter, controller);
                ArrayList<VideoCollectionEntry> tmpCollectionList = new ArrayList<>();
                for (int i = 0; i < collectionList.size(); i++) {
                    tmpCollectionList.add(i,new VideoCollectionEntry(collectionList.get(i)));
                }
                xmlData.setAllCollectionList(tmpCollectionList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Loads one page of videos inside the collection collectionID. Each list element is cast to
     * VSMediaEntry; any other element type throws, is caught and gives -1. On success, both the
     * file list and the total video count on xmlData are replaced.
     */
    public int getCollectionFileList(XMLVideoListData xmlData,String collectionID,int sortType,int sortOrder, int displayItemCount, int pageIndex,Boolean forceUpdate,QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getCollectionFileList()");
        mRet = 0;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getCollectionMediaListByGridListView(collectionID,sortType, sortOrder, displayItemCount, pageIndex, controller);
                ArrayList<VideoEntry> tmpFileList = new ArrayList<>();
                for (int i = 0; i < mediaInfo.getList().size(); i++) {
                    tmpFileList.add(i, new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlData.setAllVideoFileList(tmpFileList);
                xmlData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                // Unlike the other list methods, this logs the exception object itself through
                // DebugLog.log, not its string through logE.
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Same flow as getCollectionFileList, but for the server's system collection, with an extra
     * filter value passed straight to the library. xmlData's file list and video count change only
     * if the whole page converts.
     */
    public int getSystemCollectionVideoList(XMLVideoListData xmlData,int sortType,int sortOrder, int displayItemCount, int pageIndex,int filter,boolean forceUpdate,QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getSystemCollectionVideoList()");
        mRet = 0;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getSystemCollectionMediaListByGridListView(sortType, sortOrder, displayItemCount, pageIndex, filter , controller);
                ArrayList<VideoEntry> tmpFileList = new ArrayList<>();
                for (int i = 0; i < mediaInfo.getList().size(); i++) {
                    tmpFileList.add(i, new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlData.setAllVideoFileList(tmpFileList);
                xmlData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Returns the server's classification list unchanged, or null when there is no VideoStation or
     * the request throws. The local mRet shadows the status field, which this method leaves
     * untouched.
     */
    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getClassificationList()");
        ArrayList<VSClassificationEntry> mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null)
        {
            try {
                mRet = videoStation.getClassificationList(controller);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return mRet;

    }
    /**
     * Loads one page of TV shows for a classification, applying the genre, year, country and
     * keyword filters. Each converted TVshowEntry is given the classificationID passed in. A null
     * or empty list from the server still stores an empty list on xmlData, along with the server's
     * total show count.
     */
    public int getTVshowList(XMLVideoListData xmlData, String classificationID, int sortType, int sortOrder, int displayItemCount, int pageIndex, String filterGenre, String filterYear, String filterCountry, String filterKeyword,QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getTVshowList()");
        mRet = 0;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                VSTVshowInfo serverList = videoStation.getTVshowListByGridListView(classificationID, sortType, sortOrder, displayItemCount, pageIndex,filterGenre,filterYear,filterCountry,filterKeyword,controller);
                ArrayList<TVshowEntry> tmpServerList = new ArrayList<>();
                if(serverList.getList()!=null && serverList.getList().size()>0) {
                    for (int i = 0; i < serverList.getList().size(); i++) {
                        TVshowEntry showEntry = new TVshowEntry((VSTVshowEntry) serverList.getList().get(i));
                        showEntry.setClassificationId(classificationID);
                        tmpServerList.add(i, showEntry);
                    }
                }
                // The count is taken from the server reply, not from the page size, so it can
                // exceed the number of entries stored just below.
                xmlData.setTvShowCount(serverList.getTvShowCount());
                xmlData.setTVshowlist(tmpServerList);
            }catch (Exception e){
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Loads one page of videos for a classification with genre, year, country, language and
     * keyword filters. Its local int mRet shadows the shared status field, so this method never
     * changes that field. It still returns 0 or -1 in the same way as the others.
     */
    public int getClassificationVideoList(XMLVideoListData xmlData,String classificationID, String classificationType, int sortType, int sortOrder, int displayItemCount, int pageIndex, String filterGenre, String filterYear, String filterCountry, String filterLanguage, String filterKeyword, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getClassificationVideoList()");
        int mRet = 0;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getClassificationMediaListByGridListView(classificationID, classificationType, sortType, sortOrder, displayItemCount, pageIndex,filterGenre,filterYear,filterCountry,filterLanguage,filterKeyword, controller);
                ArrayList<VideoEntry> tmpFileList = new ArrayList<>();
                for (int i = 0; i < mediaInfo.getList().size(); i++) {
                    tmpFileList.add(i, new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlData.setAllVideoFileList(tmpFileList);
                xmlData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Loads one folder level of a system collection. It stores the mixed folder-and-file entries
     * with setAllFolderFileList, not the video list. Both folder and video counts are copied from
     * the reply, so callers can tell how many of the entries are folders.
     */
    public int getSystemCollectionFolderFileList(XMLVideoListData xmlData,int collectionType,String parentFolder,int sortType,int sortOrder, int displayItemCount, int pageIndex,boolean forceUpdate,QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getSystemCollectionFolderFileList()");
        mRet = 0;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getSystemCollectionMediaListByFolderView(collectionType,parentFolder,sortType,sortOrder, displayItemCount, pageIndex , controller);
                ArrayList<VideoEntry> tmpFileList = new ArrayList<>();
                for (int i = 0; i < mediaInfo.getList().size(); i++) {
                    tmpFileList.add(i, new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlData.setAllFolderFileList(tmpFileList);
                xmlData.setFolderCount(mediaInfo.getMediaCount().getFolderCount());
                xmlData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }
    /**
     * Runs an advanced search described by searchEntry and stores one page of matching videos and
     * the total video count on xmlData. The library takes searchEntry after the paging arguments,
     * which is a different order from this method's parameters.
     */
    public int getAdvancedSearchVideoList(XMLVideoListData xmlData,VSAdvancedSearchEntry searchEntry, int sortType, int sortOrder, int displayItemCount, int pageIndex, QtsHttpCancelController controller) {
        DebugLog.log("VideoStationAPI getAdvancedSearchVideoList()");
        mRet = 0;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getAdvancedSearchMediaListByGridListView(sortType, sortOrder, displayItemCount, pageIndex, searchEntry, controller);
                ArrayList<VideoEntry> tmpFileList = new ArrayList<>();
                for (int i = 0; i < mediaInfo.getList().size(); i++) {
                    tmpFileList.add(i, new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlData.setAllVideoFileList(tmpFileList);
                xmlData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Returns the server's subtitle search settings, or null when there is no VideoStation or the
     * request throws.
     */
    public VSSearchSubtitleSetting getSubtitleSettings(QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getSubtitleSettings()");
        VSSearchSubtitleSetting mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                mRet = videoStation.getSearchSubtitleSettings(controller);
            }catch (Exception e){
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Returns the subtitle entries the server reports for a video, or null on failure, so callers
     * must check for null before iterating.
     */
    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry videoEntry,QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getSubtitleInfoList()");
        ArrayList<VSSubtitleEntry> mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                mRet = videoStation.getSubtitleInfoList(videoEntry,controller);
            }catch (Exception e){
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Builds the download URL for a subtitle from the video, the subtitle entry, a hash value and
     * a name. Returns an empty string, not null, when there is no VideoStation or building fails.
     * It takes no cancel controller, so it cannot be cancelled.
     */
    public String getDownloadSubtitleUrl(VSMediaEntry videoEntry,VSSubtitleEntry subtitleEntry,long hash_value,String name)
    {
        DebugLog.log("getDownloadSubtitleUrl()");
        String mRet = "";
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null)
        {
            try {
                mRet = videoStation.getDownloadSubtitleUrl(videoEntry,subtitleEntry,hash_value,name);
            }catch (Exception e)
            {
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Downloads a subtitle from a URL, typically one obtained through getDownloadSubtitleUrl, and
     * returns the resulting File from the library. Returns null if no VideoStation is available or
     * the download throws.
     */
    public File downloadSubtitle(VSMediaEntry videoEntry,VSSubtitleEntry subtitleEntry, String subtitleURL,long hash_value,String name,QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI downloadSubtitle()");
        File mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                mRet = videoStation.downloadSubtitle(videoEntry,subtitleEntry,subtitleURL,hash_value,name,controller);
            }catch (Exception e){
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Searches for subtitles in the given language for a video, returning the matches or null on
     * failure.
     */
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry videoEntry, String language, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getSearchSubtitleInfoList()");
        ArrayList<VSSearchSubtitleEntry> mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                mRet = videoStation.getSearchSubtitleInfoList(videoEntry,language,controller);
            }catch (Exception e){
            DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Fire-and-forget: failures are only logged, and the void return gives the caller no way to
     * know whether the subtitle was fetched.
     */
    public void downloadSearchSubtitle(VSMediaEntry videoEntry, VSSearchSubtitleEntry subtitleEntry, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI downloadSearchSubtitle()");
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                videoStation.downloadSearchSubtitle(videoEntry,subtitleEntry,controller);
            }catch (Exception e){
                DebugLog.logE(e.toString());
            }
        }
    }

    /**
     * Returns the movie info the library holds for this video, or null when there is no
     * VideoStation or the request throws.
     */
    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry videoEntry, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getMovieImdbInfo()");
        VSMovieImdbInfo mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                mRet = videoStation.getMovieImdbInfo(videoEntry,controller);
            }catch (Exception e){
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Returns the filter choices for a classification type, or null on failure. Errors here go to
     * printStackTrace, not DebugLog, so they do not appear in the app's debug log.
     */
    public VSFilterInfo getFilterInfo(int classificationType,QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getFilterInfo()");
        VSFilterInfo mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null)
        {
            try{
                mRet = videoStation.getFilterInfo(classificationType,controller);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return mRet;
    }

    /**
     * Same conversion as getTVshowList, with a search type and value added. The library call takes
     * searchType and searchValue between sortOrder and displayItemCount, not in this method's
     * parameter order. Keep that order in mind when changing either signature.
     */
    public int getTVshowSearchList(XMLVideoListData xmlData, String classificationID, int sortType, int sortOrder, int displayItemCount, int pageIndex, String filterGenre, String filterYear , String filterCountry, String filterKeyword, int searchType, String searchValue, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getTVshowSearchList()");
        mRet = 0;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null)
        {
            try{
                VSTVshowInfo serverList = videoStation.getTVshowSearchListByGridListView(classificationID, sortType, sortOrder, searchType, searchValue, displayItemCount, pageIndex,filterGenre,filterYear,filterCountry,filterKeyword,controller);
                ArrayList<TVshowEntry> tmpServerList = new ArrayList<>();
                if(serverList.getList()!=null && serverList.getList().size()>0) {
                    for (int i = 0; i < serverList.getList().size(); i++) {
                        TVshowEntry showEntry = new TVshowEntry((VSTVshowEntry) serverList.getList().get(i));
                        showEntry.setClassificationId(classificationID);
                        tmpServerList.add(i, showEntry);
                    }
                }
                xmlData.setTvShowCount(serverList.getTvShowCount());
                xmlData.setTVshowlist(tmpServerList);
            }catch (Exception e){
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Returns the saved play position for a video as reported by the server, or null when there is
     * no VideoStation or the request throws.
     */
    public VSPlayProgressEntry getPlayProgress(VSMediaEntry file, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getPlayProgress()");
        VSPlayProgressEntry mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null)
        {
            try {
                mRet = videoStation.getPlayProgress(file,controller);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return mRet;
    }

    /**
     * Reports true only when the library call returns without throwing. No VideoStation, or any
     * exception, gives false, and the exception is printed but not rethrown.
     */
    public boolean setPlayProgress(VSMediaEntry file,VSPlayProgressEntry playProgress, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI setPlayProgress()");
        boolean mRet = false;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null)
        {
            try {
                videoStation.setPlayProgress(file,playProgress,controller);
                mRet = true;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return mRet;
    }

    /**
     * Returns the bookmarks stored for a video, or null when there is no VideoStation or the
     * request throws. Callers should treat null as failure, as distinct from an empty list.
     */
    public ArrayList<VSBookmarkEntry> getBookmarkList(VSMediaEntry videoEntry, QtsHttpCancelController controller)
    {
        DebugLog.log("VideoStationAPI getBookmarkList()");
        ArrayList<VSBookmarkEntry> mRet = null;
        VideoStation videoStation =QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if(videoStation!=null) {
            try {
                mRet = videoStation.getBookmarkList(videoEntry,controller);
            }catch (Exception e){
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }
}

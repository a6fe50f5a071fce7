/*
 * Shared static helpers for video playback and display: they rename downloaded subtitle paths,
 * format durations, dates and byte sizes, pick a playback quality, start playback, store sort
 * preferences, cache the classification list and label subtitle charsets. Playback runs on a new
 * thread. It either hands off to an external viewer or builds VideoInfo entries through the
 * quality lookup and createVideoInfo, then starts VideoPlayerActivity. The classification cache
 * and its pending fetch task are static fields shared by the getter, the setter, clear() and the
 * task's onPostExecute. A cancelled or cleared task leaves the cache untouched or null.
 */
package com.zendavel.qmediatv.AppShareData;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaDisplayHelper.VideoDisplay.VideoDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerFragment;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoCommonResource {
    /**
     * Default middle segment that the one-argument renameDownloadSubtitleToLocal inserts before
     * the file extension.
     */
    public static final String SUBTITLE_TMP_EXTENSION = "QNAPsubtitleTmp";
    public static final String VIDEO_STATION_SHOW_ALL_RESOLUTION_VERSION_LIMIT = "2.1.4";
    public static final int MX_PLAYER_INSTALLED_STATUS_NONE = 0;
    public static final int MX_PLAYER_INSTALLED_STATUS_PRO = 1;    // pro version installed
    public static final int MX_PLAYER_INSTALLED_STATUS_AD = 2;    // Ad version installed
    public static final int EMBADDED_SUBTITLE_INDEX_OFFSET = 100;
    public static final String SESSION_EXTRA_INFO_APP_BUILD_NUM = "APP_BUILD_NUM";
    public final static String PACKAGE_MX_PLAYER_PRO = "com.mxtech.videoplayer.pro";
    public final static String PACKAGE_MX_PLAYER_AD = "com.mxtech.videoplayer.ad";
    public final static String ACTIVITY_MX_PLAYER_PRO = "com.mxtech.videoplayer.ActivityScreen";
    public final static String ACTIVITY_MX_PLAYER_AD = "com.mxtech.videoplayer.ad.ActivityScreen";
    public static final String MX_PLAYER_RETURN_VALUE_PLAYBACK_COMPLETION = "playback_completion";
    public static final int REQUEST_CODE_TO_MX_PLAYER = 1000;
    public final static int FILTER_NONE = -1;
    public final static int FILTER_MOVIE = 0;
    public final static int FILTER_TV_SHOW = 1;
    /**
     * updateSortPreference checks whether a sort type is in each of these lists to decide which
     * preference key pairs to write. A type found in several lists is written under each matching
     * key pair.
     */
    public final static List<Integer> MOVIE_SORT_LIST = Arrays.asList(100, 112, 113, 121, 104, 120, 117, 118, 110);
    public final static List<Integer> TVSHOW_SORT_LIST = Arrays.asList(100, 112, 113, 121);
    public final static List<Integer> FOLDER_SORT_LIST = Arrays.asList(100, 119, 112, 113, 114, 104, 120, 117, 118, 110);
    public final static List<Integer> DEFAULT_SORT_LIST = Arrays.asList(100, 112, 113, 114, 104, 120, 117, 118, 110);


    /**
     * Not final, so any caller can reassign it, and the rename helpers read whatever value it
     * holds at call time.
     */
    public static String SUBTITLE_SRT_EXTENSTION = ".srt";
    /**
     * Cached classification list. It starts empty, is replaced by the setter, by blocking fetches
     * or by the task's onPostExecute, and is null after clear().
     */
    private static ArrayList<VSClassificationEntry> mClassificationList;
    /**
     * Task started by a fresh fetch that has not finished yet. It is set to null again by
     * onPostExecute and by clear().
     */
    private static GetClassificationListAsyncTask mGetClassificationListTask;

    static {
        mClassificationList = new ArrayList<VSClassificationEntry>();
        mGetClassificationListTask = null;
    }

    public static String renameDownloadSubtitleToLocal(String oriSubtitlePath) {
        return renameDownloadSubtitleToLocal(oriSubtitlePath, SUBTITLE_TMP_EXTENSION);
    }

    /**
     * Inserts midTxt before the last extension, so "/a/movie.srt" with "X" becomes
     * "/a/movie.X.srt". The path must be non-null, otherwise lastIndexOf throws.
     */
    public static String renameDownloadSubtitleToLocal(String oriSubtitlePath, String midTxt) {
        DebugLog.log("renameDownloadSubtitleToLocal ori: " + oriSubtitlePath);
        String newPath = null;
        if (oriSubtitlePath.lastIndexOf('.') != -1) {
            String ext = oriSubtitlePath.substring(oriSubtitlePath.lastIndexOf('.') + 1, oriSubtitlePath.length());
            newPath = oriSubtitlePath.substring(0, oriSubtitlePath.lastIndexOf('.')) + "." + midTxt + "." + ext;
        } else if (!oriSubtitlePath.endsWith(SUBTITLE_SRT_EXTENSTION)) {
            newPath = oriSubtitlePath + "." + midTxt + SUBTITLE_SRT_EXTENSTION;
        } else {
            newPath = oriSubtitlePath + "." + midTxt;
        }
        DebugLog.log("renameDownloadSubtitleToLocal new: " + newPath);
        return newPath;
    }

    /**
     * The image URL is resolved only when a video session exists, but the quality map is always
     * requested, possibly with a null session. The stream URL is the map's entry for the requested
     * quality, or null if that key is absent. Whether quality exceeds 4096 is passed as the second
     * constructor argument.
     */
    public static VideoInfo createVideoInfo(VideoEntry videoInfoCurrentModel, int quality) {
        QBW_CommandResultController commandResultController = new QBW_CommandResultController();
        QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(commandResultController);

        String imageUrl = null;
        if (session != null)
            imageUrl = ImageDisplayHelper.getVS_ImageUrl(session, videoInfoCurrentModel, true);
        HashMap<Integer, String> list = VideoDisplayHelper.getAvailableVideoQualityList(videoInfoCurrentModel, session);
        return new VideoInfo(quality, quality > 4096, list.get(quality), imageUrl, videoInfoCurrentModel);
    }

    /**
     * serverTime is in seconds and is scaled by 1000 to milliseconds before formatting as
     * year-month-day in the device's default time zone.
     */
    public static String convertTimeToDate(long serverTime) {
        Date serverDate = new Date(serverTime * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(serverDate).toString();
    }

    /**
     * Null or empty input counts as zero. Non-numeric text is logged and also falls back to zero,
     * so "abc" yields "00:00".
     */
    public static String convertDuration(String duration) {
        int sec = 0;
        try {
            if (duration == null || duration.equals(""))
                duration = "0";
            sec = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return convertDuration(sec);
    }

    /**
     * Splits seconds into hours, minutes and seconds. For example, 3725 gives hh=1 and time=125,
     * then mm=2 and ss=5, which returns "01:02:05". The value 59 returns "00:59", because the hour
     * part appears only when it is non-zero. Negative input is clamped to 0.
     */
    public static String convertDuration(int sec) {
        long time = sec;
        if (time < 0)
            time = 0;
        long hh = 0;
        if (time >= 3600) {
            hh = time / 3600;
        }
        // When time is under 3600, hh is still 0, so this subtraction leaves time unchanged.
        time = time - 3600 * hh;
        long mm = time / 60;
        if (mm < 0)
            mm = 0;
        if (hh < 0)
            hh = 0;
        time = time - 60 * mm;
        if (time < 0)
            time = 0;
        long ss = time;
        String strHH = "";
        String strMM = "";
        String strSS = "";
        if (ss < 10) {
            strSS = "0" + String.valueOf(ss);
        } else {
            strSS = String.valueOf(ss);
        }
        if (mm < 10) {
            strMM = "0" + String.valueOf(mm);
        } else {
            strMM = String.valueOf(mm);
        }
        strMM += ":" + strSS;

        if (hh > 0) {
            // Only single-digit hours are padded, so 36000 seconds gives "10:00:00" and larger
            // hour counts keep all their digits.
            strHH = (hh < 10 ? "0" : "") + hh;
            strMM = strHH + ":" + strMM;
        }
        return strMM;
    }

    /**
     * Picks the power of 1024 from base-1024 logarithms. For 1536 bytes, log10(1536)/log10(1024)
     * is about 1.06, which truncates to 1, so the result is 1536/1024 = 1.5 shown as "1.5" with
     * the KB label. Zero or negative sizes return "0" with no unit.
     */
    public static String readableFileSize(Context context, long size) {
        String value = "";
        if (size <= 0)
            return "0";
        final String[] units = new String[]{context.getResources().getString(R.string.qcl_str_size_b), context.getResources().getString(R.string.qcl_str_size_kb), context.getResources().getString(R.string.qcl_str_size_mb), context.getResources().getString(R.string.qcl_str_size_gb), context.getResources().getString(R.string.qcl_str_size_tb)};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Keeps at most one decimal digit and uses grouping separators, so 1023 bytes shows as
        // "1,023" with the B label.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        value = decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        return value;
    }

    /**
     * When pref_open_3rd_party is 2 or 3, the result is always 0. When the session carries station
     * login info without real-time transcoding, the result is also 0. Otherwise the stored
     * pref_video_quality is returned, including when there is no session or no login info.
     */
    public static int getCrtQualityIndex(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        int open_3rd_party = sharePref.getInt("pref_open_3rd_party", 0);
        if (open_3rd_party == 2 || open_3rd_party == 3) {
            return 0;
        }

        int prefQuality = sharePref.getInt("pref_video_quality", 0);
        // A new result controller is created on each call. When reached through playVideo, this
        // lookup runs on that method's worker thread.
        QCL_Session videoSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
        if (videoSession != null && videoSession.getExtraInfo("VideoLoginInfo") != null) {
            VSStationInfo vsLogInInfo = (VSStationInfo) videoSession.getExtraInfo("VideoLoginInfo");
            // Without real-time transcoding only the original quality is available
            if (vsLogInInfo == null || !vsLogInInfo.getRtTranscode().equalsIgnoreCase("TRUE")
                    || vsLogInInfo.getXRtt() != 1) {
                return 0;
            }
        }
        return prefQuality;
    }

    public static void playVideo(Activity activity, VideoEntry entry, ArrayList<VideoEntry> lstSubFileInfo) {
        playVideo(activity, entry, "", lstSubFileInfo, -1);
    }

    public static void playVideo(Activity activity, VideoEntry entry, ArrayList<VideoEntry> lstSubFileInfo, String playListTitle) {
        playVideo(activity, entry, playListTitle, lstSubFileInfo, -1);
    }

    public static void playVideo(Activity activity, VideoEntry entry, ArrayList<VideoEntry> lstSubFileInfo, int requestCode) {
        playVideo(activity, entry, "", lstSubFileInfo, requestCode);
    }

    /**
     * All of the work, including the session lookups inside createVideoInfo, runs on a newly
     * started thread rather than on the caller's thread. The method returns as soon as that thread
     * starts.
     */
    public static void playVideo(final Activity activity, final VideoEntry videoEntry, final String playListTitle, final ArrayList<VideoEntry> lstSubFileInfo, final int requestCode) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(activity);
                int open_3rd_party = sharePref.getInt("pref_open_3rd_party", 0);
                // A value of 1 hands off to the external-viewer path. Every other value uses the
                // built-in player, and for values 2 and 3 getCrtQualityIndex reports quality 0.
                if (open_3rd_party == 1) {
                    playVideoWithOtherApps(activity, videoEntry, lstSubFileInfo);
                } else {
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    ArrayList<VideoInfo> videoInfoList = new ArrayList<>();

                    if (lstSubFileInfo != null && !lstSubFileInfo.isEmpty()) {
                        // The quality is computed once and applied to every entry in the list.
                        int crtQuality = getCrtQualityIndex(activity);
                        for (int i = 0; i < lstSubFileInfo.size(); i++) {
                            videoInfoList.add(VideoCommonResource.createVideoInfo(lstSubFileInfo.get(i), crtQuality));
                        }
                        // Starts at index 0 and is overwritten with indexOf, which gives the first
                        // equal entry. If the entry sits at position 3, playing_index becomes 3.
                        intent.putExtra("playing_index", 0);
                        if (lstSubFileInfo.contains(videoEntry)) {
                            intent.putExtra("playing_index", lstSubFileInfo.indexOf(videoEntry));
                        }
                    } else {
                        // Without a list, the playlist holds only the chosen entry and no
                        // playing_index extra is added.
                        videoInfoList.add(VideoCommonResource.createVideoInfo(videoEntry, getCrtQualityIndex(activity)));
                    }

                    intent.putParcelableArrayListExtra("playlist", videoInfoList);
                    intent.putExtra("playing_list_title", playListTitle);

                    // The overloads pass -1 to mean a plain start. Any other code routes the
                    // player's result back to the calling activity under that request code.
                    if (requestCode != -1) {
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivity(intent);
                    }
                }

            }
        };
        thread.start();
    }

    //Play video with 3rd party MoviePlayer
    public static void playVideoWithOtherApps(final Context context, VideoEntry videoEntry, final ArrayList<VideoEntry> lstSubFileInfo) {
        DebugLog.log("playVideoWithOtherApps");

        // The stream URL for the selected quality becomes the data of an ACTION_VIEW intent, typed
        // with the entry's MIME string.
        final VideoInfo videoPlaingExtraInfo = createVideoInfo(videoEntry, getCrtQualityIndex(context));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri videoURI = Uri.parse(videoPlaingExtraInfo.getUrl());
        DebugLog.log("playVideoWithOtherApps entry.getMIME():" + videoEntry.getMime());

        intent.setDataAndType(videoURI, videoEntry.getMime());//set your videopath uri
        intent.putExtra("fromQvideo", true);

        intent.putExtra("waitMiniPlayerClose", true);
        final ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
        if (lstSubFileInfo != null && !lstSubFileInfo.isEmpty()) {
            for (int i = 0; i < lstSubFileInfo.size(); i++) {
                // Unlike playVideo, this path reads the quality preference and session again for
                // each entry in the list.
                videoInfoList.add(VideoCommonResource.createVideoInfo(lstSubFileInfo.get(i), getCrtQualityIndex(context)));
            }
            if (lstSubFileInfo.contains(videoEntry))
                intent.putExtra("playing_index", lstSubFileInfo.indexOf(videoEntry));
            else
                intent.putExtra("playing_index", 0);
        } else {
            videoInfoList.add(videoPlaingExtraInfo);
        }
        // The static list is handed to VideoPlayerFragment on the main looper, because this method
        // may run on playVideo's worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VideoPlayerFragment.setVideoInfoList(videoInfoList);
            }
        });

        try {
            DebugLog.log("========= playWithOtherAPP startActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.application_not_available,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Writes the order and type under "VideoSortOrderPref-api<n>" and "VideoSortTypePref-api<n>"
     * for each list that contains sortType. Type 119 appears only in FOLDER_SORT_LIST, so only the
     * -api7 pair is written. Type 100 appears in all four lists, so the -api51, 52, 7, 50, 3 and 6
     * pairs are written. A type in no list writes nothing, but apply still runs.
     */
    public static void updateSortPreference(Context context, int sortOrder, int sortType) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = sharePref.edit();
        if(MOVIE_SORT_LIST.contains(sortType)) {
            prefsPrivateEditor.putInt("VideoSortOrderPref" + "-api"+ 51, sortOrder);
            prefsPrivateEditor.putInt("VideoSortTypePref" + "-api"+ 51,sortType);
        }
        if(TVSHOW_SORT_LIST.contains(sortType)) {
            prefsPrivateEditor.putInt("VideoSortOrderPref" + "-api"+ 52, sortOrder);
            prefsPrivateEditor.putInt("VideoSortTypePref" + "-api"+ 52,sortType);
        }
        if(FOLDER_SORT_LIST.contains(sortType)) {
            prefsPrivateEditor.putInt("VideoSortOrderPref" + "-api"+ 7, sortOrder);
            prefsPrivateEditor.putInt("VideoSortTypePref" + "-api"+ 7, sortType);
        }

        if(DEFAULT_SORT_LIST.contains(sortType)) {
            prefsPrivateEditor.putInt("VideoSortOrderPref" + "-api"+ 50, sortOrder);
            prefsPrivateEditor.putInt("VideoSortTypePref" + "-api"+ 50,sortType);

            prefsPrivateEditor.putInt("VideoSortOrderPref" + "-api"+ 3,sortOrder);
            prefsPrivateEditor.putInt("VideoSortTypePref" + "-api"+ 3,sortType);

            prefsPrivateEditor.putInt("VideoSortOrderPref" + "-api"+ 6,sortOrder);
            prefsPrivateEditor.putInt("VideoSortTypePref" + "-api"+ 6,sortType);
        }



        // Commit the edits!
        prefsPrivateEditor.apply();
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show up in the
     * cache.
     */
    public static void setClassificationList(ArrayList<VSClassificationEntry> classificationList) {
        mClassificationList = classificationList;
    }

    /**
     * With needFreshCacheIndicator true, a new task starts and the current cache, which may be
     * stale, empty or null, returns at once. The fresh result arrives later through onPostExecute
     * and the callback. Otherwise, a pending task is awaited with get(), and an empty cache with
     * no task triggers a blocking fetch. Any exception from waiting is printed, and whatever the
     * cache holds is returned.
     */
    public static ArrayList<VSClassificationEntry> getClassificationList(Context context, boolean needFreshCacheIndicator, Handler.Callback callback) {
        try {
            if (needFreshCacheIndicator) {
                mGetClassificationListTask = new GetClassificationListAsyncTask(context, callback);
                mGetClassificationListTask.execute();
            } else {
                if ((mClassificationList != null && !mClassificationList.isEmpty()) ||
                        mGetClassificationListTask != null) {
                    if (mGetClassificationListTask != null) {
                        // get() blocks the calling thread until the pending task's background
                        // fetch returns. The task's onPostExecute may still run afterwards and
                        // reassign the cache and task fields.
                        mClassificationList = mGetClassificationListTask.get();
                    }
                } else {
                    // This blocking fetch is not stored as the pending task, so a concurrent
                    // caller cannot wait on it and may start another.
                    mClassificationList = new GetClassificationListAsyncTask(context, callback).execute().get();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mClassificationList;
    }

    /**
     * cancel(true) may interrupt the running fetch. After both fields are nulled, the next
     * non-fresh getClassificationList call starts a new blocking fetch.
     */
    public static void clear() {
        if (mGetClassificationListTask != null) {
            mGetClassificationListTask.cancel(true);
        }
        mGetClassificationListTask = null;
        mClassificationList = null;
    }

    /**
     * Fetches the classification list from the video station API in the background. It then stores
     * the result in the shared cache and reports through an optional Handler.Callback whether any
     * visible classification exists.
     */
    public static class GetClassificationListAsyncTask extends AsyncTask<Long, Void, ArrayList<VSClassificationEntry>> {
        public Context mContext = null;
        private Handler.Callback callback = null;

        public GetClassificationListAsyncTask(Context context, Handler.Callback callback) {
            mContext = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<VSClassificationEntry> doInBackground(Long... params) {
            QtsHttpCancelController cancelController = new QtsHttpCancelController();
            // The API object comes from the QmediaShareResource singleton for this task's context.
            // When there is none, an empty list is returned instead of null.
            VideoStationAPI vsAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getVideoStationAPI();
            if (vsAPI != null) {
                return vsAPI.getClassificationList(cancelController);
            } else {
                return new ArrayList<VSClassificationEntry>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<VSClassificationEntry> result) {
            super.onPostExecute(result);
            // A cancelled task must not overwrite the cache, so clear() or a newer state is not
            // replaced by a stale result.
            if (!isCancelled()) {
                mClassificationList = result;
            }
            // Clears the pending marker so that later non-fresh lookups read the cache directly
            // instead of waiting on this task.
            mGetClassificationListTask = null;
            if (mClassificationList != null) {
                // Counts entries whose hidden flag is not "1". The message sets arg1 to -1 when
                // none are visible, which covers an empty list or three entries all flagged "1",
                // and to 1 otherwise.
                int users_classification_count = 0;
                for (VSClassificationEntry entry : mClassificationList) {
                    if (!entry.getIsHidden().equals("1")) {
                        users_classification_count++;
                    }
                }

                Message msg = Message.obtain();
                if (users_classification_count == 0) {
                    msg.arg1 = -1;
                } else {
                    msg.arg1 = 1;
                }
                // The callback runs only when the cache is non-null. It runs on the thread that
                // delivers onPostExecute, which for AsyncTask is the main thread.
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }

    /**
     * The pro package is checked first, so when both packages are installed the result is the pro
     * status.
     */
    public static int getMXPlayerInstallStatus(Context context) {
        if (QCL_HelperUtil.isApplicationInstalled(context, VideoCommonResource.PACKAGE_MX_PLAYER_PRO)) {
            return VideoCommonResource.MX_PLAYER_INSTALLED_STATUS_PRO;
        } else if (QCL_HelperUtil.isApplicationInstalled(context, VideoCommonResource.PACKAGE_MX_PLAYER_AD)) {
            return VideoCommonResource.MX_PLAYER_INSTALLED_STATUS_AD;
        } else {
            return VideoCommonResource.MX_PLAYER_INSTALLED_STATUS_NONE;
        }
    }

    /**
     * Builds a new list on each call through an anonymous subclass initializer. The order here is
     * the order in which the names appear. Each name matches a case in composeFullCharSetName.
     */
    public static ArrayList<String> getCharSetList() {
        return new ArrayList<String>() {{
            add("UTF-8");
            add("UTF16-LE");
            add("ISO-8859-4");
            add("ISO-8859-13");
            add("ISO-8859-14");
            add("ISO-8859-2");
            add("CP936");
            add("GB18030");
            add("CP950");
            add("BIG5");
            add("ISO-8859-5");
            add("Windows-1251");
            add("KOI8-R");
            add("ISO-8859-7");
            add("SJIS");
            add("EUC-JP");
            add("ISO-2022-JP");
            add("EUC-KR");
            add("ISO-8859-10");
            add("ISO-8859-16");
            add("ISO-8859-3");
            add("TIS-620");
            add("ISO-8859-9");
            add("Windows-1250");
            add("Windows-1252");
            add("ISO-8859-15");
        }};
    }

    /**
     * Returns a localized region label with the charset name in parentheses, so "CP950" gives the
     * traditional Chinese label followed by "(CP950)". Names without a case are returned
     * unchanged. A null charset throws, because switching on a String dereferences it.
     */
    public static String composeFullCharSetName(Context context, String charset) {
        switch (charset) {
            case "UTF-8":
            case "UTF16-LE":
                return context.getResources().getString(R.string.charset_unicode) + "(" + charset + ")";
            case "ISO-8859-4":
            case "ISO-8859-13":
                return context.getResources().getString(R.string.charset_baltic) + "(" + charset + ")";
            case "ISO-8859-14":
                return context.getResources().getString(R.string.charset_celtic) + "(" + charset + ")";
            case "ISO-8859-2":
            case "Windows-1250":
                return context.getResources().getString(R.string.charset_ceuro) + "(" + charset + ")";
            case "CP936":
            case "GB18030":
                return context.getResources().getString(R.string.charset_schinese) + "(" + charset + ")";
            case "BIG5":
            case "CP950":
                return context.getResources().getString(R.string.charset_tchinese) + "(" + charset + ")";
            case "ISO-8859-5":
            case "Windows-1251":
            case "KOI8-R":
                return context.getResources().getString(R.string.charset_cyrillic) + "(" + charset + ")";
            case "ISO-8859-7":
                return context.getResources().getString(R.string.charset_greek) + "(" + charset + ")";
            case "SJIS":
            case "EUC-JP":
            case "ISO-2022-JP":
                return context.getResources().getString(R.string.charset_jap) + "(" + charset + ")";
            case "EUC-KR":
                return context.getResources().getString(R.string.charset_kor) + "(" + charset + ")";
            case "ISO-8859-10":
                return context.getResources().getString(R.string.charset_nordic) + "(" + charset + ")";
            case "ISO-8859-16":
                return context.getResources().getString(R.string.charset_rom) + "(" + charset + ")";
            case "ISO-8859-3":
                return context.getResources().getString(R.string.charset_seuro) + "(" + charset + ")";
            case "TIS-620":
                return context.getResources().getString(R.string.charset_thai) + "(" + charset + ")";
            case "ISO-8859-9":
                return context.getResources().getString(R.string.charset_tur) + "(" + charset + ")";
            case "Windows-1252":
            case "ISO-8859-15":
                return context.getResources().getString(R.string.charset_weuro) + "(" + charset + ")";
        }
        return charset;
    }

    /**
     * Codes 0, 1 and 2 map to themselves, 100 maps to 7, and every other code yields -1.
     */
    public static int transferToSubtitleEntryType(int internalType) {
        switch (internalType) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 100:
                return 7;
            default:
                return -1;
        }
    }
}

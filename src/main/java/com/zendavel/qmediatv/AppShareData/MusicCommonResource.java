/*
 * Static helpers for the music screens. They cover a gate that decides whether a feature is
 * available from the Music Station app version and the NAS firmware version, and a probe for a
 * remote file's length. They also give cache folder size, SHA-256 cache names built from an
 * entry's link ID and file name, a millisecond-to-clock formatter, cover URL builders, a
 * notification ID sum, a track number comparator and a filter that copies song entries. The
 * methods keep no state between calls.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;

import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaStationApiWrapper;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MusicCommonResource {

    /**
     * Feature IDs for checkAPPVersionSupport; they are only switch keys, and
     * APPVERSION_MAX_SUPPORT has no case there, so passing it returns -1.
     */
    static public final int               APPVERSION_43_NEW_PLAYLIST = 0;
    static public final int               APPVERSION_MAX_SUPPORT = 1;
    static public final int               APPVERSION_46_DLNA_AIRPLAY_SUPPORT=2;
    static public final int               APPVERSION_50_RTT_MP3_SUPPORT=3;
    static public final int               APPVERSION_32_RTT_FLV_SUPPORT = 4;
    static public final int               APPVERSION_46_RTT_WAV_SUPPORT = 5;
    static public final int               APPVERSION_42_FILE_OPERATION_SUPPORT = 6;
    static public final int               APPVERSION_NAS_BLUETOOTH_SUPPORT = 7;
    static public final int               APPVERSION_RATING_SUPPORT = 8;
    static public final int               APPVERSION_SORTING_SUPPORT = 9;
    static public final int               APPVERSION_FREQUENTLY_PLAY_SUPPORT = 10;
    static public final int               APPVERSION_48_NEW_NAS_AUDIO_OUTPUT_SUPPORT = 11;
    static public final List<Integer> DEFAULT_SORT_LIST = Arrays.asList(100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111);
    static public final boolean           DEFAULT_TURN_ON_RTT = true;
    /**
     * Mutable flag that starts at the default true; no method in this class reads it or the other
     * non-final static fields below.
     */
    static public boolean                        TURN_ON_RTT = DEFAULT_TURN_ON_RTT;
    static public int                                    WINDOW_WIDTH;
    static public int                                    WINDOW_HEIGHT;
    static public boolean                              LOCAL_HTTP_SERVER_ON = true;
    /**
     * 31 days in milliseconds, 2,678,400,000. The 31L makes the product long; as int arithmetic it
     * would overflow past 2,147,483,647.
     */
    static public final long                         MAXFILEAGE            = 31L * 24 * 60 * 60 * 1000;

    /**
     * Returns 1 when the feature is available and -14 when a version check fails. It returns -1
     * when mediaApi or session is null, the firmware version is null or empty, or the feature ID
     * has no case. App checks go through checkMusicAppVersion and firmware checks through
     * validNASFWversion against a minimum string; some features need both, some only one.
     */
    public static int checkAPPVersionSupport(QmediaStationApiWrapper mediaApi, QCL_Session session, int app_verion) {
        int ret = -1;
        if (mediaApi == null || session == null) {
            return ret;
        }
        String nasVersion = session.getFirmwareVersion();
        if (nasVersion == null || nasVersion.isEmpty()) {
            return ret;
        }
        switch (app_verion) {
            // Unlike the other app checks, this one needs a result above zero, so a zero result
            // from checkMusicAppVersion("4.2") gives -14.
            case APPVERSION_43_NEW_PLAYLIST:
                if (mediaApi.checkMusicAppVersion("4.2") > 0) {
                    ret = 1;
                } else {
                    ret = -14;
                }
                break;
            // Needs both the app check against "4.8" and the firmware check against "4.2.0"; the
            // Bluetooth case below uses the same pair.
            case APPVERSION_46_DLNA_AIRPLAY_SUPPORT: {
                if (mediaApi.checkMusicAppVersion("4.8") >= 0) {
                    if (!nasVersion.equals("") &&
                            QCL_FirmwareParserUtil.validNASFWversion("4.2.0", nasVersion)) {
                        ret = 1;
                    } else {
                        ret = -14;
                    }
                } else {
                    ret = -14;
                }
                break;
            }
            // The RTT cases check only the firmware: MP3 and WAV against "4.1.2", FLV against
            // "3.8.0".
            case APPVERSION_50_RTT_MP3_SUPPORT: {
                if (!nasVersion.equals("") &&
                        QCL_FirmwareParserUtil.validNASFWversion("4.1.2", nasVersion)) {
                    ret = 1;
                } else {
                    ret = -14;
                }
                break;
            }
            case APPVERSION_32_RTT_FLV_SUPPORT: {
                if (!nasVersion.equals("") &&
                        QCL_FirmwareParserUtil.validNASFWversion("3.8.0", nasVersion)) {
                    ret = 1;
                } else {
                    ret = -14;
                }
                break;
            }
            case APPVERSION_46_RTT_WAV_SUPPORT:
                if (!nasVersion.equals("") &&
                        QCL_FirmwareParserUtil.validNASFWversion("4.1.2", nasVersion)) {
                    ret = 1;
                } else {
                    ret = -14;
                }
                break;
            case APPVERSION_42_FILE_OPERATION_SUPPORT: {
                if (!nasVersion.equals("") &&
                        QCL_FirmwareParserUtil.validNASFWversion("4.0.0", nasVersion)) {
                    ret = 1;
                } else {
                    ret = -14;
                }
                break;
            }
            case APPVERSION_NAS_BLUETOOTH_SUPPORT: {
                if (mediaApi.checkMusicAppVersion("4.8") >= 0) {
                    if (!nasVersion.equals("") &&
                            QCL_FirmwareParserUtil.validNASFWversion("4.2.0", nasVersion)) {
                        ret = 1;
                    } else {
                        ret = -14;
                    }
                } else {
                    ret = -14;
                }
                break;
            }
            // Rating, sorting and frequently played share the same conditions: an app check
            // against "4.2" that accepts zero, then a firmware check against "4.0.0".
            case APPVERSION_RATING_SUPPORT: {
                if (mediaApi.checkMusicAppVersion("4.2") >= 0) {
                    if (!nasVersion.equals("") &&
                            QCL_FirmwareParserUtil.validNASFWversion("4.0.0", nasVersion)) {
                        ret = 1;
                    } else {
                        ret = -14;
                    }
                } else {
                    ret = -14;
                }
                break;
            }
            case APPVERSION_SORTING_SUPPORT: {
                if (mediaApi.checkMusicAppVersion("4.2") >= 0) {
                    if (!nasVersion.equals("") &&
                            QCL_FirmwareParserUtil.validNASFWversion("4.0.0", nasVersion)) {
                        ret = 1;
                    } else {
                        ret = -14;
                    }
                } else {
                    ret = -14;
                }
                break;
            }
            case APPVERSION_FREQUENTLY_PLAY_SUPPORT: {
                if (mediaApi.checkMusicAppVersion("4.2") >= 0) {
                    if (!nasVersion.equals("") &&
                            QCL_FirmwareParserUtil.validNASFWversion("4.0.0", nasVersion)) {
                        ret = 1;
                    } else {
                        ret = -14;
                    }
                } else {
                    ret = -14;
                }
                break;
            }
            // Only the app version is checked here; the firmware plays no part.
            case APPVERSION_48_NEW_NAS_AUDIO_OUTPUT_SUPPORT: {
                if (mediaApi.checkMusicAppVersion("4.8") >= 0) {
                    ret = 1;
                }else{
                    ret = -14;
                }
                break;
            }
        }
        return ret;
    }
    /**
     * Opens a connection to the entry's path taken as a full URL, with a 3 s connect timeout and a
     * 10 s read timeout. It returns the reported content length, which is -1 when the server sends
     * none. Socket errors and timeouts also return -1; other failures are logged and return 0.
     */
    public static long getServerFileSize(QCL_AudioEntry removeEntry)
    {
        String audio_path = removeEntry.getPath();
        URL url;
        long file_len = 0;
        URLConnection connection = null;
        try {
            url = new URL(audio_path);
            connection = url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            connection.connect();
            DebugLog.log("statusready to get file length");
            file_len = connection.getContentLength();
            DebugLog.log("file length:" + file_len);

        }
        catch (SocketException e)
        {
            return -1;
        }
        catch(SocketTimeoutException se)
        {
            // SocketTimeoutException is not a subclass of SocketException, so it needs this
            // separate catch to return -1. Both precede the broader IOException catch, as Java
            // requires for subclasses.
            return -1;
        }
        catch(FileNotFoundException fe)
        {
            DebugLog.log(fe);
        }
        catch (MalformedURLException e)
        {
            DebugLog.log(e);
        }
        catch (IOException e)
        {
            DebugLog.log(e);
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            // HttpsURLConnection is an HttpURLConnection subclass, so secure connections are
            // closed here too, even after an early return.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return file_len;
    }

    /**
     * Returns the size that QCL_FileSizeConvert.getFileListSize reports for the cache directory;
     * any exception is logged and the result stays 0.
     */
    public static long getCacheFolderUsingSpace(Context context)
    {
        long file_size =0;
        File file_dict=QCL_StorageHelper.getCacheDirectory(context);
        try {
            file_size = QCL_FileSizeConvert.getFileListSize(file_dict);
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        return file_size;
    }

    /**
     * Hashes the link ID and file name joined with no separator; for example, "12" and "a.mp3"
     * give the SHA-256 hex of "12a.mp3".
     */
    public static String getCahceFileNameSha256(QCL_AudioEntry removeEntry) {
        String entry_path=removeEntry.getLinkID()+removeEntry.getFileName();
        String linkid_d =  QCL_HashUtil.computeSha256HexString(entry_path);
        return linkid_d;
    }
    /**
     * Builds the key from the link ID, the file name, "large" only for large thumbnails, then
     * "imageThumb". So "12a.mp3largeimageThumb" and "12a.mp3imageThumb" give the two sizes
     * different names, and a null entry gives "" instead of a hash.
     */
    public static String getCahceFileNameImageThumbSha256(QCL_AudioEntry removeEntry, boolean largeThumb) {
        String coverUrl = "";
        if (removeEntry != null) {
            String linkID = removeEntry.getLinkID() ;
            String serverID = removeEntry.getFileName();
            String size = (largeThumb) ? "large" : "";
            String entry_path= linkID + serverID + size + "imageThumb" ;
            coverUrl = QCL_HashUtil.computeSha256HexString(entry_path);
        }
        return coverUrl;
    }
    /**
     * Formats a millisecond count as MM:SS, with an HH: prefix when it reaches an hour. Null,
     * empty or negative input gives "00:00"; non-numeric or out-of-int-range text throws
     * NumberFormatException. Example: "3725000" is 3725 s, so hours 1, minutes 62 % 60 = 2 and
     * seconds 5, giving "01:02:05"; "65000" gives "01:05".
     */
    public static String getTransformAudioDuration(String duration) {
        String reslut = "";
        long duration_d = -1;
        if (duration == null || duration.equals("") || Integer.parseInt(duration) < 0) {
            reslut ="00:00";
            return reslut;
        } else {
            duration_d = Integer.parseInt(duration);
        }
        int millis = (int) duration_d;
        int all_sencond = millis / 1000;
        int hours = all_sencond / 3600;
        int minute = all_sencond / 60 % 60;
        int seconds = all_sencond % 60;

        if (duration_d == -1) {
            reslut = "--:--";
        } else {
            reslut = String.format("%02d:%02d", minute, seconds);
        }
        if (hours > 0) {
            reslut = String.format("%02d:%s", hours, reslut);
        }
        return reslut;
    }
    public static String generateCoverUrl(QCL_Session session, QCL_FileItem fileItem, boolean largeThumb){
        if (fileItem == null) return "";
        String resultUrl="";
        try {
            if (fileItem.isLocalFile()) {
                return "file://" + fileItem.getPath() + "/" + fileItem.getName();
            } else {
                if (fileItem instanceof QCL_AudioEntry) {
                    resultUrl = ImageDisplayHelper.getMS_ImageUrl(session, (QCL_AudioEntry) fileItem, largeThumb);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return resultUrl;
    }
    /**
     * Uses the same local-file rule as the session variant. Remote audio entries instead take
     * their URL from the shared QmediaShareResource singleton's MusicStationAPI and the entry's
     * image path; a null API leaves "".
     */
    public static String generateCoverUrl(Context context, QCL_FileItem fileItem, boolean largeThumb){
        if (fileItem == null) return "";
        String resultUrl="";
        try {
            if (fileItem.isLocalFile()) {
                return "file://" + fileItem.getPath() + "/" + fileItem.getName();
            } else {
                if (fileItem instanceof QCL_AudioEntry) {
                    QmediaShareResource shareResource=QmediaShareResource.getSingletonObject();
                    MusicStationAPI musicApi = shareResource.getQMediaAPI(context).getMusicStationAPI();

                    if(musicApi != null)
                    {
                        QCL_AudioEntry entry = (QCL_AudioEntry) fileItem;
                        resultUrl = musicApi.getImagePathUri(entry.getImagePath(),largeThumb);
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return resultUrl;
    }

    /**
     * Adds up the char codes of the message; for example, "ab" gives 97 + 98 = 195. An empty
     * string gives 0, the same characters in any order give the same ID, and very long input wraps
     * on int overflow.
     */
    public static int generateNotificationID(String msg) {
        char[] array = msg.toCharArray();
        int id = 0;
        for (char item : array) {
            id += (int) item;
        }
        return id;
    }

    /**
     * Sorts by numeric track number, ascending. Entries whose number is null or empty sort after
     * the others and compare as equal to each other. Non-numeric values throw NumberFormatException.
     */
    public static class TrackNumberComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator accepts any object, so an argument that is not a QCL_AudioEntry
            // throws ClassCastException here.
            QCL_AudioEntry file1 = (QCL_AudioEntry) o1;
            QCL_AudioEntry file2 = (QCL_AudioEntry) o2;
            int ret = 0;
            String tracknumber_1 = file1.getTrackNumber();
            String tracknumber_2 = file2.getTrackNumber();
            boolean has_1 = tracknumber_1 != null && !tracknumber_1.equals("");
            boolean has_2 = tracknumber_2 != null && !tracknumber_2.equals("");
            // An entry with a number sorts before one without. Numbers compare as integers, so "2"
            // against "10" gives -1, where string order would give the opposite.
            if (has_1 != has_2) {
                ret = has_1 ? -1 : 1;
            } else if (has_1 && has_2) {
                if (Integer.parseInt(tracknumber_1) < Integer.parseInt(tracknumber_2)) {
                    ret = -1;
                } else if (Integer.parseInt(tracknumber_1) > Integer.parseInt(tracknumber_2))
                    ret = 1;
            }
            return ret;
        }
    }

    /**
     * Keeps only entries whose file type equals "music" exactly, case included, and builds a new
     * QCL_AudioEntry from each. The input list is left unchanged, and an empty input gives an
     * empty list.
     */
    static public ArrayList<QCL_AudioEntry> copyAudioList(ArrayList<QCL_AudioEntry> audio_entry_list) {
        ArrayList<QCL_AudioEntry> copied_entry_list = new ArrayList<>();
        for (int i = 0; i < audio_entry_list.size(); i++) {
            QCL_AudioEntry item = audio_entry_list.get(i);
            if (item.getFileType().equals("music")) {
                QCL_AudioEntry new_item = new QCL_AudioEntry(item);
                copied_entry_list.add(new_item);
            }
        }
        return copied_entry_list;
    }
}

/*
 * Builds Video Station playback URLs, the quality choices shown to the user, and duration text.
 * getAvailableVideoQualityList and getResolutionNameList walk the same order: first the
 * pre-transcoded qualities the entry reports, then all six qualities again when the session allows
 * real-time transcoding, and "default" last. getResolutionStringIndex turns a label from the name
 * list back into a key of the URL map, so the keys 1 to 6, the 4096 real-time offset and key 0
 * must stay the same across all three.
 */
package com.zendavel.qmediatv.MediaDisplayHelper.VideoDisplay;

import android.content.Context;
import android.net.Uri;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.videolan.libvlc.util.AndroidUtil;

public class VideoDisplayHelper {

    public static String convertPlayUrl(QCL_Session qcl_session, VSMediaEntry vsMediaEntry, String quality, boolean isRT) {
        String result = "";
        String protocol = "http";

        // The scheme comes from the server's SSL flag, and only the value "1" gives https.
        if(qcl_session.getServer().getSSL().equals("1")) {
            protocol = "https";
        }

        // Real-time requests send the lowercased quality as s= plus rt=1. Pre-transcoded requests
        // send it as vt= instead; for example, "720P" becomes vt=720p.
        if(isRT) {
            result = protocol + String.format("://%s:%s/video/api/video.php?a=display&f=%s&s=%s&sid=%s&rt=1&from=gphone", qcl_session.getServerHost(), qcl_session.getPortInt(), vsMediaEntry.getMediaId(), quality.toLowerCase(), qcl_session.getSid());
            // For real-time Original, the "&s=original" part is removed, so the server gets no
            // size parameter.
            if(quality.equals("Original")) {
                result = result.replace("&s=" + quality.toLowerCase(), "");
            }
        }else{
            result = protocol + String.format("://%s:%s/video/api/video.php?a=display&f=%s&vt=%s&sid=%s&from=gphone", qcl_session.getServerHost(), qcl_session.getPortInt(), vsMediaEntry.getMediaId(), quality.toLowerCase(), qcl_session.getSid());
        }
        return result;
    }

    public static Uri getMediaUri(String location) {
        // A null or empty location gives null, not a Uri.
        if (location == null || location.isEmpty())
            return null;
        // Only http, https and file locations are parsed as URLs; anything else is treated as a
        // file system path.
        return !location.startsWith("http://")
                && !location.startsWith("https://")
                &&  !location.startsWith("file://") ? AndroidUtil.PathToUri(location) : AndroidUtil.LocationToUri(location);
    }

    public static HashMap<Integer,String> getAvailableVideoQualityList(VSMediaEntry mediaEntry,QCL_Session qcl_session){
        HashMap<Integer,String> qualityListHashMap = new HashMap<Integer, String>();
        boolean isRT = false;
        // The loop runs at most twice. The first pass adds only the qualities the entry has, and a
        // second pass, if the session allows real-time transcoding, adds all six. For example, an
        // entry with only 720p on a real-time session gives keys 4, 4097 to 4102, and 0.
        do {
            // Real-time transcoding entries are keyed with an offset of 4096
            int offset = isRT ? 4096 : 0;
            String offset_string_realtime = "";
            if(mediaEntry.isHasV240p() || isRT) {
                offset_string_realtime = convertPlayUrl(qcl_session,mediaEntry,"240P",isRT);
                qualityListHashMap.put(1 + offset,offset_string_realtime);
            }
            if(mediaEntry.isHasV360p() || isRT) {
                offset_string_realtime = convertPlayUrl(qcl_session,mediaEntry,"360P",isRT);
                qualityListHashMap.put(2 + offset,offset_string_realtime);
            }
            if(mediaEntry.isHasV480p() || isRT) {
                offset_string_realtime = convertPlayUrl(qcl_session,mediaEntry,"480P",isRT);
                qualityListHashMap.put(3 + offset,offset_string_realtime);
            }
            if(mediaEntry.isHasV720p() || isRT) {
                offset_string_realtime = convertPlayUrl(qcl_session,mediaEntry,"720P",isRT);
                qualityListHashMap.put(4 + offset,offset_string_realtime);
            }
            if(mediaEntry.isHasV1080p() || isRT) {
                offset_string_realtime = convertPlayUrl(qcl_session,mediaEntry,"1080P",isRT);
                qualityListHashMap.put(5 + offset,offset_string_realtime);
            }
            if(mediaEntry.isHasVoriginalRTT() || isRT) {
                offset_string_realtime = convertPlayUrl(qcl_session,mediaEntry,"Original",isRT);
                qualityListHashMap.put(6 + offset,offset_string_realtime);
            }
            // Stops after the real-time pass, because isRT stays true and the loop condition alone
            // would not end it.
            if(isRT){
                break;
            }
            isRT = qcl_session.isRtTranscode();
        }while (isRT);
        // Key 0 is always present and points to the pre-transcoded "default" stream.
        String offset_string_default = convertPlayUrl(qcl_session,mediaEntry,"default",false);
        qualityListHashMap.put(0,offset_string_default);
        return qualityListHashMap;
    }

    public static ArrayList<String> getResolutionNameList(Context mContext,VSMediaEntry mediaEntry,QCL_Session qcl_session){
        ArrayList<String> tmpQualityList = new ArrayList<>();
        // The localized real-time suffix is wrapped in parentheses, and getResolutionStringIndex
        // looks for that exact text.
        String realTimeString = "(" + mContext.getString(R.string.str_rule_video_quality_realtime_transcoding) + ")";
        boolean isRT = false;
        // Labels are added in the same order as the map keys, but a label's position in the list
        // is not its key; use getResolutionStringIndex to get the key.
        do {
            if(mediaEntry.isHasV240p() || isRT)
                tmpQualityList.add("240P" + (isRT ? realTimeString:""));
            if(mediaEntry.isHasV360p() || isRT)
                tmpQualityList.add("360P" + (isRT ? realTimeString:""));
            if(mediaEntry.isHasV480p() || isRT)
                tmpQualityList.add("480P" + (isRT ? realTimeString:""));
            if(mediaEntry.isHasV720p() || isRT)
                tmpQualityList.add("720P" + (isRT ? realTimeString:""));
            if(mediaEntry.isHasV1080p() || isRT)
                tmpQualityList.add("1080P" + (isRT ? realTimeString:""));
            if(mediaEntry.isHasVoriginalRTT() || isRT)
                tmpQualityList.add("Original" + (isRT ? realTimeString:""));
            if(isRT){
                break;
            }
            isRT = qcl_session.isRtTranscode();
        }while (isRT);
        tmpQualityList.add("default");
        return tmpQualityList;
    }

    public static int getResolutionStringIndex(Context context, String resolution_string){
        String realTimeString = "(" + context.getString(R.string.str_rule_video_quality_realtime_transcoding) + ")";
        String searchString = new String(resolution_string);
        boolean isRT = false;
        // A label that contains the real-time suffix gets its base text back and the 4096 offset.
        // For example, "720P" plus the suffix gives 4096 + 4 = 4100.
        if( resolution_string.contains(realTimeString)) {
            searchString = resolution_string.replace(realTimeString, "");
            isRT = true;
        }
        int offset = isRT ? 4096:0;
        switch (searchString){
            case "240P":
                offset += 1;
                break;
            case "360P":
                offset += 2;
                break;
            case "480P":
                offset += 3;
                break;
            case "720P":
                offset += 4;
                break;
            case "1080P":
                offset += 5;
                break;
            case "Original":
                offset += 6;
                break;
            // Any other base text, including "default", gives 0, even when the real-time suffix
            // was present.
            default:
                offset = 0;
                break;
        }
        return offset;
    }

    public static String millisToText(Context context,long pMilliseconds) {
        int negative = pMilliseconds < 0 ? -1: pMilliseconds == 0 ? 0 : 1;
        // Only the absolute value is formatted, so negative durations print the same as positive
        // ones.
        pMilliseconds = Math.abs(pMilliseconds);
        long second = (pMilliseconds / 1000) % 60;
        long minute = (pMilliseconds / (1000 * 60)) % 60;
        long hour = pMilliseconds / (1000 * 60 * 60);
        String result = "";

        // Locale.US keeps the hour digits ASCII. The "00" pattern pads hours below 10 to two
        // digits, while larger hours keep all their digits.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("00");

        // With a context, localized unit words are used, zero parts are left out and a trailing
        // space remains; 0 ms gives "".
        if(context != null) {
            if (hour > 0)
                result += String.valueOf(hour) + context.getString(R.string.tv_video_info_hour) + " ";

            if (minute > 0)
                result += String.valueOf(minute) + context.getString(R.string.tv_video_info_minute) + " ";

            if (second > 0)
                result += String.valueOf(second) + context.getString(R.string.tv_video_info_second) + " ";
        }else{
            String tmpSecond = String.valueOf(second);
            String tmpMinite = String.valueOf(minute);

            if(second < 10)
                tmpSecond = "0" + String.valueOf(second);

            if(minute < 10)
                tmpMinite = "0" + String.valueOf(minute);

            tmpMinite +=  ":" + tmpSecond;

            tmpMinite = decimalFormat.format(hour) + ":" + tmpMinite;

            result = tmpMinite;
        }

        return result;

    }

    /**
     * Maps the quality codes 1 to 5 to line heights. Any other value, such as 0 for default, 6 for
     * Original or a real-time key of 4097 or more, gives 0.
     */
    public static int transferVideoResolutionDefineToReal(int resolution){
        int realResolution = 0;
        switch (resolution){
            case 1:
                realResolution = 240;
                break;
            case 2:
                realResolution = 360;
                break;
            case 3:
                realResolution = 480;
                break;
            case 4:
                realResolution = 720;
                break;
            case 5:
                realResolution = 1080;
                break;
        }
        return realResolution;
    }
}

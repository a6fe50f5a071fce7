/*
 * Builds the image URLs and cache identifiers for photo, music and video items on a server, using
 * the session's scheme, host, port and sid. Photo thumbnail URLs and photo identifiers are built
 * from format templates held in EnumMaps, which the static initializer fills with one entry per
 * ThumbQuality or ImageType. Overloads that take an entry object read its id, type, name and date,
 * then pass them to the string-based versions. When the session is null, the URL builders return
 * an empty string instead of a URL.
 */
package com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttpapi.musicstation.ResultController;
import com.zendavel.qdk.util.StringTranslator;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

public class ImageDisplayHelper {
    /**
     * Matched exactly and case-sensitively by isSupportOriginalImage, so "image/JPEG" or
     * "image/jpeg; charset" would not match.
     */
    public static final List<String> SUPPORTED_ORIGINAL_IMAGE_FORMAT = Arrays.asList("image/jpg", "image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp");
    public static final String PHOTOSTATION_PREFIX = "PS_";
    public static final String MUSICSTATION_PREFIX = "MS_";
    public static final String VIDEOSTATION_PREFIX = "VS_";

    public enum ThumbQuality{
        DEFALT,
        LARGE,
        SMALL,
    }

    public enum ImageType{
        PHOTO,
        VIDEO,
        ALBUM,
    }

    public enum ImageQuality{
        ORIGIN,
        THUMBNAIL,
    }

    /**
     * Photo thumbnail templates, filled in the order host, port, file id, sid and h. DEFALT sends
     * no s parameter, LARGE sends s=1 and SMALL sends s=2.
     */
    static EnumMap<ThumbQuality,String> PS_PhotoThumlQualityFormatString;
    static EnumMap<ThumbQuality,String> PS_VideoThumbQualityFormatString;
    /**
     * The first %s takes the server uid, and the type letter p, v or a follows it directly with no
     * separator. getPS_ImageUID only ever picks PHOTO or VIDEO.
     */
    static EnumMap<ImageType,String> PS_ImageTypeToFileIDFormatStringMap;
    /**
     * Numeric codes written into the s= (thumb quality) and t= (image quality) fields of a photo
     * identifier. A null key formats as the text "null".
     */
    static EnumMap<ThumbQuality, Integer> PS_ThumbQualityMap;
    static EnumMap<ImageQuality,Integer> PS_ImageQualityMap;
    static {
        PS_PhotoThumlQualityFormatString = new EnumMap<>(ThumbQuality.class);
        PS_PhotoThumlQualityFormatString.put(ThumbQuality.DEFALT,"://%s:%s/photo/api/thumb.php?m=display&f=%s&sid=%s&from=gphone&h=%s");
        PS_PhotoThumlQualityFormatString.put(ThumbQuality.LARGE,"://%s:%s/photo/api/thumb.php?m=display&f=%s&sid=%s&s=1&from=gphone&h=%s");
        PS_PhotoThumlQualityFormatString.put(ThumbQuality.SMALL,"://%s:%s/photo/api/thumb.php?m=display&f=%s&sid=%s&s=2&from=gphone&h=%s");

        PS_VideoThumbQualityFormatString = new EnumMap<>(ThumbQuality.class);
        PS_VideoThumbQualityFormatString.put(ThumbQuality.DEFALT,"://%s:%s/photo/api/thumb.php?m=display&t=video&f=%s&sid=%s&from=gphone&h=%s");
        PS_VideoThumbQualityFormatString.put(ThumbQuality.LARGE,"://%s:%s/photo/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone&h=%s");
        PS_VideoThumbQualityFormatString.put(ThumbQuality.SMALL,"://%s:%s/photo/api/thumb.php?s=2&m=display&t=video&f=%s&sid=%s&from=gphone&h=%s");

        PS_ImageTypeToFileIDFormatStringMap = new EnumMap<>(ImageType.class);
        PS_ImageTypeToFileIDFormatStringMap.put(ImageType.PHOTO,"%sp&f=%s&s=%d&t=%d&n=%s&mt=%s");
        PS_ImageTypeToFileIDFormatStringMap.put(ImageType.VIDEO,"%sv&f=%s&s=%d&t=%d&n=%s&mt=%s");
        PS_ImageTypeToFileIDFormatStringMap.put(ImageType.ALBUM,"%sa&f=%s&s=%d&t=%d&n=%s&mt=%s");

        PS_ThumbQualityMap =  new EnumMap<>(ThumbQuality.class);
        PS_ThumbQualityMap.put(ThumbQuality.DEFALT, 0);
        PS_ThumbQualityMap.put(ThumbQuality.LARGE, 1);
        PS_ThumbQualityMap.put(ThumbQuality.SMALL, 2);

        PS_ImageQualityMap = new EnumMap<>(ImageQuality.class);
        PS_ImageQualityMap.put(ImageQuality.ORIGIN, 0);
        PS_ImageQualityMap.put(ImageQuality.THUMBNAIL, 1);
    }

    public static String getPS_ImageUID(String server_uid ,QCL_MediaEntry qcl_mediaEntry, ThumbQuality thumbQuality){
        // With no image quality given, THUMBNAIL is used, so the identifier carries t=1.
        return getPS_ImageUID(server_uid ,qcl_mediaEntry, thumbQuality,ImageQuality.THUMBNAIL);
    }
    public static String getPS_ImageUID(String server_uid ,QCL_MediaEntry qcl_mediaEntry, ThumbQuality thumbQuality,ImageQuality imageQuality){
        return getPS_ImageUID(server_uid ,qcl_mediaEntry.getFileName(),qcl_mediaEntry.getId(),qcl_mediaEntry.getMediaType(),qcl_mediaEntry.getDateModified(),thumbQuality,imageQuality);
    }
    // TODO : We should user enum
    public static String getPS_ImageUID(String server_uid ,String fileName,String ID,String mediaType,String dateModified,ThumbQuality thumbQuality, ImageQuality imageQuality){
        String PsUid = "";
        try {
            // The file name is URL-encoded as UTF-8 before it goes into the identifier, so
            // characters such as '&' cannot be read as extra fields.
            fileName = StringTranslator.replaceBlank(URLEncoder.encode(fileName, "UTF-8"));;
            // Only the exact string "video" picks the VIDEO template; null or any other type gets
            // the PHOTO one. For example, server_uid "abc", ID "12", LARGE, THUMBNAIL, name
            // "a.jpg" and mt "100" give "PS_abcp&f=12&s=1&t=1&n=a.jpg&mt=100".
            if("video".equals(mediaType)) {
                PsUid = "PS_" + String.format(PS_ImageTypeToFileIDFormatStringMap.get(ImageType.VIDEO), server_uid, ID, PS_ThumbQualityMap.get(thumbQuality), PS_ImageQualityMap.get(imageQuality), fileName, dateModified);
            }else {
                PsUid = "PS_" + String.format(PS_ImageTypeToFileIDFormatStringMap.get(ImageType.PHOTO), server_uid, ID, PS_ThumbQualityMap.get(thumbQuality), PS_ImageQualityMap.get(imageQuality), fileName, dateModified);
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the caller would get "".
            e.printStackTrace();
        }
        return PsUid;
    }

    public static String getPS_ImageUrl(QCL_Session qcl_session, QCL_MediaEntry qcl_mediaEntry, ThumbQuality thumbQuality){
        // "0" fills the h= parameter when no timestamp is given.
        return getPS_ImageUrl(qcl_session, qcl_mediaEntry, thumbQuality,"0");
    }
    public static String getPS_ImageUrl(QCL_Session qcl_session, QCL_MediaEntry qcl_mediaEntry, ThumbQuality thumbQuality,String timestamp) {
        return getPS_ImageUrl(qcl_session, qcl_mediaEntry.getId(), qcl_mediaEntry.getMediaType(), thumbQuality,timestamp);
    }

    // TODO : We should user enum
    public static String getPS_ImageUrl(QCL_Session qcl_session, String ID, String type, ThumbQuality thumbQuality, String timestamp) {
        String thumbnailUrl = "";
        if (qcl_session != null) {
            String iRefURL = qcl_session.getSSL().replace("://", "");
            // The template is looked up by thumbQuality, so a null thumbQuality leaves
            // String.format with a null pattern and it throws.
            if("video".equals(type)){
                thumbnailUrl = iRefURL + String.format(PS_VideoThumbQualityFormatString.get(thumbQuality),qcl_session.getServerHost(), qcl_session.getPortInt(),ID,qcl_session.getSid(),timestamp);
            }else{
                thumbnailUrl = iRefURL + String.format(PS_PhotoThumlQualityFormatString.get(thumbQuality),qcl_session.getServerHost(), qcl_session.getPortInt(),ID,qcl_session.getSid(),timestamp);
            }
        }
        return thumbnailUrl;
    }

    /**
     * Video items fall back to the default video thumbnail. Photos use the photo.php download
     * endpoint, whose template expects sid before the file id, and h is fixed at "0". The entry
     * must be non-null whenever the session is.
     */
    public static String getPS_OriImageUrl(QCL_Session qcl_session, QCL_MediaEntry qcl_mediaEntry) {
        String thumbnailUrl = "";
        if (qcl_session != null) {
            String ssl = qcl_session.getSSL().replace("://", "");
            if("video".equals(qcl_mediaEntry.getMediaType())){
                thumbnailUrl = ssl + String.format(PS_VideoThumbQualityFormatString.get(ThumbQuality.DEFALT),qcl_session.getServerHost(),qcl_session.getPortInt(),qcl_mediaEntry.getId(),qcl_session.getSid(),"0");
            }else{
                thumbnailUrl = ssl + String.format("://%s:%s/photo/api/photo.php?a=download&sid=%s&f=%s&from=gphone&h=%s",qcl_session.getServerHost(),qcl_session.getPortInt(),qcl_session.getSid(),qcl_mediaEntry.getId() ,"0");
            }
        }
        return thumbnailUrl;
    }

    public static String getMS_ImageUrl(QCL_Session qcl_session,QCL_AudioEntry qcl_audioEntry,boolean is_large){
        String thumbnailUrl = "";
        if(qcl_session == null)
            return thumbnailUrl;
        // The Music Station controller is read from the session's extra info. When it is absent,
        // remote tracks give "".
        ResultController mResultController =  (ResultController) qcl_session.getExtraInfo("MusicStation");
        QBW_CommandResultController commandResultController = new QBW_CommandResultController();
        try {
            if(qcl_audioEntry.isLocalFile())
                thumbnailUrl = "file://" + qcl_audioEntry.getPath() + "/" + qcl_audioEntry.getName();
            else
                thumbnailUrl = mResultController != null ? mResultController.getImagePathUri(qcl_session,commandResultController, qcl_audioEntry.getImagePath(), is_large):"";
        } catch (Exception e) {
            // Any exception, including a null audio entry, is only logged, and thumbnailUrl is
            // still "" because it is assigned only on success.
            DebugLog.log(e);
        }

        return thumbnailUrl;
    }

    public static String getMS_ImageUID(QCL_AudioEntry qcl_audioEntry,boolean is_large){
        String thumbnailUID = "";
        // SHA-256 hex of linkID + fileName + "large" or "" + "imageThumb". The large and normal
        // thumbnails of the same track therefore get different keys.
        if(qcl_audioEntry != null)
            thumbnailUID = QCL_HashUtil.computeSha256HexString(qcl_audioEntry.getLinkID()+qcl_audioEntry.getFileName()+(is_large?"large":"")+"imageThumb");
        return thumbnailUID;
    }

    // VideoStation
    public static String getVS_ImageUrl(QCL_Session qcl_session,VSMediaEntry vsMediaEntry,boolean isHLS_Mode){
        return getVS_ImageUrl(qcl_session,vsMediaEntry.getMediaId(),isHLS_Mode);
    }
    public static String getVS_ImageUrl(QCL_Session qcl_session,String ID,boolean isHLS_Mode){
        String thumbString = "";
        if(qcl_session == null)
            return thumbString;
        String ssl = qcl_session.getSSL().replace("://", "");
        // HLS mode asks the server for size s=0 and other modes ask for s=1; unlike the photo
        // URLs, no h parameter is sent.
        if(isHLS_Mode) {
            thumbString = ssl + String.format("://%s:%s/video/api/thumb.php?s=0&m=display&t=video&f=%s&sid=%s&from=gphone", qcl_session.getServerHost(), qcl_session.getPortInt(), ID, qcl_session.getSid());
        }else{
            thumbString = ssl + String.format("://%s:%s/video/api/thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone", qcl_session.getServerHost(), qcl_session.getPortInt(), ID, qcl_session.getSid());
        }
        return thumbString;
    }

    public static String getVS_ImagePosterUrl(QCL_Session qcl_session,String ID,boolean isTV){
        String thumbString = "";
        if(qcl_session == null)
            return thumbString;
        String ssl = qcl_session.getSSL().replace("://", "");
        // isTV selects t=tv; otherwise t=poster is requested.
        if(isTV) {
            thumbString = ssl + String.format("://%s:%s/video/api/thumb.php?m=display&t=tv&f=%s&sid=%s&from=gphone", qcl_session.getServerHost(), qcl_session.getPortInt(), ID, qcl_session.getSid());
        }else{
            thumbString = ssl + String.format("://%s:%s/video/api/thumb.php?m=display&t=poster&f=%s&sid=%s&from=gphone", qcl_session.getServerHost(), qcl_session.getPortInt(), ID, qcl_session.getSid());
        }
        return thumbString;
    }

    public static String getVS_ImageUID(QCL_Session qcl_session,VSMediaEntry vsMediaEntry,boolean isHLS_Mode){
        return getVS_ImageUID(qcl_session,vsMediaEntry.getMediaId(),vsMediaEntry.getFilename(),vsMediaEntry.getDateModified(),isHLS_Mode);
    }

    public static String getVS_ImageUID(QCL_Session qcl_session,String ID,String filename,String dateModified,boolean isHLS_Mode){
        String thumbUID = "";
        if(qcl_session == null)
            return thumbUID;
        // Both branches format the same template with s=1 and t=1, so the result does not depend
        // on isHLS_Mode. Unlike the photo identifier, it has no "PS_" prefix and the filename is
        // not encoded. For example, uid "abc", ID "7", "m.mp4" and "100" give
        // "abcv&f=7&s=1&t=1&n=m.mp4&mt=100".
        if(isHLS_Mode) {
            thumbUID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s", qcl_session.getServer().getUniqueID(), ID, 1, 1, filename, dateModified);
        }else{
            thumbUID = String.format("%sv&f=%s&s=%s&t=%d&n=%s&mt=%s", qcl_session.getServer().getUniqueID(), ID, 1,1,filename,dateModified);
        }
        return thumbUID;
    }

    public static boolean isSupportOriginalImage(String imageType){
        return SUPPORTED_ORIGINAL_IMAGE_FORMAT.contains(imageType);
    }
}

/*
 * Stand-in for the maker's audio player factory: the Android player (type 1) for the formats
 * Android plays, the VLC player (type 2) for the others the app supports.
 */
package com.zendavel.playerlibrary;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class QMediaPlayerFactory {
    public static final int MEDIAPLAYER_TYPE_ANDROID = 1;
    public static final int MEDIAPLAYER_TYPE_VLC = 2;
    public static final int SUPPORT_FORMAT_TYPE_ALL = 0;
    public static final int SUPPORT_FORMAT_TYPE_TRANSCODE = 1;

    private static final List<String> ANDROID_FORMATS = Arrays.asList("mp3", "wav", "aac", "m4a", "flac", "ogg", "oga", "opus", "mid", "amr");
    private static final List<String> VLC_FORMATS = Arrays.asList("ape", "wma", "aif", "aiff", "ac3", "dts", "mka", "mpc", "tta", "wv", "mp2");
    /** What the music station can transcode on the fly. */
    private static final List<String> TRANSCODE_FORMATS = Arrays.asList("flac", "ape", "wma", "aif", "aiff", "ogg", "oga", "m4a", "aac", "ac3", "dts", "mka", "mpc", "tta", "wv", "mp2", "wav", "mp3");

    public static IMediaPlayer getMediaPlayer(Context context, int type) {
        return type == MEDIAPLAYER_TYPE_VLC ? new VlcMediaPlayerImpl(context) : new AndroidMediaPlayerImpl();
    }

    public static int getPlayerType(IMediaPlayer player) {
        return player instanceof VlcMediaPlayerImpl ? MEDIAPLAYER_TYPE_VLC : MEDIAPLAYER_TYPE_ANDROID;
    }

    public static boolean checkSupportFormat(int playerType, String extension) {
        String ext = lower(extension);
        return playerType == MEDIAPLAYER_TYPE_VLC ? VLC_FORMATS.contains(ext) : ANDROID_FORMATS.contains(ext);
    }

    public static boolean checkAPPSupportFormat(int supportType, String extension) {
        String ext = lower(extension);
        if (supportType == SUPPORT_FORMAT_TYPE_TRANSCODE) {
            return TRANSCODE_FORMATS.contains(ext);
        }
        return ANDROID_FORMATS.contains(ext) || VLC_FORMATS.contains(ext);
    }

    private static String lower(String extension) {
        return extension == null ? "" : extension.toLowerCase(Locale.US);
    }
}

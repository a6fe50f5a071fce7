/*
 * Stand-in for the maker's codec checks. The libVLC stand-in decodes nothing, so it can take any
 * codec; a codec is refused only when it is unknown (empty).
 */
package com.zendavel.media.util;

public class MediaFormatUtil {
    public static boolean VerifyVideoFormatSupport(String codec) {
        return codec != null && !codec.trim().isEmpty();
    }

    public static boolean VerifyAudioFormatSupport(String codec) {
        return codec != null && !codec.trim().isEmpty();
    }
}

/*
 * Stand-in for libVLC's Android helpers.
 */
package org.videolan.libvlc.util;

import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Version flags and path or location to Uri helpers.
 */
public class AndroidUtil {
    public static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean isOOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public static Uri PathToUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public static Uri LocationToUri(String location) {
        return Uri.parse(location);
    }
}

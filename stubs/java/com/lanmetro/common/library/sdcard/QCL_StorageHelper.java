/*
 * Stand-in for the maker's storage helpers.
 */
package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class QCL_StorageHelper {
    /** The app's external cache folder, else its internal one. */
    public static File getCacheDirectory(Context context) {
        File folder = context.getExternalCacheDir();
        if (folder == null) {
            folder = context.getCacheDir();
        }
        folder.mkdirs();
        return folder;
    }

    public static long getCacheAvailableSpaceInBytes(String path) {
        return new File(path).getUsableSpace();
    }

    public static long getExternalAvailableSpaceInBytes() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static long getSystemFreeSpaceInBytes() {
        return Environment.getDataDirectory().getUsableSpace();
    }
}

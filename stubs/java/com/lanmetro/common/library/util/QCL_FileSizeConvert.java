/*
 * Stand-in for the maker's file size helpers.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

public class QCL_FileSizeConvert {
    public static String convertToStringRepresentation(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /** Total size of the files in a folder and its sub-folders. */
    public static long getFileListSize(File folder) {
        long size = 0;
        File[] files = folder != null ? folder.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFileListSize(file) : file.length();
            }
        }
        return size;
    }
}

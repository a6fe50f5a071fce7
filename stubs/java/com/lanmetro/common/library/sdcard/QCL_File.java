/*
 * Stand-in for the maker's file class: a java.io.File made from a path, or from a folder and a name.
 */
package com.lanmetro.common.library.sdcard;

import android.content.Context;

import java.io.File;

public class QCL_File extends File {
    public QCL_File(Context context, String path) {
        super(path);
    }

    public QCL_File(Context context, String folder, String name) {
        super(folder, name);
    }
}

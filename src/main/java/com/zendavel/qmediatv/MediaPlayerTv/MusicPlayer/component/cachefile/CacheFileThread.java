/*
 * Caches one media file described by a key-value map and runs on its own thread. The map gives a
 * URL under "Path", and the cache name is built from "FileType", "LinkID", "SongID" and
 * "Extension". run checks for an existing cached copy first and downloads only when none is found.
 * The download goes into a temp file that is moved into the cache directory only if its size
 * matches the server's reported length. getCacheFilePath lets other code look up the cached path
 * with the same naming rule, without starting a thread.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.cachefile;

import android.content.Context;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class CacheFileThread extends Thread {
    private final static String TAG = "CacheFileThread2";
    private HashMap<String, Object> mCacheFile = null;
    private Context mContext = null;
    /**
     * Set by isExist to the cached file's path when it exists, and to an empty string otherwise.
     */
    private String mCacheFilePath = "";
    private QCL_File mDestFile = null;
    /**
     * Holds the server's reported content length, which is -1 when the server sends none.
     */
    private int totalFileLengthBytes = 0;

    public CacheFileThread(Context context, HashMap<String, Object> cacheFile) {
        mContext = context;
        mCacheFile = cacheFile;
        mDestFile = null;
    }

    @Override
    public void run() {
        boolean isCached;

        if (!isExist(mCacheFile)) {

            isCached = cacheFile(mCacheFile);
            if (isCached) {
                DebugLog.log("Cache file result: success");
            } else {
                DebugLog.log("Cache file result: failed");
            }
        }
    }

    public boolean cacheFile(HashMap<String, Object> cacheFile) {
        boolean result = false;

        File cachefile = downloadFilefromServer(mCacheFile);
        if (cachefile != null) {
            result = true;
        }
        return result;
    }

    public boolean isExist(HashMap<String, Object> cacheFile) {
        boolean result = false;
        QCL_File cachefile;

        if (QmediaShareResource.isAudioType(cacheFile.get("FileType").toString())) {
            // Audio files are named LinkID-SongID.Extension, and other types use the LinkID alone.
            // The same rule is used when downloading and in getCacheFilePath.
            cachefile = new QCL_File(mContext, QmediaShareResource.getAvailableCacheDir(mContext).getPath(), cacheFile.get("LinkID").toString() + "-" + cacheFile.get("SongID").toString() + "." + cacheFile.get("Extension"));
        } else {
            cachefile = new QCL_File(mContext, QmediaShareResource.getAvailableCacheDir(mContext).getPath(), cacheFile.get("LinkID").toString());
        }
        DebugLog.log("Cache file: " + cacheFile.get("FileName"));
        if (cachefile.exists()) {
            result = true;
            DebugLog.log("Cache file exist");
            mCacheFilePath = cachefile.getPath();
        } else {
            DebugLog.log("Cache file does not exist");
            mCacheFilePath = "";
        }

        return result;
    }

    public File downloadFilefromServer(HashMap<String, Object> cacheFile) {
        try {
            final URL url = new URL(cacheFile.get("Path").toString());
            final URLConnection ucon = url.openConnection();
            ucon.connect();
            totalFileLengthBytes = ucon.getContentLength();
            final InputStream inputStream = ucon.getInputStream();
            if (inputStream == null) {
                DebugLog.logE("Unable to create InputStream for mediaUrl: " + cacheFile.get("Path").toString());
            }

            File temp = null;
            FileOutputStream fos = null;
            try {
                temp = File.createTempFile("downloadingTmpMedia", ".dat");
                fos = new FileOutputStream(temp);

                // The body is copied in 16 KB chunks until read returns no more bytes.
                byte[] buffer = new byte[16384];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.flush();
                fos.close();
                inputStream.close();

                // The file is kept only if its size equals the reported length. For example, 1000
                // bytes received against a length of 1000 is moved into the cache, while a missing
                // length of -1 never matches, so the download is discarded.
                if (temp.length() == totalFileLengthBytes) {
                    if (QmediaShareResource.isAudioType(cacheFile.get("FileType").toString())) {
                        mDestFile = new QCL_File(mContext, QmediaShareResource.getAvailableCacheDir(mContext).getPath(), cacheFile.get("LinkID").toString() + "-" + cacheFile.get("SongID").toString() + "." + cacheFile.get("Extension"));
                    } else {
                        mDestFile = new QCL_File(mContext, QmediaShareResource.getAvailableCacheDir(mContext).getPath(), cacheFile.get("LinkID").toString());
                    }
                    FileUtils.moveFile(temp, mDestFile);
                } else {
                    if (temp.exists()) {
                        temp.delete();
                    }
                    if (mDestFile != null && mDestFile.exists()) {
                        mDestFile.delete();
                    }
                }
                // On a size mismatch mDestFile is not reassigned, so this returns null unless an
                // earlier call on this object already set it.
                return mDestFile;
            } finally {
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(inputStream);
                // After a successful move the temp file no longer exists. The check removes it
                // only when the move did not happen or failed.
                if (temp != null && temp.exists()) {
                    temp.delete();
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
        } catch (MalformedURLException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * Any exception while building the name, such as a missing "FileType" key, is logged and leads
     * to null. Missing LinkID, SongID or Extension values for audio become empty strings in the
     * name, and a path is returned only if the file exists.
     */
    static public String getCacheFilePath(Context context, HashMap<String, Object> cacheFile) {
        QCL_File cachefile = null;

        try {
            if (QmediaShareResource.isAudioType(cacheFile.get("FileType").toString())) {
                String linkID = "";
                String songID = "";
                String extension = "";
                if (cacheFile != null) {
                    linkID = cacheFile.get("LinkID") != null ? cacheFile.get("LinkID").toString() : "";
                    songID = cacheFile.get("SongID") != null ? cacheFile.get("SongID").toString() : "";
                    extension = cacheFile.get("Extension") != null ? cacheFile.get("Extension").toString() : "";
                }
                cachefile = new QCL_File(context, QmediaShareResource.getAvailableCacheDir(context).getPath(), linkID + "-" + songID + "." + extension);
            } else {
                cachefile = new QCL_File(context, QmediaShareResource.getAvailableCacheDir(context).getPath(), cacheFile.get("LinkID").toString());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        if (cachefile != null) {
            if (cachefile.exists()) {
                return cachefile.getPath();
            }
        }

        return null;
    }

}

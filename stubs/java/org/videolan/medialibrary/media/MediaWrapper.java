/*
 * Stand-in for the VLC media library's entry: a URI with its type, flags and last play time.
 */
package org.videolan.medialibrary.media;

import android.net.Uri;

public class MediaWrapper {
    private final Uri mUri;
    private int mType = 0;
    private int mFlags = 0;
    private long mTime = 0;

    public MediaWrapper(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() { return mUri; }
    public void setType(int type) { mType = type; }
    public void addFlags(int flags) { mFlags |= flags; }
    public long getTime() { return mTime; }
    public void setTime(long time) { mTime = time; }
}

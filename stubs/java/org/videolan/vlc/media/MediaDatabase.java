/*
 * Stand-in for the VLC app's media database: per-media values (such as the chosen subtitle track)
 * kept for the running app.
 */
package org.videolan.vlc.media;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MediaDatabase {
    private static final MediaDatabase sInstance = new MediaDatabase();
    private final Map<String, Integer> mValues = new HashMap<>();

    public static MediaDatabase getInstance() {
        return sInstance;
    }

    public synchronized void updateMedia(Uri uri, int field, int value) {
        mValues.put(uri + "#" + field, value);
    }
}

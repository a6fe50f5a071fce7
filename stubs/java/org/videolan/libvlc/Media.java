/*
 * Stand-in for a libVLC media (libVLC ships only Android-native code): a URI, its length once the
 * NAS reported it (X-Content-Duration), and its tracks as far as they are known.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
    public static class Track {
        public String codec;
        public String originalCodec;
        public int id;
        public int level;
        public int bitrate;
        public String language;
        public String description;
    }

    public interface Slave {
        interface Type {
            int Subtitle = 0;
            int Audio = 1;
        }
    }

    private final Uri mUri;
    final List<Track> mTracks = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getTrackCount() {
        return mTracks.size();
    }

    public Track getTrack(int index) {
        return mTracks.get(index);
    }
}

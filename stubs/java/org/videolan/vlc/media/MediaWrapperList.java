/*
 * Stand-in for the VLC app's play list.
 */
package org.videolan.vlc.media;

import org.videolan.medialibrary.media.MediaWrapper;

import java.util.ArrayList;

/**
 * A play list kept in insertion order.
 */
public class MediaWrapperList {
    private final ArrayList<MediaWrapper> mList = new ArrayList<>();

    public void add(MediaWrapper media) { mList.add(media); }
    public void clear() { mList.clear(); }
    public MediaWrapper getMedia(int index) { return mList.get(index); }
    public int size() { return mList.size(); }
}

/*
 * Stand-in for the maker's album list page: reads a photo station album list reply.
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

import java.util.ArrayList;
import java.util.Map;

public class PhotoAlbumData {
    private ArrayList<PhotoAlbumEntry> mAlbumList = null;

    public void set(String xml) {
        if (xml == null || QtsHttpConnection.status(xml) != 0) {
            mAlbumList = null;
            return;
        }
        mAlbumList = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(xml)) {
            mAlbumList.add(new PhotoAlbumEntry(QtsHttpConnection.text(item, "id"), QtsHttpConnection.text(item, "title"),
                    QtsHttpConnection.text(item, "cover"), QtsHttpConnection.text(item, "photoCount")));
        }
    }

    /** Null when the request failed. */
    public ArrayList<PhotoAlbumEntry> getAlbumList() { return mAlbumList; }
}

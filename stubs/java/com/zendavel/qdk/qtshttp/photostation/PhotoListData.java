/*
 * Stand-in for the maker's photo list page: reads a photo station list reply.
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;

import java.util.ArrayList;
import java.util.Map;

public class PhotoListData {
    private ArrayList<QCL_MediaEntry> mList = null;
    private int mPhotoCount = 0;
    private int mFolderCount = 0;

    /** A reply without status 0 leaves no list. */
    public void set(String xml) {
        if (xml == null || QtsHttpConnection.status(xml) != 0) {
            mList = null;
            return;
        }
        mPhotoCount = QtsHttpConnection.intValue(xml, "total");
        mFolderCount = QtsHttpConnection.intValue(xml, "folders");
        mList = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(xml)) {
            QCL_MediaEntry entry = new QCL_MediaEntry();
            entry.setId(QtsHttpConnection.text(item, "id"));
            entry.setMediaType(QtsHttpConnection.text(item, "type"));
            entry.setPictureTitle(QtsHttpConnection.text(item, "title"));
            entry.setFileName(QtsHttpConnection.text(item, "filename"));
            entry.setPrefix(QtsHttpConnection.text(item, "prefix"));
            entry.setMime(QtsHttpConnection.text(item, "mime"));
            entry.setFileSize(QtsHttpConnection.text(item, "size"));
            entry.setWidth(QtsHttpConnection.text(item, "width"));
            entry.setHeight(QtsHttpConnection.text(item, "height"));
            entry.setDateTime(QtsHttpConnection.text(item, "dateTime"));
            entry.setDateModified(QtsHttpConnection.text(item, "dateModified"));
            entry.setRating(QtsHttpConnection.text(item, "rating"));
            entry.setColorLevel(QtsHttpConnection.text(item, "colorLevel"));
            entry.setKeywords(QtsHttpConnection.text(item, "keywords"));
            mList.add(entry);
        }
    }

    /** Null when the request failed. */
    public ArrayList<QCL_MediaEntry> getList() { return mList; }
    /** Photos over all pages. */
    public int getPhotoCount() { return mPhotoCount; }
    public int getFolderCount() { return mFolderCount; }
}

/*
 * Holds the results of a video listing: lists of videos, timeline buckets, folders, folder files,
 * collections and TV shows, plus folder, video and TV show counts and a string kept from
 * collection creation. Most list setters first empty the list they currently hold, unless the same
 * list is passed back. They then store the caller's list by reference, so caller and this object
 * share one list from then on. The timeline setter alone stores without emptying.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLVideoListData {
    public final static String TYPE_FOLDER   = "folder";
    public final static String TYPE_VIDEO    = "video";
    public final static String TYPE_IMAGE    = "image";
    public final static String TYPE_PHOTO    = "photo";

    private int folderCount = 0;
    private int videoCount = 0;
    private int tvShowCount = 0;
    private String collectionOutput = "";

    private ArrayList<VideoEntry> mVideoFilelist = new ArrayList<VideoEntry>();
    private ArrayList<VideoTimelineEntry> mTimeLinelist = new ArrayList<>();

    private ArrayList<VideoEntry> mFolderlist = new ArrayList<VideoEntry>();
    private ArrayList<VideoEntry> mFolderFilelist = new ArrayList<VideoEntry>();

    private ArrayList<VideoCollectionEntry> mCollectionlist = new ArrayList<VideoCollectionEntry>();

    private ArrayList<TVshowEntry> mTVshowlist = new ArrayList<TVshowEntry>();

    /**
     * Resets only the folder and video counts and empties the video file list. tvShowCount, the
     * other lists and the collection output keep their values.
     */
    public void clear() {
        folderCount = 0;
        videoCount = 0;
        mVideoFilelist.clear();
    }

    /**
     * Copies the two counts and takes obj's video list by reference. This object's previous list
     * is emptied, and afterwards both objects share obj's list, so a change made through either
     * shows in both.
     */
    public void set(XMLVideoListData obj) {
        setFolderCount(obj.getFolderCount());
        setVideoCount(obj.getVideoCount());
        setAllVideoFileList(obj.getAllVideoFileList());
    }

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }


    public int getTvShowCount() {
        return tvShowCount;
    }

    public void setTvShowCount(int tvShowCount) {
        this.tvShowCount = tvShowCount;
    }

    /**
     * Unless filelist is already the current list, the old list is emptied before the field is
     * pointed at filelist. Any caller still holding the old reference sees it empty.
     */
    public void setAllVideoFileList(ArrayList<VideoEntry> filelist ) {
        if (filelist != mVideoFilelist) {
            mVideoFilelist.clear();
        }
        mVideoFilelist = filelist;
    }

    public ArrayList<VideoEntry> getAllVideoFileList() {
        return mVideoFilelist;
    }

    /**
     * Replaces the reference without emptying the previous list, unlike the other list setters.
     */
    public void setAllTimelineList(ArrayList<VideoTimelineEntry> filelist ) {
        mTimeLinelist = filelist;
    }

    public ArrayList<VideoTimelineEntry> getAllTimelineList() {
        return mTimeLinelist;
    }

    public void setAllFolderList(ArrayList<VideoEntry> filelist ) {
        if (filelist != mFolderlist) {
            mFolderlist.clear();
        }
        mFolderlist = filelist;
    }

    public ArrayList<VideoEntry> getAllFolderList() {
        return mFolderlist;
    }

    public void setAllFolderFileList(ArrayList<VideoEntry> filelist ) {
        if (filelist != mFolderFilelist) {
            mFolderFilelist.clear();
        }
        mFolderFilelist = filelist;
    }

    public ArrayList<VideoEntry> getAllFolderFileList() {
        return mFolderFilelist;
    }

    /**
     * collectionlist must be non-null, because the log line calls size() on it after the field has
     * been replaced.
     */
    public void setAllCollectionList(ArrayList<VideoCollectionEntry> collectionlist ) {
        if (collectionlist != mCollectionlist) {
            mCollectionlist.clear();
        }
        mCollectionlist = collectionlist;
        DebugLog.log("mGridVideo mCollectionlist size:" + mCollectionlist.size());
    }

    public ArrayList<VideoCollectionEntry> getAllCollectionList() {
        return mCollectionlist;
    }

    public void setCreateCollectionOutput(String output ) {
        collectionOutput = output;
    }

    public String getCreateCollectionOutput() {
        return collectionOutput;
    }

    public ArrayList<TVshowEntry> getTVshowlist() {
        return mTVshowlist;
    }

    public void setTVshowlist(ArrayList<TVshowEntry> tVshowlist) {
        if (tVshowlist != mTVshowlist) {
            mTVshowlist.clear();
        }
        mTVshowlist = tVshowlist;
    }
}

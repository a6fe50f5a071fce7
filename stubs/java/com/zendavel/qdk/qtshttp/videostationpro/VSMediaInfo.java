/*
 * Stand-in for the maker's video list page: the entries of one page and the totals.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSMediaInfo {
    private final ArrayList<VSMediaEntry> mList;
    private final MediaCount mMediaCount;

    public VSMediaInfo(ArrayList<VSMediaEntry> list, int videoCount, int folderCount) {
        mList = list;
        mMediaCount = new MediaCount(videoCount, folderCount);
    }

    public ArrayList<VSMediaEntry> getList() { return mList; }
    public MediaCount getMediaCount() { return mMediaCount; }

    public static class MediaCount {
        private final int mVideoCount;
        private final int mFolderCount;

        MediaCount(int videoCount, int folderCount) {
            mVideoCount = videoCount;
            mFolderCount = folderCount;
        }

        /** Over all pages. */
        public int getVideoCount() { return mVideoCount; }
        public int getFolderCount() { return mFolderCount; }
    }
}

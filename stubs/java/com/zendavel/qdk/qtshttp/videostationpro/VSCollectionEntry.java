/*
 * Stand-in for the maker's video collection entry. The collection count is set when the entry
 * answers a count request.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

import java.util.Map;

public class VSCollectionEntry {
    private String mCollecionId = "";
    private String mCollectionTitle = "";
    private String mDateCreated = "";
    private String mDateModified = "";
    private int mCollectionType = 0;
    private String mCollectionCover = "";
    private String mConfig = "";
    private int mInvalidFlag = 0;
    private int mProtectionStatus = 0;
    private String mOwner = "";
    private String mExpiration = "";
    private int mVideoCount = 0;
    private int mCoverWidth = 0;
    private int mCoverHeight = 0;
    private String mCoverCode = "";
    private boolean mQtsWall = false;
    private boolean mShared = false;
    private boolean mOpened = false;
    private boolean mHasEditRightByOwner = false;
    private int mCollectionCount = 0;

    public VSCollectionEntry() {
    }

    public VSCollectionEntry(String collecionId, String collectionTitle, String dateCreated, String dateModified,
            int collectionType, String collectionCover, String config, int invalidFlag, int protectionStatus, String owner,
            String expiration, int videoCount, int coverWidth, int coverHeight, String coverCode, boolean qtsWall,
            boolean shared, boolean opened, boolean hasEditRightByOwner) {
        mCollecionId = collecionId;
        mCollectionTitle = collectionTitle;
        mDateCreated = dateCreated;
        mDateModified = dateModified;
        mCollectionType = collectionType;
        mCollectionCover = collectionCover;
        mConfig = config;
        mInvalidFlag = invalidFlag;
        mProtectionStatus = protectionStatus;
        mOwner = owner;
        mExpiration = expiration;
        mVideoCount = videoCount;
        mCoverWidth = coverWidth;
        mCoverHeight = coverHeight;
        mCoverCode = coverCode;
        mQtsWall = qtsWall;
        mShared = shared;
        mOpened = opened;
        mHasEditRightByOwner = hasEditRightByOwner;
    }

    VSCollectionEntry(Map<String, String> item) {
        this(QtsHttpConnection.text(item, "id"), QtsHttpConnection.text(item, "title"),
                QtsHttpConnection.text(item, "dateCreated"), QtsHttpConnection.text(item, "dateModified"),
                QtsHttpConnection.number(item, "smart"), QtsHttpConnection.text(item, "cover"), "", 0, 0,
                QtsHttpConnection.text(item, "owner"), "", QtsHttpConnection.number(item, "videoCount"), 0, 0, "",
                false, false, true, false);
    }

    VSCollectionEntry(int collectionCount) {
        mCollectionCount = collectionCount;
    }

    public String getCollecionId() { return mCollecionId; }
    public String getCollectionTitle() { return mCollectionTitle; }
    public String getDateCreated() { return mDateCreated; }
    public String getDateModified() { return mDateModified; }
    public int getCollectionType() { return mCollectionType; }
    public String getCollectionCover() { return mCollectionCover; }
    public String getConfig() { return mConfig; }
    public int getInvalidFlag() { return mInvalidFlag; }
    public int getProtectionStatus() { return mProtectionStatus; }
    public String getOwner() { return mOwner; }
    public String getExpiration() { return mExpiration; }
    public int getVideoCount() { return mVideoCount; }
    public int getCoverWidth() { return mCoverWidth; }
    public int getCoverHeight() { return mCoverHeight; }
    public String getCoverCode() { return mCoverCode; }
    public boolean isQtsWall() { return mQtsWall; }
    public boolean isShared() { return mShared; }
    public boolean isOpened() { return mOpened; }
    public boolean isHasEditRightByOwner() { return mHasEditRightByOwner; }
    public int getCollectionCount() { return mCollectionCount; }
}

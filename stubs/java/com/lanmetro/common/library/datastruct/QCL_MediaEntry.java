/*
 * Stand-in for the maker's photo station entry: a photo, video or folder with the fields the
 * photo station lists (sizes in bytes, rating 0-100, times as the station gives them).
 */
package com.lanmetro.common.library.datastruct;

import java.io.Serializable;

public class QCL_MediaEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId = "";
    private String mMediaType = "photo";
    private String mPictureTitle = "";
    private String mFileName = "";
    private String mPrefix = "";
    private String mMime = "";
    private String mFileSize = "0";
    private String mWidth = "0";
    private String mHeight = "0";
    private String mDateTime = "";
    private String mDateModified = "";
    private String mRating = "0";
    private String mColorLevel = "0";
    private String mKeywords = "";
    private String mModel = "";
    private String mAperture = "";
    private String mFocalLength = "";
    private String mExposure = "";
    private String mISO = "";
    private String mFlashFiring = "";
    private String mWhiteBalance = "";
    private String mMeteringMode = "";
    private String mMaker = "";
    private String mLensInfo = "";

    public String getId() { return mId; }
    public void setId(String id) { mId = nonNull(id); }
    /** "photo", "video" or "folder". */
    public String getMediaType() { return mMediaType; }
    public void setMediaType(String mediaType) { mMediaType = nonNull(mediaType); }
    public String getPictureTitle() { return mPictureTitle; }
    public void setPictureTitle(String title) { mPictureTitle = nonNull(title); }
    public String getFileName() { return mFileName; }
    public void setFileName(String fileName) { mFileName = nonNull(fileName); }
    public String getPrefix() { return mPrefix; }
    public void setPrefix(String prefix) { mPrefix = nonNull(prefix); }
    public String getMime() { return mMime; }
    public void setMime(String mime) { mMime = nonNull(mime); }
    public String getFileSize() { return mFileSize; }
    public void setFileSize(String fileSize) { mFileSize = nonNull(fileSize); }
    public String getWidth() { return mWidth; }
    public void setWidth(String width) { mWidth = nonNull(width); }
    public String getHeight() { return mHeight; }
    public void setHeight(String height) { mHeight = nonNull(height); }
    public String getDateTime() { return mDateTime; }
    public void setDateTime(String dateTime) { mDateTime = nonNull(dateTime); }
    public String getDateModified() { return mDateModified; }
    public void setDateModified(String dateModified) { mDateModified = nonNull(dateModified); }
    public String getRating() { return mRating; }
    public void setRating(String rating) { mRating = nonNull(rating); }
    public String getColorLevel() { return mColorLevel; }
    public void setColorLevel(String colorLevel) { mColorLevel = nonNull(colorLevel); }
    public String getKeywords() { return mKeywords; }
    public void setKeywords(String keywords) { mKeywords = nonNull(keywords); }
    public String getModel() { return mModel; }
    public String getAperture() { return mAperture; }
    public String getFocalLength() { return mFocalLength; }
    public String getExposure() { return mExposure; }
    public String getISO() { return mISO; }
    public String getFlashFiring() { return mFlashFiring; }
    public String getWhiteBalance() { return mWhiteBalance; }
    public String getMeteringMode() { return mMeteringMode; }
    public String getMaker() { return mMaker; }
    public String getLensInfo() { return mLensInfo; }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}

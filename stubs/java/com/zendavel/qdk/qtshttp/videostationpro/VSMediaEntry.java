/*
 * Stand-in for the maker's video station entry: a video (type 2) or folder (type 1) as the station
 * lists it. Durations are seconds, sizes bytes, times epoch seconds; rating is 0-100; mask is the
 * classification id.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

import java.util.Map;

public class VSMediaEntry implements Parcelable {
    private String mMediaId = "";
    private int mMediaType = 2;
    private String mPictureTitle = "";
    private String mFilename = "";
    private String mPrefix = "";
    private String mMime = "";
    private String mDuration = "0";
    private String mFileSize = "0";
    private int mWidth = 0;
    private int mHeight = 0;
    private String mDateModified = "";
    private String mAddToDbTime = "";
    private String mDateTime = "";
    private int mMask = 0;
    private int mRating = 0;
    private long mColorLevel = 0;
    private String mKeywords = "";
    private String mComment = "";
    private String mVideoCodec = "";
    private String mAudioCodec = "";
    private String mPosterPath = "";
    private int mExtSeason = -1;
    private String mEpisodeOrder = "";
    private String mExtYear = "";
    private String mExtOutline = "";
    private boolean[] mHasQuality = new boolean[6];

    public VSMediaEntry() {
    }

    public VSMediaEntry(VSMediaEntry other) {
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
    }

    protected VSMediaEntry(Parcel in) {
        readFromParcel(in);
    }

    VSMediaEntry(Map<String, String> item) {
        mMediaId = QtsHttpConnection.text(item, "mediaId");
        mMediaType = QtsHttpConnection.number(item, "type");
        mPictureTitle = QtsHttpConnection.text(item, "title");
        mFilename = QtsHttpConnection.text(item, "filename");
        mPrefix = QtsHttpConnection.text(item, "prefix");
        mMime = QtsHttpConnection.text(item, "mime");
        mDuration = QtsHttpConnection.text(item, "duration");
        mFileSize = QtsHttpConnection.text(item, "size");
        mWidth = QtsHttpConnection.number(item, "width");
        mHeight = QtsHttpConnection.number(item, "height");
        mDateModified = QtsHttpConnection.text(item, "dateModified");
        mAddToDbTime = QtsHttpConnection.text(item, "addToDb");
        mDateTime = QtsHttpConnection.text(item, "dateTime");
        mMask = QtsHttpConnection.number(item, "mask");
        mRating = QtsHttpConnection.number(item, "rating");
        mColorLevel = QtsHttpConnection.number(item, "colorLevel");
        mKeywords = QtsHttpConnection.text(item, "keywords");
        mComment = QtsHttpConnection.text(item, "comment");
        mVideoCodec = QtsHttpConnection.text(item, "videoCodec");
        mAudioCodec = QtsHttpConnection.text(item, "audioCodec");
        mPosterPath = QtsHttpConnection.text(item, "posterPath");
        mExtSeason = item.containsKey("season") ? QtsHttpConnection.number(item, "season") : -1;
        mEpisodeOrder = QtsHttpConnection.text(item, "episode");
        mExtYear = QtsHttpConnection.text(item, "year");
        mExtOutline = QtsHttpConnection.text(item, "outline");
        String[] qualities = {"v240p", "v360p", "v480p", "v720p", "v1080p", "vOriginal"};
        for (int i = 0; i < qualities.length; i++) {
            mHasQuality[i] = "1".equals(item.get(qualities[i]));
        }
    }

    private void readFromParcel(Parcel in) {
        mMediaId = in.readString();
        mMediaType = in.readInt();
        mPictureTitle = in.readString();
        mFilename = in.readString();
        mPrefix = in.readString();
        mMime = in.readString();
        mDuration = in.readString();
        mFileSize = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mDateModified = in.readString();
        mAddToDbTime = in.readString();
        mDateTime = in.readString();
        mMask = in.readInt();
        mRating = in.readInt();
        mColorLevel = in.readLong();
        mKeywords = in.readString();
        mComment = in.readString();
        mVideoCodec = in.readString();
        mAudioCodec = in.readString();
        mPosterPath = in.readString();
        mExtSeason = in.readInt();
        mEpisodeOrder = in.readString();
        mExtYear = in.readString();
        mExtOutline = in.readString();
        mHasQuality = in.createBooleanArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMediaId);
        dest.writeInt(mMediaType);
        dest.writeString(mPictureTitle);
        dest.writeString(mFilename);
        dest.writeString(mPrefix);
        dest.writeString(mMime);
        dest.writeString(mDuration);
        dest.writeString(mFileSize);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mDateModified);
        dest.writeString(mAddToDbTime);
        dest.writeString(mDateTime);
        dest.writeInt(mMask);
        dest.writeInt(mRating);
        dest.writeLong(mColorLevel);
        dest.writeString(mKeywords);
        dest.writeString(mComment);
        dest.writeString(mVideoCodec);
        dest.writeString(mAudioCodec);
        dest.writeString(mPosterPath);
        dest.writeInt(mExtSeason);
        dest.writeString(mEpisodeOrder);
        dest.writeString(mExtYear);
        dest.writeString(mExtOutline);
        dest.writeBooleanArray(mHasQuality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMediaId() { return mMediaId; }
    /** 1 folder, 2 video. */
    public int getMediaType() { return mMediaType; }
    public String getPictureTitle() { return mPictureTitle; }
    public String getFilename() { return mFilename; }
    public String getPrefix() { return mPrefix; }
    public String getMime() { return mMime; }
    public String getDuration() { return mDuration; }
    public String getFileSize() { return mFileSize; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
    public String getDateModified() { return mDateModified; }
    public String getAddToDbTime() { return mAddToDbTime; }
    public String getDateTime() { return mDateTime; }
    public int getMask() { return mMask; }
    public int getRating() { return mRating; }
    public long getColorLevel() { return mColorLevel; }
    public String getKeywords() { return mKeywords; }
    public String getComment() { return mComment; }
    public String getVideoCodec() { return mVideoCodec; }
    public String getAudioCodec() { return mAudioCodec; }
    public String getPosterPath() { return mPosterPath; }
    public int getExtSeason() { return mExtSeason; }
    public String getEpisodeOrder() { return mEpisodeOrder; }
    public String getExtYear() { return mExtYear; }
    public String getExtOutline() { return mExtOutline; }
    public void setExtOutline(String outline) { mExtOutline = outline != null ? outline : ""; }
    public boolean isHasV240p() { return mHasQuality[0]; }
    public boolean isHasV360p() { return mHasQuality[1]; }
    public boolean isHasV480p() { return mHasQuality[2]; }
    public boolean isHasV720p() { return mHasQuality[3]; }
    public boolean isHasV1080p() { return mHasQuality[4]; }
    public boolean isHasVoriginalRTT() { return mHasQuality[5]; }
}

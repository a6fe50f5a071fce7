/*
 * Extends the VSMediaEntry media record with client-side state: a selection flag, an image URL and
 * image-loader file id, a scanned flag, a local-file flag, a play URL, a list option, a resume
 * time and a history-recording flag. In a Parcel, the parent writes and reads its own fields
 * first. This class then handles eight of its own, all of them except option.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;

public class VideoEntry extends VSMediaEntry implements Parcelable
{
    /**
     * Values for option. The default, RECENTLY_COLLECTION_OPTION, is also what an entry holds
     * after being rebuilt from a Parcel, because option is not written to it.
     */
    public static final int RECENTLY_COLLECTION_OPTION  = 1;
    public static final int FIVE_RATING_OPTION          = 2;
    public static final int ONE_YEAR_AGO_OPTION         = 3;

    private boolean isSelect = false;
    private String mImageUrl = "";
    private String mImageloader_FileID = "";
    /**
     * Protected, so subclasses can read or change it directly; starts true.
     */
    protected boolean mScannedFlag = true;
    private boolean isLocalFile = false;
    private String mPlayUrl = "";
    public int option = RECENTLY_COLLECTION_OPTION;
    /**
     * Starts at 0 and travels through the Parcel as a long.
     */
    private long resumeTime;
    private boolean isRecordHistory = false;

    public VideoEntry()
    {
    }

    /**
     * State added by this class keeps its defaults; only what the parent constructor takes from
     * obj is carried over.
     */
    public VideoEntry(VSMediaEntry obj)
    {
        super(obj);
    }

    /**
     * Reads in the same order writeToParcel writes. Booleans come back from single bytes, and any
     * non-zero byte means true. A field added to one method but not the other shifts every later
     * read.
     */
    protected VideoEntry(Parcel in) {
        super(in);
        isSelect = in.readByte() != 0;
        mImageUrl = in.readString();
        mImageloader_FileID = in.readString();
        mScannedFlag = in.readByte() != 0;
        isLocalFile = in.readByte() != 0;
        mPlayUrl = in.readString();
        resumeTime = in.readLong();
        isRecordHistory = in.readByte() != 0;
    }

    public static final Creator<VideoEntry> CREATOR = new Creator<VideoEntry>() {
        @Override
        public VideoEntry createFromParcel(Parcel in) {
            return new VideoEntry(in);
        }

        @Override
        public VideoEntry[] newArray(int size) {
            return new VideoEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(mImageUrl);
        dest.writeString(mImageloader_FileID);
        dest.writeByte((byte) (mScannedFlag ? 1 : 0));
        dest.writeByte((byte) (isLocalFile ? 1 : 0));
        dest.writeString(mPlayUrl);
        dest.writeLong(resumeTime);
        dest.writeByte((byte) (isRecordHistory ? 1 : 0));
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getImageloader_FileID() {
        return mImageloader_FileID;
    }

    public void setImageloader_FileID(String mImageloader_FileID) {
        this.mImageloader_FileID = mImageloader_FileID;
    }

    public boolean isScannedFlag() {
        return mScannedFlag;
    }

    public void setScannedFlag(boolean mScannedFlag) {
        this.mScannedFlag = mScannedFlag;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    public void setLocalFile(boolean isLocalFile) {
        this.isLocalFile = isLocalFile;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String mPlayUrl) {
        this.mPlayUrl = mPlayUrl;
    }

    public void setOption(int option) {
        this.option = option;
    }
    public int getOption() {
        return option;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }
    public long getResumeTime() {
        return resumeTime;
    }

    public boolean isRecordHistory() {
        return isRecordHistory;
    }

    public void setRecordHistory(boolean isRecordHistory) {
        this.isRecordHistory = isRecordHistory;
    }
}

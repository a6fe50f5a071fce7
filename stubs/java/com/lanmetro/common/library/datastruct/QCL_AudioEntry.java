/*
 * Stand-in for the maker's music entry: a song (or a folder, artist, album, genre or playlist link)
 * as the music station lists it. Durations are in milliseconds; getPath() is the stream URL.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class QCL_AudioEntry extends QCL_FileItem implements Parcelable {
    private static final long serialVersionUID = 1L;

    private String mLinkID = "";
    private String mFileType = "";
    private String mTitle = "";
    private String mFileName = "";
    private String mExtension = "";
    private String mArtist = "";
    private String mAlbum = "";
    private String mAlbumArtist = "";
    private String mGenre = "";
    private String mYear = "";
    private String mTrackNumber = "";
    private String mDisc = "";
    private String mDuration = "";
    private String mRating = "0";
    private String mSongID = "";
    private String mImagePath = "";
    private String mFilePath = "";
    private String mRealPath = "";

    public QCL_AudioEntry() {
    }

    public QCL_AudioEntry(QCL_AudioEntry other) {
        mName = other.mName;
        mPath = other.mPath;
        mLocalFile = other.mLocalFile;
        mLinkID = other.mLinkID;
        mFileType = other.mFileType;
        mTitle = other.mTitle;
        mFileName = other.mFileName;
        mExtension = other.mExtension;
        mArtist = other.mArtist;
        mAlbum = other.mAlbum;
        mAlbumArtist = other.mAlbumArtist;
        mGenre = other.mGenre;
        mYear = other.mYear;
        mTrackNumber = other.mTrackNumber;
        mDisc = other.mDisc;
        mDuration = other.mDuration;
        mRating = other.mRating;
        mSongID = other.mSongID;
        mImagePath = other.mImagePath;
        mFilePath = other.mFilePath;
        mRealPath = other.mRealPath;
    }

    public String getLinkID() { return mLinkID; }
    public void setLinkID(String linkID) { mLinkID = nonNull(linkID); }
    /** "music", "folder", "artist", "album", "genre", "playlist", "smartlist" or "radio". */
    public String getFileType() { return mFileType; }
    public void setType(String type) { mFileType = nonNull(type); }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = nonNull(title); }
    public String getFileName() { return mFileName; }
    public void setFileName(String fileName) { mFileName = nonNull(fileName); }
    public String getExtension() { return mExtension; }
    public void setExtension(String extension) { mExtension = nonNull(extension); }
    public String getArtist() { return mArtist; }
    public void setArtist(String artist) { mArtist = nonNull(artist); }
    public String getAlbum() { return mAlbum; }
    public void setAlbum(String album) { mAlbum = nonNull(album); }
    public String getAlbumArtist() { return mAlbumArtist; }
    public void setAlbumArtist(String albumArtist) { mAlbumArtist = nonNull(albumArtist); }
    public String getGenre() { return mGenre; }
    public void setGenre(String genre) { mGenre = nonNull(genre); }
    public String getYear() { return mYear; }
    public void setYear(String year) { mYear = nonNull(year); }
    public String getTrackNumber() { return mTrackNumber; }
    public void setTrackNumber(String trackNumber) { mTrackNumber = nonNull(trackNumber); }
    public String getDisc() { return mDisc; }
    public void setDisc(String disc) { mDisc = nonNull(disc); }
    public String getAudioPlayTime() { return mDuration; }
    public String getDuration() { return mDuration; }
    public void setDuration(String duration) { mDuration = nonNull(duration); }
    public String getRating() { return mRating; }
    public void setRating(String rating) { mRating = nonNull(rating); }
    public String getSongID() { return mSongID; }
    public void setSongID(String songID) { mSongID = nonNull(songID); }
    public String getImagePath() { return mImagePath; }
    public void setImagePath(String imagePath) { mImagePath = nonNull(imagePath); }
    public String getFilePath() { return mFilePath; }
    public void setFilePath(String filePath) { mFilePath = nonNull(filePath); }
    public String getRealPath() { return mRealPath; }
    public void setRealPath(String realPath) { mRealPath = nonNull(realPath); }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<QCL_AudioEntry> CREATOR = new Creator<QCL_AudioEntry>() {
        @Override
        public QCL_AudioEntry createFromParcel(Parcel in) {
            return (QCL_AudioEntry) in.readSerializable();
        }

        @Override
        public QCL_AudioEntry[] newArray(int size) {
            return new QCL_AudioEntry[size];
        }
    };
}

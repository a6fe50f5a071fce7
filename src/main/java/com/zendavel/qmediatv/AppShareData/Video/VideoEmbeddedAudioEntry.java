/*
 * Carries one audio track's id and name across an Intent as a Parcelable. writeToParcel writes the
 * id and then the name, and CREATOR rebuilds the entry through the Parcel constructor, which reads
 * them back in that same order.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio track inside a video, as the player lists it. It is handed to the language settings
 * page in an Intent.
 */
public class VideoEmbeddedAudioEntry implements Parcelable {
    private final int mId;
    private final String mName;

    public VideoEmbeddedAudioEntry(int id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * The reads must stay in the order writeToParcel writes, int first and then string; swapping
     * either side would misread both fields.
     */
    protected VideoEmbeddedAudioEntry(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
    }

    public static final Creator<VideoEmbeddedAudioEntry> CREATOR = new Creator<VideoEmbeddedAudioEntry>() {
        @Override
        public VideoEmbeddedAudioEntry createFromParcel(Parcel in) {
            return new VideoEmbeddedAudioEntry(in);
        }

        @Override
        public VideoEmbeddedAudioEntry[] newArray(int size) {
            return new VideoEmbeddedAudioEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}

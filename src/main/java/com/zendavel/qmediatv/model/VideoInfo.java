/*
 * A Parcelable value for one playable video. It holds the resolution, a real-time transcode flag,
 * the media URL, the album art URL and a VideoEntry. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The copy constructor copies the field values but shares the same VideoEntry object.
 */
package com.zendavel.qmediatv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;

public class VideoInfo implements Parcelable {
    private int resolution = -1;
    private boolean realTimeTranscode = false;
    private String mediaURL = "";
    private String albumArtURL = "";
    private VideoEntry videoEntry = null;

    public VideoInfo(int resolution,
                     boolean rtt,
                     String url,
                     String urlAlbumArt,
                     VideoEntry mediaNode) {
        this.resolution = resolution;
        realTimeTranscode = rtt;
        mediaURL = url;
        albumArtURL = urlAlbumArt;
        videoEntry = mediaNode;
    }

    /**
     * The new object refers to the same VideoEntry as the source, so changes made through
     * getVideoEntry show up in both.
     */
    public VideoInfo(VideoInfo videoInfo) {
        resolution = videoInfo.getResolution();
        realTimeTranscode = videoInfo.isRtt();
        mediaURL = videoInfo.getUrl();
        albumArtURL = videoInfo.getAlbumArtURL();
        videoEntry = videoInfo.getVideoEntry();
    }

    /**
     * The read order (int, byte, string, string, parcelable) must match writeToParcel exactly;
     * changing one without the other misreads every later field.
     */
    protected VideoInfo(Parcel in) {
        resolution = in.readInt();
        // The flag travels as a byte, and any nonzero value reads back as true.
        realTimeTranscode = in.readByte() != 0;
        mediaURL = in.readString();
        albumArtURL = in.readString();
        // Uses the VideoEntry class loader so that the nested parcelable can be rebuilt.
        videoEntry = in.readParcelable(VideoEntry.class.getClassLoader());
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution);
        // Writes true as 1 and false as 0, which the Parcel constructor turns back into a boolean.
        dest.writeByte((byte) (realTimeTranscode ? 1 : 0));
        dest.writeString(mediaURL);
        dest.writeString(albumArtURL);
        dest.writeParcelable(videoEntry, flags);
    }

    public String getUrl() {
        return mediaURL;
    }

    public void setUrl(String url) {
        this.mediaURL = url;
    }
    public String getAlbumArtURL() {
        return albumArtURL;
    }
    public void setAlbumArtURL(String albumArtURL) {
        this.albumArtURL = albumArtURL;
    }

    public void setRtt(boolean rtt) {
        this.realTimeTranscode = rtt;
    }

    public boolean isRtt() {
        return realTimeTranscode;
    }

    public void setResolution(int mResolution) {
        this.resolution = mResolution;
    }

    public int getResolution() {
        return resolution;
    }

    public VideoEntry getVideoEntry(){
        return videoEntry;
    }
}

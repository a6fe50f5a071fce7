/*
 * Stand-in for the maker's TV show entry: one show with its seasons, as the video station lists it.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class VSTVshowEntry implements Parcelable, Serializable {
    private int mMediaType = 2;
    private String mTvName = "";
    private String mTvId = "";
    private ArrayList<String> mSeasonList = new ArrayList<>();
    private String mImdbId = "";
    private String mOutline = "";
    private String mActors = "";
    private String mGenre = "";
    private String mCreators = "";
    private String mRating = "";
    private int mMaxSeason = 0;
    private String mFirstVideoMediaId = "";
    private String mRecentlyPlayMediaId = "";
    private int mRecentlyPlaySeason = 0;
    private String mRecentlyPlaySeasonOrder = "";
    private int mRecentlyPlayProgress = 0;
    private String mRecentlyPlayLastUpdate = "";
    private int mVideoCount = 0;
    private String mPosterPath = "";
    private String mAirDate = "";

    public VSTVshowEntry() {
    }

    public VSTVshowEntry(int mediaType, String tvName, String tvId, ArrayList<String> seasonList, String imdbId,
            String outline, String actors, String genre, String creators, String rating, int maxSeason,
            String firstVideoMediaId, String recentlyPlayMediaId, int recentlyPlaySeason, String recentlyPlaySeasonOrder,
            int recentlyPlayProgress, String recentlyPlayLastUpdate, int videoCount, String posterPath, String airDate) {
        mMediaType = mediaType;
        mTvName = tvName;
        mTvId = tvId;
        mSeasonList = new ArrayList<>(seasonList);
        mImdbId = imdbId;
        mOutline = outline;
        mActors = actors;
        mGenre = genre;
        mCreators = creators;
        mRating = rating;
        mMaxSeason = maxSeason;
        mFirstVideoMediaId = firstVideoMediaId;
        mRecentlyPlayMediaId = recentlyPlayMediaId;
        mRecentlyPlaySeason = recentlyPlaySeason;
        mRecentlyPlaySeasonOrder = recentlyPlaySeasonOrder;
        mRecentlyPlayProgress = recentlyPlayProgress;
        mRecentlyPlayLastUpdate = recentlyPlayLastUpdate;
        mVideoCount = videoCount;
        mPosterPath = posterPath;
        mAirDate = airDate;
    }

    VSTVshowEntry(Map<String, String> item) {
        mTvName = QtsHttpConnection.text(item, "name");
        mTvId = QtsHttpConnection.text(item, "tvId");
        for (String season : QtsHttpConnection.text(item, "seasons").split(",")) {
            if (!season.isEmpty()) {
                mSeasonList.add(season);
            }
        }
        mImdbId = QtsHttpConnection.text(item, "imdbId");
        mOutline = QtsHttpConnection.text(item, "outline");
        mActors = QtsHttpConnection.text(item, "actors");
        mGenre = QtsHttpConnection.text(item, "genre");
        mCreators = QtsHttpConnection.text(item, "creators");
        mRating = QtsHttpConnection.text(item, "rating");
        mMaxSeason = QtsHttpConnection.number(item, "maxSeason");
        mFirstVideoMediaId = QtsHttpConnection.text(item, "firstVideoMediaId");
        mRecentlyPlayMediaId = QtsHttpConnection.text(item, "recentMediaId");
        mRecentlyPlaySeason = QtsHttpConnection.number(item, "recentSeason");
        mRecentlyPlaySeasonOrder = QtsHttpConnection.text(item, "recentEpisode");
        mRecentlyPlayProgress = QtsHttpConnection.number(item, "recentProgress");
        mRecentlyPlayLastUpdate = QtsHttpConnection.text(item, "recentUpdate");
        mVideoCount = QtsHttpConnection.number(item, "videoCount");
        mPosterPath = QtsHttpConnection.text(item, "posterPath");
        mAirDate = QtsHttpConnection.text(item, "airDate");
    }

    protected VSTVshowEntry(Parcel in) {
        mMediaType = in.readInt();
        mTvName = in.readString();
        mTvId = in.readString();
        mSeasonList = in.createStringArrayList();
        mImdbId = in.readString();
        mOutline = in.readString();
        mActors = in.readString();
        mGenre = in.readString();
        mCreators = in.readString();
        mRating = in.readString();
        mMaxSeason = in.readInt();
        mFirstVideoMediaId = in.readString();
        mRecentlyPlayMediaId = in.readString();
        mRecentlyPlaySeason = in.readInt();
        mRecentlyPlaySeasonOrder = in.readString();
        mRecentlyPlayProgress = in.readInt();
        mRecentlyPlayLastUpdate = in.readString();
        mVideoCount = in.readInt();
        mPosterPath = in.readString();
        mAirDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediaType);
        dest.writeString(mTvName);
        dest.writeString(mTvId);
        dest.writeStringList(mSeasonList);
        dest.writeString(mImdbId);
        dest.writeString(mOutline);
        dest.writeString(mActors);
        dest.writeString(mGenre);
        dest.writeString(mCreators);
        dest.writeString(mRating);
        dest.writeInt(mMaxSeason);
        dest.writeString(mFirstVideoMediaId);
        dest.writeString(mRecentlyPlayMediaId);
        dest.writeInt(mRecentlyPlaySeason);
        dest.writeString(mRecentlyPlaySeasonOrder);
        dest.writeInt(mRecentlyPlayProgress);
        dest.writeString(mRecentlyPlayLastUpdate);
        dest.writeInt(mVideoCount);
        dest.writeString(mPosterPath);
        dest.writeString(mAirDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMediaType() { return mMediaType; }
    public void setMediaType(int mediaType) { mMediaType = mediaType; }
    public String getTvName() { return mTvName; }
    public void setTvName(String tvName) { mTvName = tvName; }
    public String getTvId() { return mTvId; }
    public void setTvId(String tvId) { mTvId = tvId; }
    /** Season numbers as strings. */
    public ArrayList<String> getSeasonList() { return mSeasonList; }
    public void clearSeasonList() { mSeasonList.clear(); }
    /** Adds one season. */
    public void setSeasonList(String season) { mSeasonList.add(season); }
    public String getImdbId() { return mImdbId; }
    public void setImdbId(String imdbId) { mImdbId = imdbId; }
    public String getOutline() { return mOutline; }
    public void setOutline(String outline) { mOutline = outline; }
    public String getActors() { return mActors; }
    public void setActors(String actors) { mActors = actors; }
    public String getGenre() { return mGenre; }
    public void setGenre(String genre) { mGenre = genre; }
    public String getCreators() { return mCreators; }
    public void setCreators(String creators) { mCreators = creators; }
    public String getRating() { return mRating; }
    public void setRating(String rating) { mRating = rating; }
    public int getMaxSeason() { return mMaxSeason; }
    public void setMaxSeason(int maxSeason) { mMaxSeason = maxSeason; }
    public String getFirstVideoMediaId() { return mFirstVideoMediaId; }
    public void setFirstVideoMediaId(String mediaId) { mFirstVideoMediaId = mediaId; }
    public String getRecentlyPlayMediaId() { return mRecentlyPlayMediaId; }
    public void setRecentlyPlayMediaId(String mediaId) { mRecentlyPlayMediaId = mediaId; }
    public int getRecentlyPlaySeason() { return mRecentlyPlaySeason; }
    public void setRecentlyPlaySeason(int season) { mRecentlyPlaySeason = season; }
    public String getRecentlyPlaySeasonOrder() { return mRecentlyPlaySeasonOrder; }
    public void setRecentlyPlaySeasonOrder(String order) { mRecentlyPlaySeasonOrder = order; }
    public int getRecentlyPlayProgress() { return mRecentlyPlayProgress; }
    public void setRecentlyPlayProgress(int progress) { mRecentlyPlayProgress = progress; }
    public String getRecentlyPlayLastUpdate() { return mRecentlyPlayLastUpdate; }
    public void setRecentlyPlayLastUpdate(String lastUpdate) { mRecentlyPlayLastUpdate = lastUpdate; }
    public int getVideoCount() { return mVideoCount; }
    public void setVideoCount(int videoCount) { mVideoCount = videoCount; }
    public String getPosterPath() { return mPosterPath; }
    public void setPosterPath(String posterPath) { mPosterPath = posterPath; }
    public String getAirDate() { return mAirDate; }
}

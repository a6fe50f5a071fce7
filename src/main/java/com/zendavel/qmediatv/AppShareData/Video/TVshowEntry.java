/*
 * Extends the VSTVshowEntry show record with client-side fields: an image URL, an image-loader
 * file id, a scanned flag, a selection flag and a classification id. An entry is built from a
 * VSTVshowEntry, rebuilt from a Parcel, or overwritten in place by copyFrom from another
 * TVshowEntry. Writing to and reading from a Parcel both handle the parent's fields first through
 * super, then the five local fields in one fixed order.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import android.os.Parcel;

import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowEntry;

import java.io.Serializable;

public class TVshowEntry extends VSTVshowEntry implements Serializable {
    private String mImageUrl = "";
    private String mImageloader_FileID = "";
    private boolean mScannedFlag = true;
    private boolean isSelect = false;
    private String classificationId = "";

    public TVshowEntry(){
    }
    /**
     * Passes obj's getter values to the parent constructor. The five local fields keep their
     * defaults (empty strings, scanned true, not selected), because a plain VSTVshowEntry has none
     * of them.
     */
    public TVshowEntry(VSTVshowEntry obj ){
        super(obj.getMediaType(), obj.getTvName(), obj.getTvId(), obj.getSeasonList(), obj.getImdbId(),
                obj.getOutline(), obj.getActors(), obj.getGenre(), obj.getCreators(),
                obj.getRating(), obj.getMaxSeason(), obj.getFirstVideoMediaId(), obj.getRecentlyPlayMediaId(),
                obj.getRecentlyPlaySeason(), obj.getRecentlyPlaySeasonOrder(), obj.getRecentlyPlayProgress(),
                obj.getRecentlyPlayLastUpdate(), obj.getVideoCount(), obj.getPosterPath(), obj.getAirDate());
    }

    /**
     * Parent fields come first via super(in), then the local reads follow writeToParcel's order.
     * Booleans travel as ints, and only exactly 1 reads as true.
     */
    protected TVshowEntry(Parcel in) {
        super(in);
        mImageUrl = in.readString();
        mImageloader_FileID = in.readString();
        mScannedFlag = in.readInt() == 1;
        isSelect = in.readInt() == 1;
        classificationId = in.readString();
    }

    /**
     * Overwrites this entry in place rather than replacing the reference, so anything holding this
     * object sees the new values. The season list is emptied first, then refilled with one
     * setSeasonList call per source element, each cast to String.
     */
    public void copyFrom( TVshowEntry obj ) {
        setMediaType(obj.getMediaType());
        setTvName(obj.getTvName());
        setTvId(obj.getTvId());
        clearSeasonList();
        for (int i = 0; i < obj.getSeasonList().size(); i++) {
            setSeasonList((String) obj.getSeasonList().get(i));
        }
        setImdbId(obj.getImdbId());
        setOutline(obj.getOutline());
        setActors(obj.getActors());
        setGenre(obj.getGenre());
        setCreators(obj.getCreators());
        setRating(obj.getRating());
        setMaxSeason(obj.getMaxSeason());
        setFirstVideoMediaId(obj.getFirstVideoMediaId());
        setRecentlyPlayMediaId(obj.getRecentlyPlayMediaId());
        setRecentlyPlaySeason(obj.getRecentlyPlaySeason());
        setRecentlyPlaySeasonOrder(obj.getRecentlyPlaySeasonOrder());
        setRecentlyPlayProgress(obj.getRecentlyPlayProgress());
        setRecentlyPlayLastUpdate(obj.getRecentlyPlayLastUpdate());
        setVideoCount(obj.getVideoCount());
        setPosterPath(obj.getPosterPath());

        mImageUrl = obj.getImageUrl();
        mImageloader_FileID = obj.getImageloader_FileID();
        mScannedFlag = obj.isScannedFlag();
        isSelect = obj.isSelect();
        classificationId = obj.getClassificationId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mImageUrl);
        dest.writeString(mImageloader_FileID);
        // true is written as 1 and false as 0, matching the == 1 check on read.
        dest.writeInt(mScannedFlag ? 1 : 0);
        dest.writeInt(isSelect ? 1 : 0);
        dest.writeString(classificationId);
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

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(String classificationId) {
        this.classificationId = classificationId;
    }
}

/*
 * A Leanback row for one song. It holds the audio entry, a track number, a favorite flag and an
 * array of row actions. The Gson annotations map the number and favorite fields to the JSON keys
 * "number" and "favorite". Title, artist and duration are read from the audio entry on each call.
 */
package com.zendavel.qmediatv.model;

import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.Row;

import com.google.gson.annotations.SerializedName;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

public class SongRow extends Row implements MultiActionsProvider {
    @SerializedName("number")
    private int mNumber = 0;
    @SerializedName("favorite")
    private boolean mFavorite = false;
    private QCL_AudioEntry mAudioEntry = null;
    /**
     * Stored and returned only through setMediaRowActions and getMediaRowActions; getActions does
     * not read it.
     */
    private MultiActionsProvider.MultiAction[] mMediaRowActions;

    public QCL_AudioEntry getAudioEntry() {
        return mAudioEntry;
    }

    public void setAudioEntry(QCL_AudioEntry mAudioEntry) {
        this.mAudioEntry = mAudioEntry;
    }

    public void setMediaRowActions(MultiActionsProvider.MultiAction[] actions){
        mMediaRowActions = actions;
    }

    public MultiActionsProvider.MultiAction[] getMediaRowActions(){
        return mMediaRowActions;
    }

    /**
     * Always returns a new empty array, whatever was set with setMediaRowActions.
     */
    @Override
    public MultiActionsProvider.MultiAction[] getActions() {
        return new MultiActionsProvider.MultiAction[0];
    }

    /**
     * Prefers the play time and falls back to the duration when the play time is null or empty.
     * Unlike getTitle, this needs a non-null audio entry.
     */
    public String getDuration(){
        return (mAudioEntry.getAudioPlayTime() == null || mAudioEntry.getAudioPlayTime().equals("")) ?
                mAudioEntry.getDuration() : mAudioEntry.getAudioPlayTime();
    }

    /**
     * The raw value from getDuration is handed to MusicCommonResource for formatting.
     */
    public String getDisplayDuration(){
        return MusicCommonResource.getTransformAudioDuration(getDuration());
    }

    public int getNumber() {
        return mNumber;
    }

    /**
     * Returns the artist as the description, or an empty string when no audio entry is set.
     */
    public String getDescription(){
        return mAudioEntry != null ? mAudioEntry.getArtist() : "";
    }

    public String getTitle(){
        return mAudioEntry != null ? mAudioEntry.getTitle() : "";
    }


    public void setNumber(int mNumber) {
        this.mNumber = mNumber;
    }


    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean mFavorite) {
        this.mFavorite = mFavorite;
    }
}

/*
 * Extends the song card with three ints that callers set: the play status, the position and the
 * duration, all 0 until set. getImageURI parses the image URL afresh on each call.
 */
package com.zendavel.qmediatv.model;

import android.net.Uri;

import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

/**
 * The Home card of the song the music player holds, with its progress and play status.
 */
public class NowPlayingCard extends MediaCard<QCL_AudioEntry> {
    private int mPlayStatus = 0;
    private int mCurrentPosition = 0;
    private int mDuration = 0;

    public NowPlayingCard() {
        super(Type.NOW_PLAYING);
    }

    public int getPlayStatus() {
        return mPlayStatus;
    }

    public void setPlayStatus(int playStatus) {
        mPlayStatus = playStatus;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Uri.parse throws on a null string, so call this only after an image URL has been stored.
     */
    public Uri getImageURI() {
        return Uri.parse(getImageUrl());
    }
}

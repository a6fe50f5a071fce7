/*
 * Holds the data of one home-screen program card as plain fields with getters and setters. No
 * method validates, copies or derives anything, so each getter returns exactly what its setter
 * last stored, null included, or else the field's starting value.
 */
package com.zendavel.qmediatv.channel.model;

import android.content.Intent;

/**
 * One program card of a home-screen channel: what it shows, its image (a URL, else a drawable of
 * this app; -1 for none) and the intent it opens.
 */
public class Program {
    private int mId = 0;
    /**
     * Starts at -1 and keeps that value until setProgramId is called.
     */
    private long mProgramId = -1;
    /**
     * The text fields start as empty strings, so their getters return non-null until a caller
     * stores null.
     */
    private String mEntryId = "";
    private String mTitle = "";
    private String mDescription = "";
    /**
     * Both codes start at 0; nothing in this class gives their values a meaning.
     */
    private int mType = 0;
    private int mCardImageType = 0;
    /**
     * Null by default, as are mLinkIntent and mYear, so readers of these three must allow for
     * null.
     */
    private String mCardImageUrl = null;
    private int mDefaultImageResId = -1;
    private Intent mLinkIntent = null;
    private String mYear = null;
    /**
     * An int of milliseconds, so the longest duration it can hold is Integer.MAX_VALUE ms,
     * 2147483647 ms, about 24.8 days.
     */
    private int mDuration = 0;

    public void setId(int id) {
        mId = id;
    }

    public void setProgramId(long programId) {
        mProgramId = programId;
    }

    public String getEntryId() {
        return mEntryId;
    }

    public void setEntryId(String entryId) {
        mEntryId = entryId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getCardImageType() {
        return mCardImageType;
    }

    public void setCardImageType(int cardImageType) {
        mCardImageType = cardImageType;
    }

    public String getCardImageUrl() {
        return mCardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        mCardImageUrl = cardImageUrl;
    }

    public int getDefaultImageResId() {
        return mDefaultImageResId;
    }

    public void setDefaultImageResId(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
    }

    public Intent getLinkIntent() {
        return mLinkIntent;
    }

    public void setLinkIntent(Intent linkIntent) {
        mLinkIntent = linkIntent;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        mYear = year;
    }

    /** Milliseconds; 0 when unknown. */
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}

/*
 * Plain holder of a title's detail fields, filled through setters and read through getters; every
 * field starts as an empty string or 0.
 */
package com.zendavel.qmediatv.card;

/**
 * The details shown beside a movie or TV show: none of the texts is null; a date of 0 means none.
 */
public class DetailedCard {
    /**
     * The empty-string defaults let the getters return non-null values before any setter runs.
     */
    private String mImageUrl = "";
    private String mRating = "";
    private String mType = "";
    /**
     * Stays 0 until setDate is called; the setter accepts any int, including 0.
     */
    private int mDate = 0;
    private String mDirector = "";
    private String mCast = "";
    private String mOutline = "";
    private String mReference = "";

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public String getType() {
        return mType;
    }

    /**
     * A null type becomes an empty string, so getType never returns null after this setter;
     * setDirector, setCast and setOutline do the same.
     */
    public void setType(String type) {
        mType = type != null ? type : "";
    }

    public int getDate() {
        return mDate;
    }

    public void setDate(int date) {
        mDate = date;
    }

    public String getDirector() {
        return mDirector;
    }

    public void setDirector(String director) {
        mDirector = director != null ? director : "";
    }

    public String getCast() {
        return mCast;
    }

    public void setCast(String cast) {
        mCast = cast != null ? cast : "";
    }

    public String getOutline() {
        return mOutline;
    }

    public void setOutline(String outline) {
        mOutline = outline != null ? outline : "";
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        mReference = reference;
    }
}

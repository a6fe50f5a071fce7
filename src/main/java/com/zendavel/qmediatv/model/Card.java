/*
 * Holds the data of one card in a row or grid as plain fields. Only the type is fixed, at
 * construction; every other field is set afterwards and read back unchanged, and no method derives
 * one value from another.
 */
package com.zendavel.qmediatv.model;

/**
 * One card of a row or grid. The type picks the card presenter; the image comes from the URL,
 * else the local resource id, else the local resource name.
 */
public class Card {

    /**
     * Each value names a card layout for the presenter choice the class comment describes; nothing
     * in this class branches on it.
     */
    public enum Type {
        DEFAULT, ICON, LOADING, MUSIC, MUSIC_LINK, MUSIC_ONE_LINE, NAS_ICON, NOW_PLAYING, NO_FILE, NO_SOURCE_PATH,
        PHOTO, PHOTO_LINK, PHOTO_ONE_LINE, PHOTO_TWO_LINE, SETTING_ONE_LINE, TEXT, VIDEO, VIDEO_COLLECTION,
        VIDEO_LINK, VIDEO_POSTER
    }

    /**
     * Final and set only by the constructor, so a card can never change its type; a different
     * layout needs a new Card.
     */
    private final Type mType;
    private int mId = 0;
    private String mTitle = "";
    private String mDescription = "";
    private String mExtraText = "";
    /**
     * Null means no URL was set, unlike mImageUid and the text fields, which start as empty
     * strings, so a check for a missing URL must test for null.
     */
    private String mImageUrl = null;
    private String mImageUid = "";
    /**
     * 0 stands for none here; Android never assigns 0 as a resource id.
     */
    private int mLocalImageResourceId = 0;
    private String mLocalImageResourceName = null;
    private String mLocalImageResource = null;
    /**
     * Starts as an empty string, not null, unlike the local resource path above it.
     */
    private String mLocalImageResourceCacheName = "";
    /**
     * Kept as a string, not a parsed color; null until setBackgroundColor is called.
     */
    private String mBackgroundColor = null;
    private String mBackgroundImageUrl = "";
    private int mBackgroundImageResourceId = 0;
    private String mFooterColor = null;

    /**
     * The only constructor, so every card is made with a type; a null type is stored as given.
     */
    public Card(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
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

    public String getExtraText() {
        return mExtraText;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUid() {
        return mImageUid;
    }

    public void setImageUid(String imageUid) {
        mImageUid = imageUid;
    }

    public int getLocalImageResourceId() {
        return mLocalImageResourceId;
    }

    public void setLocalImageResourceId(int localImageResourceId) {
        mLocalImageResourceId = localImageResourceId;
    }

    public String getLocalImageResourceName() {
        return mLocalImageResourceName;
    }

    /** A file path of the card's image on this device. */
    public String getLocalImageResource() {
        return mLocalImageResource;
    }

    public void setLocalImageResource(String localImageResource) {
        mLocalImageResource = localImageResource;
    }

    public String getLocalImageResourceCacheName() {
        return mLocalImageResourceCacheName;
    }

    public void setLocalImageResourceCacheName(String cacheName) {
        mLocalImageResourceCacheName = cacheName;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public String getBackgroundImageUrl() {
        return mBackgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        mBackgroundImageUrl = backgroundImageUrl;
    }

    public void setBackgroundImageResourceId(int backgroundImageResourceId) {
        mBackgroundImageResourceId = backgroundImageResourceId;
    }

    public void setFooterColor(String footerColor) {
        mFooterColor = footerColor;
    }
}

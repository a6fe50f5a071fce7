/*
 * Stand-in for the maker's photo album entry.
 */
package com.zendavel.qdk.qtshttp.photostation;

public class PhotoAlbumEntry {
    private final String mPhotoAlbumId;
    private final String mAlbumTitle;
    private final String mAlbumCover;
    private final String mPhotoCount;

    PhotoAlbumEntry(String photoAlbumId, String albumTitle, String albumCover, String photoCount) {
        mPhotoAlbumId = photoAlbumId;
        mAlbumTitle = albumTitle;
        mAlbumCover = albumCover;
        mPhotoCount = photoCount;
    }

    public String getPhotoAlbumId() { return mPhotoAlbumId; }
    public String getAlbumTitle() { return mAlbumTitle; }
    /** The id of the cover photo, or "". */
    public String getAlbumCover() { return mAlbumCover; }
    public String getPhotoCount() { return mPhotoCount; }
}

/*
 * Adds a selection flag to a VSCollectionEntry collection record.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;

public class VideoCollectionEntry extends VSCollectionEntry {
    private boolean mIsSelect = false;

    public VideoCollectionEntry(){}

    /**
     * Passes obj's getter values to the parent constructor. mIsSelect is not taken from obj and
     * starts false, so a newly wrapped collection is unselected.
     */
    public VideoCollectionEntry(VSCollectionEntry obj) {
        super(obj.getCollecionId(), obj.getCollectionTitle(), obj.getDateCreated(),
            obj.getDateModified(), obj.getCollectionType(), obj.getCollectionCover(), obj.getConfig(), obj.getInvalidFlag(),
                obj.getProtectionStatus(), obj.getOwner(), obj.getExpiration(), obj.getVideoCount(), obj.getCoverWidth(),
                obj.getCoverHeight(), obj.getCoverCode(), obj.isQtsWall(), obj.isShared(), obj.isOpened(), obj.isHasEditRightByOwner());
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean selected) {
        this.mIsSelect = selected;
    }
}

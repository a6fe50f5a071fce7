/*
 * A Leanback header item that also carries a drawable resource id for an icon. The constructors
 * without an id argument leave it at ICON_NONE (-1), and the setter can change it later.
 */
package com.zendavel.qmediatv.model;

import androidx.leanback.widget.HeaderItem;

public class IconHeaderItem extends HeaderItem {

    public static final int ICON_NONE = -1;
    private static final String TAG = IconHeaderItem.class.getSimpleName();

    /**
     * Starts as ICON_NONE, so the name-only constructor, which does not set it, also has no icon.
     */
    private int mIconResId = ICON_NONE;

    public IconHeaderItem(long id, String name, int resId) {
        super(id, name);
        mIconResId= resId;
    }

    public IconHeaderItem(String name) {
        super(name);
    }

    public IconHeaderItem(long id, String name) {
        this(id, name, ICON_NONE);
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int mId) {
        this.mIconResId = mId;
    }
}

/*
 * A media card that keeps a link index fixed at construction and an optional list of parcelable
 * items. The list stays null until setFullList is called.
 */
package com.zendavel.qmediatv.model;

import android.os.Parcelable;

import java.util.ArrayList;

public class LinkCard extends MediaCard{
    private int mLinkIndex = 0;
    private ArrayList<Parcelable> mFullList = null;
    public LinkCard(Type type, int linkIndex){
        super(type);
        mLinkIndex = linkIndex;
    }

    public int getLinkIndex(){
        return mLinkIndex;
    }

    public ArrayList<Parcelable> getFullList() {
        return mFullList;
    }

    public void setFullList(ArrayList<Parcelable> parcelableArrayList) {
        this.mFullList = parcelableArrayList;
    }
}

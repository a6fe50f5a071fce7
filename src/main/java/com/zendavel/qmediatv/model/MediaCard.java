/*
 * A Card of a given type that holds one media item of a generic type; the item is null until
 * setMedia is called.
 */
package com.zendavel.qmediatv.model;

public class MediaCard<ItemType> extends Card{
    private ItemType mMedia= null;
    public MediaCard(Type type){
        super(type);
    }

    public ItemType getMedia() {
        return mMedia;
    }

    public void setMedia(ItemType mMedia) {
        this.mMedia = mMedia;
    }
}

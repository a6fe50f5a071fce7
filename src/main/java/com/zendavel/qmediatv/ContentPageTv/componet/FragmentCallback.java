package com.zendavel.qmediatv.ContentPageTv.componet;

/**
 * A page inside the main browse page that handles Back itself.
 */
public interface FragmentCallback {
    /**
     * True when the page used the key, for example to go up a folder.
     */
    boolean onBackPressed();
}

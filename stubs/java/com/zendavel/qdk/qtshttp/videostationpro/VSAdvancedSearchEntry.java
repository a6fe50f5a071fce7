/*
 * Stand-in for the maker's advanced video search: the title words to look for.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSAdvancedSearchEntry {
    private String mTitle = "";

    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title != null ? title : ""; }
}

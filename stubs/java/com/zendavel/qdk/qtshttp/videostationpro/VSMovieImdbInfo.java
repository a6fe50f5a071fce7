/*
 * Stand-in for the maker's movie information.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.QtsHttpConnection;

public class VSMovieImdbInfo {
    private final String mReply;

    VSMovieImdbInfo(String reply) {
        mReply = reply;
    }

    public String getRating() { return QtsHttpConnection.value(mReply, "rating"); }
    public String getGenre() { return QtsHttpConnection.value(mReply, "genre"); }
    public int getYear() { return QtsHttpConnection.intValue(mReply, "year"); }
    public String getCreators() { return QtsHttpConnection.value(mReply, "creators"); }
    public String getActors() { return QtsHttpConnection.value(mReply, "actors"); }
    public String getOutline() { return QtsHttpConnection.value(mReply, "outline"); }
    /** Where the information came from: "imdb", "tmdb", "tvdb", "atmoviescraper" or "". */
    public String getImdbId() { return QtsHttpConnection.value(mReply, "imdbId"); }
}

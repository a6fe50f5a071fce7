/*
 * Stand-in for the maker's filter choices of movies or TV shows.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSFilterInfo {
    private final ArrayList<VSFilterEntry> mGenreList = new ArrayList<>();
    private final ArrayList<VSFilterEntry> mYearList = new ArrayList<>();
    private final ArrayList<VSFilterEntry> mDirectorList = new ArrayList<>();
    private final ArrayList<VSFilterEntry> mActorList = new ArrayList<>();

    public ArrayList<VSFilterEntry> getGenreList() { return mGenreList; }
    public ArrayList<VSFilterEntry> getYearList() { return mYearList; }
    public ArrayList<VSFilterEntry> getDirectorList() { return mDirectorList; }
    public ArrayList<VSFilterEntry> getActorList() { return mActorList; }
}

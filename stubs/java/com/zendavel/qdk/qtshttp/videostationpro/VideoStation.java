/*
 * Stand-in for the maker's video station client. Every call is one GET to the NAS's
 * /video/api/list.php (or subtitle.php) with the station's sid; the reply's items become the
 * library's entries. Pages count from 1 (0 is taken as 1); order 0 ascending, 1 descending.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class VideoStation {
    private static final String LIST = "/video/api/list.php";

    private final QtsHttpConnection mConnection;
    private final VSStationInfo mStationInfo;
    private boolean mWithoutThumbIndex = false;

    public VideoStation(QtsHttpConnection connection, String loginReply) {
        mConnection = connection;
        mStationInfo = new VSStationInfo(loginReply);
    }

    public VSStationInfo getStationInformation() {
        return mStationInfo;
    }

    public void setIsGettingListWithoutThumbIndex(boolean withoutThumbIndex) {
        mWithoutThumbIndex = withoutThumbIndex;
    }

    private String list(QtsHttpCancelController cancel, Object... pairs) throws QtsHttpException {
        String reply = mConnection.get(QtsHttpConnection.path(LIST, pairs), cancel);
        if (QtsHttpConnection.status(reply) != 0) {
            throw new QtsHttpException("video station refused the request, status " + QtsHttpConnection.status(reply));
        }
        return reply;
    }

    private VSMediaInfo mediaInfo(String reply) {
        ArrayList<VSMediaEntry> list = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(reply)) {
            list.add(new VSMediaEntry(item));
        }
        return new VSMediaInfo(list, QtsHttpConnection.intValue(reply, "videoCount"),
                QtsHttpConnection.intValue(reply, "folderCount"));
    }

    private static int page(int page) {
        return Math.max(page, 1);
    }

    public VSMediaInfo getSystemCollectionMediaListByGridListView(int collectionType, int sortType, int sortOrder,
            int page, int perPage, QtsHttpCancelController cancel) throws QtsHttpException {
        return mediaInfo(list(cancel, "t", "videos", "sort", sortType, "order", sortOrder, "page", page(page),
                "count", perPage));
    }

    public VSMediaInfo getSystemCollectionMediaListByFolderView(int rootType, String path, int sortType, int sortOrder,
            int page, int perPage, QtsHttpCancelController cancel) throws QtsHttpException {
        return mediaInfo(list(cancel, "t", "folder", "root", rootType, "path", path, "sort", sortType, "order",
                sortOrder, "page", page(page), "count", perPage));
    }

    public VSMediaInfo getCollectionMediaListByGridListView(String collectionId, int sortType, int sortOrder, int page,
            int perPage, QtsHttpCancelController cancel) throws QtsHttpException {
        return mediaInfo(list(cancel, "t", "videos", "collection", collectionId, "sort", sortType, "order", sortOrder,
                "page", page(page), "count", perPage));
    }

    public VSMediaInfo getClassificationMediaListByGridListView(String tvId, String classId, int sortType, int sortOrder,
            int page, int perPage, String genreIds, String yearIds, String directorIds, String castIds, String season,
            QtsHttpCancelController cancel) throws QtsHttpException {
        return mediaInfo(list(cancel, "t", "videos", "class", classId, "tv", tvId == null || tvId.isEmpty() ? null : tvId,
                "season", season, "genre", genreIds, "year", yearIds, "director", directorIds, "cast", castIds,
                "sort", sortType, "order", sortOrder, "page", page(page), "count", perPage));
    }

    public VSMediaInfo getAdvancedSearchMediaListByGridListView(int sortType, int sortOrder, int page, int perPage,
            VSAdvancedSearchEntry search, QtsHttpCancelController cancel) throws QtsHttpException {
        return mediaInfo(list(cancel, "t", "videos", "title", search.getTitle(), "sort", sortType, "order", sortOrder,
                "page", page(page), "count", perPage));
    }

    public ArrayList<VSCollectionEntry> getCollectionList(int smart, int sortType, int sortOrder, int page, int perPage,
            QtsHttpCancelController cancel) throws QtsHttpException {
        ArrayList<VSCollectionEntry> collections = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(list(cancel, "t", "collections", "smart", smart,
                "sort", sortType, "order", sortOrder, "page", page(page), "count", perPage))) {
            collections.add(new VSCollectionEntry(item));
        }
        return collections;
    }

    public VSCollectionEntry getCollectionCount(int smart, QtsHttpCancelController cancel) throws QtsHttpException {
        return new VSCollectionEntry(QtsHttpConnection.intValue(list(cancel, "t", "collections", "smart", smart,
                "page", 1, "count", 1), "total"));
    }

    public VSCollectionEntry getSearchCollectionCount(int smart, int searchType, String keyword,
            QtsHttpCancelController cancel) throws QtsHttpException {
        return new VSCollectionEntry(QtsHttpConnection.intValue(list(cancel, "t", "collections", "smart", smart,
                "title", keyword, "page", 1, "count", 1), "total"));
    }

    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController cancel) throws QtsHttpException {
        ArrayList<VSClassificationEntry> classes = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(list(cancel, "t", "classes"))) {
            classes.add(new VSClassificationEntry(QtsHttpConnection.text(item, "id"), QtsHttpConnection.text(item, "name"),
                    QtsHttpConnection.text(item, "hidden"), QtsHttpConnection.text(item, "subType")));
        }
        return classes;
    }

    public VSTVshowInfo getTVshowListByGridListView(String classId, int sortType, int sortOrder, int page, int perPage,
            String genreIds, String yearIds, String directorIds, String castIds, QtsHttpCancelController cancel)
            throws QtsHttpException {
        return tvShows(list(cancel, "t", "tvshows", "class", classId, "genre", genreIds, "year", yearIds,
                "director", directorIds, "cast", castIds, "sort", sortType, "order", sortOrder, "page", page(page),
                "count", perPage));
    }

    public VSTVshowInfo getTVshowSearchListByGridListView(String classId, int sortType, int sortOrder, int searchType,
            String searchValue, int page, int perPage, String genreIds, String yearIds, String directorIds,
            String castIds, QtsHttpCancelController cancel) throws QtsHttpException {
        return tvShows(list(cancel, "t", "tvshows", "class", classId, "title", searchValue, "genre", genreIds,
                "year", yearIds, "director", directorIds, "cast", castIds, "sort", sortType, "order", sortOrder,
                "page", page(page), "count", perPage));
    }

    private VSTVshowInfo tvShows(String reply) {
        ArrayList<VSTVshowEntry> shows = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(reply)) {
            shows.add(new VSTVshowEntry(item));
        }
        return new VSTVshowInfo(shows, QtsHttpConnection.intValue(reply, "total"));
    }

    /** classificationType 0 movies, 1 TV shows. */
    public VSFilterInfo getFilterInfo(int classificationType, QtsHttpCancelController cancel) throws QtsHttpException {
        VSFilterInfo info = new VSFilterInfo();
        for (Map<String, String> item : QtsHttpConnection.items(list(cancel, "t", "filter", "media", classificationType))) {
            VSFilterEntry entry = new VSFilterEntry(QtsHttpConnection.text(item, "id"), QtsHttpConnection.text(item, "name"));
            switch (QtsHttpConnection.text(item, "kind")) {
                case "genre": info.getGenreList().add(entry); break;
                case "year": info.getYearList().add(entry); break;
                case "director": info.getDirectorList().add(entry); break;
                case "actor": info.getActorList().add(entry); break;
                default: break;
            }
        }
        return info;
    }

    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        return new VSMovieImdbInfo(list(cancel, "t", "imdb", "f", entry.getMediaId()));
    }

    public VSPlayProgressEntry getPlayProgress(VSMediaEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        String reply = list(cancel, "t", "progress", "f", entry.getMediaId());
        VSPlayProgressEntry progress = new VSPlayProgressEntry();
        try {
            progress.setProgress(Float.parseFloat(QtsHttpConnection.value(reply, "progress")));
        } catch (NumberFormatException e) {
            progress.setProgress(0);
        }
        progress.setSubtitle(QtsHttpConnection.value(reply, "subtitle"));
        progress.setEncoding(QtsHttpConnection.value(reply, "encoding"));
        return progress;
    }

    public void setPlayProgress(VSMediaEntry entry, VSPlayProgressEntry progress, QtsHttpCancelController cancel)
            throws QtsHttpException {
        list(cancel, "t", "setprogress", "f", entry.getMediaId(), "progress", progress.getProgress(),
                "subtitle", progress.getSubtitle(), "encoding", progress.getEncoding());
    }

    public ArrayList<VSBookmarkEntry> getBookmarkList(VSMediaEntry entry, QtsHttpCancelController cancel)
            throws QtsHttpException {
        ArrayList<VSBookmarkEntry> bookmarks = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(list(cancel, "t", "bookmarks", "f", entry.getMediaId()))) {
            float position;
            try {
                position = Float.parseFloat(QtsHttpConnection.text(item, "position"));
            } catch (NumberFormatException e) {
                position = 0;
            }
            bookmarks.add(new VSBookmarkEntry(position, QtsHttpConnection.text(item, "name")));
        }
        return bookmarks;
    }

    public VSSearchSubtitleSetting getSearchSubtitleSettings(QtsHttpCancelController cancel) throws QtsHttpException {
        return new VSSearchSubtitleSetting(QtsHttpConnection.intValue(list(cancel, "t", "subtitlesettings"), "searchEnable") == 1);
    }

    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry entry, QtsHttpCancelController cancel)
            throws QtsHttpException {
        ArrayList<VSSubtitleEntry> subtitles = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(list(cancel, "t", "subtitles", "f", entry.getMediaId()))) {
            subtitles.add(new VSSubtitleEntry(QtsHttpConnection.number(item, "type"), QtsHttpConnection.text(item, "fileName"),
                    QtsHttpConnection.text(item, "lang"), QtsHttpConnection.text(item, "codec"),
                    QtsHttpConnection.number(item, "trackId")));
        }
        return subtitles;
    }

    /** The subtitle as text, shifted by offsetSeconds, in the given charset. */
    public String getDownloadSubtitleUrl(VSMediaEntry entry, VSSubtitleEntry subtitle, long offsetSeconds, String charset) {
        return mConnection.url(QtsHttpConnection.path("/video/api/subtitle.php", "f", entry.getMediaId(),
                "name", subtitle.getFileName(), "ss", offsetSeconds, "charset", charset));
    }

    public File downloadSubtitle(VSMediaEntry entry, VSSubtitleEntry subtitle, String destination, long offsetSeconds,
            String charset, QtsHttpCancelController cancel) throws QtsHttpException {
        return mConnection.download(QtsHttpConnection.path("/video/api/subtitle.php", "f", entry.getMediaId(),
                "name", subtitle.getFileName(), "ss", offsetSeconds, "charset", charset), new File(destination), cancel);
    }

    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry entry, String keyword,
            QtsHttpCancelController cancel) throws QtsHttpException {
        ArrayList<VSSearchSubtitleEntry> results = new ArrayList<>();
        for (Map<String, String> item : QtsHttpConnection.items(list(cancel, "t", "searchsubtitles",
                "f", entry.getMediaId(), "q", keyword))) {
            results.add(new VSSearchSubtitleEntry(QtsHttpConnection.text(item, "fileName"),
                    QtsHttpConnection.text(item, "language"), QtsHttpConnection.text(item, "sites"),
                    QtsHttpConnection.text(item, "url")));
        }
        return results;
    }

    /** Has the NAS copy a found subtitle beside the video. */
    public void downloadSearchSubtitle(VSMediaEntry entry, VSSearchSubtitleEntry subtitle, QtsHttpCancelController cancel)
            throws QtsHttpException {
        list(cancel, "t", "importsubtitle", "f", entry.getMediaId(), "url", subtitle.getUrl());
    }
}

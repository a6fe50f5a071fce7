/*
 * Stand-in for the maker's photo station client. Each list call is one GET to the NAS's
 * /photo/api/list.php with the station's sid and returns the reply's XML, which PhotoListData,
 * PhotoAlbumData and PhotoTimelineListData read. Pages count from 1 (0 is taken as 1).
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

public class PhotoStation {
    private static final String LIST = "/photo/api/list.php";

    private final QtsHttpConnection mConnection;
    private final PhotoLoginInfo mLoginInfo;

    public PhotoStation(QtsHttpConnection connection, String loginReply) {
        mConnection = connection;
        mLoginInfo = new PhotoLoginInfo(loginReply);
    }

    public PhotoLoginInfo getPhotoStaionLoginInfo() {
        return mLoginInfo;
    }

    private String list(QtsHttpCancelController cancel, String extraQuery, Object... pairs) throws QtsHttpException {
        String path = QtsHttpConnection.path(LIST, pairs);
        if (extraQuery != null && extraQuery.startsWith("&")) {
            path += extraQuery;
        }
        return mConnection.get(path, cancel);
    }

    /** All photos; extraQuery is a filter such as "&mt=<title>". */
    public String getAllPhotoListXML_V2(String sortField, String sortDirection, String extraQuery, String filter, int page,
            QtsHttpCancelController cancel) throws QtsHttpException {
        return list(cancel, extraQuery, "t", "photos", "sort", sortField, "order", sortDirection,
                "page", Math.max(page, 1));
    }

    public String getAllRecentlyListXML(int type, String sortField, String sortDirection, String creator, String folder,
            String filter, int page, int orientation, QtsHttpCancelController cancel) throws QtsHttpException {
        return list(cancel, null, "t", "photos", "sort", "dbtime", "order", "DESC", "page", Math.max(page, 1));
    }

    public String getFolderViewListXML(String path, String sortField, String sortDirection, String filter, int page,
            String sid, QtsHttpCancelController cancel) throws QtsHttpException {
        return list(cancel, null, "t", "folder", "path", path, "sort", sortField, "order", sortDirection,
                "page", Math.max(page, 1));
    }

    /** 30 albums a page; smart lists the smart albums. */
    public String getAlbumListXML(String sortDirection, String filter, int page, int perPage, boolean smart,
            boolean showEmptyAlbum, QtsHttpCancelController cancel) throws QtsHttpException {
        return list(cancel, null, "t", "albums", "smart", smart ? 1 : 0, "order", sortDirection,
                "page", Math.max(page, 1), "count", perPage);
    }

    public String getAlbumPhotoVideoListXML(int page, int start, String albumId, String unused, String sortField,
            String sortDirection, String path, String filter, QtsHttpCancelController cancel) throws QtsHttpException {
        return list(cancel, null, "t", "album", "id", albumId, "sort", sortField, "order", sortDirection,
                "page", Math.max(page, 1));
    }

    /** The photo count of each day, newest first. */
    public String getTimelineCountListXML(int orientation, String folder, String sortDirection, String filter,
            QtsHttpCancelController cancel) throws QtsHttpException {
        return list(cancel, null, "t", "timeline");
    }

    /** The photos of all days, in the order of the day counts. */
    public String getTimelineItemListXML(int page, int start, String folder, String sortDirection, String filter,
            String time, QtsHttpCancelController cancel) throws QtsHttpException {
        return list(cancel, null, "t", "timelineitems", "page", Math.max(page, 1));
    }
}

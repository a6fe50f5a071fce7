/*
 * Stand-in for the maker's music station client. Login goes to the NAS's authLogin.cgi; lists are
 * GETs to /musicstation/api/list.php with the session's sid, read into QCL_AudioListInfo. Each
 * entry's path is its stream URL. A failed call returns null and sets error 2.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class ResultController {
    private static final String LIST = "/musicstation/api/list.php";
    private static final ResultController sInstance = new ResultController();

    public static ResultController getInstance() {
        return sInstance;
    }

    public void init(Context context) {
    }

    private static QtsHttpConnection connection(QCL_Session session) {
        QCL_Server server = session.getServer();
        QtsHttpConnection connection = new QtsHttpConnection("https://".equals(session.getSSL()), session.getServerHost(),
                session.getPortInt(), server != null ? server.getUniqueID() : "", server != null && server.isSslCertificatePass());
        connection.setSid(session.getSid());
        return connection;
    }

    private static QtsHttpConnection connection(String host, String port, QCL_Server server, int timeout) {
        QtsHttpConnection connection = new QtsHttpConnection(server.isSSL(), host, Integer.parseInt(port),
                server.getUniqueID(), server.isSslCertificatePass());
        connection.setTimeout(timeout);
        return connection;
    }

    private static QtsHttpCancelController cancel(QBW_CommandResultController controller) {
        QtsHttpCancelController cancel = new QtsHttpCancelController();
        cancel.setObject(controller);
        return cancel;
    }

    public QTSHttpMusicAPIResult Authentication(String host, String port, QCL_Server server, boolean unused,
            QBW_CommandResultController controller) {
        return Authentication(host, port, server, unused, 30000, controller);
    }

    /** Any reply sets 81; a station that is off sets 91 with the station's message as data. */
    public QTSHttpMusicAPIResult Authentication(String host, String port, QCL_Server server, boolean unused, int timeout,
            QBW_CommandResultController controller) {
        try {
            String reply = connection(host, port, server, timeout).get(QtsHttpConnection.path("/cgi-bin/authLogin.cgi",
                    "user", server.getUsername(), "pwd", server.getPassword(), "station", "music", "qtoken",
                    "1".equals(server.getDoRememberPassword()) && !server.getQtoken().isEmpty() ? server.getQtoken() : null),
                    cancel(controller));
            int status = QtsHttpConnection.status(reply);
            if (status == 3) {
                controller.setErrorCode(91);
                return new QTSHttpMusicAPIResult("The service is not enabled.");
            }
            if (status < 0 || status == 4) {
                controller.setErrorCode(88);
                return null;
            }
            controller.setErrorCode(81);
            return new QTSHttpMusicAPIResult(new AuthLoginResultInfo(reply));
        } catch (QtsHttpForceSSLRedirectException e) {
            controller.setRedirectIpAddress(e.getRedirectIPAddress());
            controller.setRedirectPort(e.getRedirectPort());
            controller.setErrorCode(112);
        } catch (QtsHttpSSLCertificateException e) {
            controller.setErrorCode(102);
        } catch (QtsHttpException e) {
            controller.setErrorCode(e.getMessage() != null && e.getMessage().contains("SocketTimeout") ? 84 : 88);
        } catch (NumberFormatException e) {
            controller.setErrorCode(88);
        }
        return null;
    }

    public QTSHttpMusicAPIResult getSystemAuthInfo(String host, String port, QCL_Server server,
            QBW_CommandResultController controller) {
        try {
            return new QTSHttpMusicAPIResult(new SystemAuthLoginResultInfo(connection(host, port, server, 30000)
                    .get("/cgi-bin/sysinfo.cgi", cancel(controller))));
        } catch (QtsHttpException | NumberFormatException e) {
            return null;
        }
    }

    public void logout(QCL_Session session, QBW_CommandResultController controller) {
        try {
            connection(session).get("/cgi-bin/authLogout.cgi", cancel(controller));
        } catch (QtsHttpException e) {
            controller.setErrorCode(2);
        }
    }

    public boolean verifySIDValid(QCL_Session session, QBW_CommandResultController controller) {
        try {
            return QtsHttpConnection.status(connection(session).get(QtsHttpConnection.path(LIST, "t", "verify"),
                    cancel(controller))) == 0;
        } catch (QtsHttpException e) {
            controller.setErrorCode(2);
            return false;
        }
    }

    private QTSHttpMusicAPIResult list(QCL_Session session, QBW_CommandResultController controller, Object... pairs) {
        try {
            QtsHttpConnection connection = connection(session);
            String reply = connection.get(QtsHttpConnection.path(LIST, pairs), cancel(controller));
            if (QtsHttpConnection.status(reply) != 0) {
                controller.setErrorCode(2);
                return null;
            }
            ArrayList<QCL_AudioEntry> entries = new ArrayList<>();
            for (Map<String, String> item : QtsHttpConnection.items(reply)) {
                entries.add(audioEntry(connection, item));
            }
            QCL_AudioListInfo info = new QCL_AudioListInfo();
            info.setAudioEntryList(entries);
            info.setTotalCounts(QtsHttpConnection.intValue(reply, "total"));
            info.setCurPage(QtsHttpConnection.intValue(reply, "page"));
            info.setPageSize(QtsHttpConnection.intValue(reply, "count"));
            return new QTSHttpMusicAPIResult(info);
        } catch (QtsHttpException e) {
            controller.setErrorCode(2);
            return null;
        }
    }

    private static QCL_AudioEntry audioEntry(QtsHttpConnection connection, Map<String, String> item) {
        QCL_AudioEntry entry = new QCL_AudioEntry();
        entry.setLinkID(QtsHttpConnection.text(item, "linkId"));
        entry.setType(QtsHttpConnection.text(item, "type"));
        entry.setTitle(QtsHttpConnection.text(item, "title"));
        entry.setName(QtsHttpConnection.text(item, "name"));
        entry.setFileName(QtsHttpConnection.text(item, "filename"));
        entry.setExtension(QtsHttpConnection.text(item, "extension"));
        entry.setArtist(QtsHttpConnection.text(item, "artist"));
        entry.setAlbum(QtsHttpConnection.text(item, "album"));
        entry.setAlbumArtist(QtsHttpConnection.text(item, "albumArtist"));
        entry.setGenre(QtsHttpConnection.text(item, "genre"));
        entry.setYear(QtsHttpConnection.text(item, "year"));
        entry.setTrackNumber(QtsHttpConnection.text(item, "track"));
        entry.setDisc(QtsHttpConnection.text(item, "disc"));
        entry.setDuration(QtsHttpConnection.text(item, "duration"));
        entry.setRating(QtsHttpConnection.text(item, "rating"));
        entry.setSongID(QtsHttpConnection.text(item, "songId"));
        entry.setImagePath(QtsHttpConnection.text(item, "imagePath"));
        entry.setFilePath(QtsHttpConnection.text(item, "filePath"));
        entry.setRealPath(QtsHttpConnection.text(item, "filePath"));
        if ("music".equals(entry.getFileType())) {
            entry.setPath(connection.url(QtsHttpConnection.path("/musicstation/api/as_get_file_api.php",
                    "f", entry.getLinkID(), "ext", entry.getExtension(), "from", "gphone", "addcounts", 1)));
        }
        return entry;
    }

    private static Object[] page(String type, int perPage, int page, String sort, String direction, Object... more) {
        Object[] pairs = {"t", type, "count", perPage, "page", Math.max(page, 1), "sort", sort, "order", direction};
        Object[] all = Arrays.copyOf(pairs, pairs.length + more.length);
        System.arraycopy(more, 0, all, pairs.length, more.length);
        return all;
    }

    public QTSHttpMusicAPIResult getArtistList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("artists", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getAlbumList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("albums", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getGenreList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("genres", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getSongList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("songs", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getFolderList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("folders", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getRecentNewList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("recent", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("favorites", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getFrequentelyPlay(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("frequent", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getTrashCan(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("trash", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getPrivateCollection(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("folders", perPage, page, sort, direction, "root", "home"));
    }

    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("folders", perPage, page, sort, direction, "root", "home"));
    }

    public QTSHttpMusicAPIResult getQsync(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("folders", perPage, page, sort, direction, "root", "qsync"));
    }

    public QTSHttpMusicAPIResult getQsyncFolderList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String sort, String direction) {
        return list(s, c, page("folders", perPage, page, sort, direction, "root", "qsync"));
    }

    public QTSHttpMusicAPIResult getArtistDetailInfoList(QCL_Session s, QBW_CommandResultController c, String id, int perPage, int page, String sort, String direction) {
        return list(s, c, page("artist", perPage, page, sort, direction, "id", id));
    }

    public QTSHttpMusicAPIResult getAlbumDetailInfoList(QCL_Session s, QBW_CommandResultController c, String id, int perPage, int page, String sort, String direction) {
        return list(s, c, page("album", perPage, page, sort, direction, "id", id));
    }

    public QTSHttpMusicAPIResult getGenreDetailInfoList(QCL_Session s, QBW_CommandResultController c, String id, int perPage, int page, String sort, String direction) {
        return list(s, c, page("genre", perPage, page, sort, direction, "id", id));
    }

    public QTSHttpMusicAPIResult getFolderDetailInfoList(QCL_Session s, QBW_CommandResultController c, String id, int perPage, int page, String sort, String direction) {
        return list(s, c, page("folder", perPage, page, sort, direction, "id", id));
    }

    public QTSHttpMusicAPIResult getPlaylist(QCL_Session s, QBW_CommandResultController c, int page, int perPage, String sort, String direction) {
        return list(s, c, page("playlists", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getPlaylist(QCL_Session s, QBW_CommandResultController c, int page, int perPage, String sort, String direction, boolean smart) {
        return list(s, c, page("playlists", perPage, page, sort, direction, "smart", smart ? 1 : 0));
    }

    public QTSHttpMusicAPIResult getPublicPlaylist(QCL_Session s, QBW_CommandResultController c, int page, int perPage, String sort, String direction) {
        return list(s, c, page("playlists", perPage, page, sort, direction));
    }

    public QTSHttpMusicAPIResult getUserPlaylist(QCL_Session s, QBW_CommandResultController c, int page, int perPage, String sort, String direction) {
        return list(s, c, page("playlists", perPage, page, sort, direction, "owner", s.getUsername()));
    }

    public QTSHttpMusicAPIResult getPlaylistDetail(QCL_Session s, QBW_CommandResultController c, String id, int perPage, int page, String sort, String direction) {
        return list(s, c, page("playlist", perPage, page, sort, direction, "id", id));
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(QCL_Session s, QBW_CommandResultController c, String id, int perPage, int page, String sort, String direction) {
        return getPlaylistDetail(s, c, id, perPage, page, sort, direction);
    }

    public QTSHttpMusicAPIResult getUserPlaylistDetail(QCL_Session s, QBW_CommandResultController c, String id, int perPage, int page, String sort, String direction) {
        return getPlaylistDetail(s, c, id, perPage, page, sort, direction);
    }

    public QTSHttpMusicAPIResult getSearchSongList(QCL_Session s, QBW_CommandResultController c, int perPage, int page, String keyword, String field) {
        return list(s, c, page("search", perPage, page, "", "ASC", "q", keyword, "field", field));
    }

    public QTSHttpMusicAPIResult getSpotlightRandom100List(QCL_Session s, QBW_CommandResultController c) {
        return list(s, c, "t", "spotlight", "kind", "random");
    }

    public QTSHttpMusicAPIResult getSpotlightLastImportList(QCL_Session s, QBW_CommandResultController c) {
        return list(s, c, "t", "spotlight", "kind", "last");
    }

    public QTSHttpMusicAPIResult getSpotlightMostPlayedList(QCL_Session s, QBW_CommandResultController c) {
        return list(s, c, "t", "spotlight", "kind", "most");
    }

    public QTSHttpMusicAPIResult getSpotlightTopRatingList(QCL_Session s, QBW_CommandResultController c) {
        return list(s, c, "t", "spotlight", "kind", "top");
    }

    public QTSHttpMusicAPIResult getSpotlightNeverPlayList(QCL_Session s, QBW_CommandResultController c) {
        return list(s, c, "t", "spotlight", "kind", "never");
    }

    public QTSHttpMusicAPIResult getRandomSongList(QCL_Session s, QBW_CommandResultController c, int count) {
        return list(s, c, "t", "random", "kind", "song", "count", count);
    }

    public QTSHttpMusicAPIResult getRandomAlbums(QCL_Session s, QBW_CommandResultController c, int count) {
        return list(s, c, "t", "random", "kind", "album", "count", count);
    }

    public QTSHttpMusicAPIResult getRandomArtists(QCL_Session s, QBW_CommandResultController c, int count) {
        return list(s, c, "t", "random", "kind", "artist", "count", count);
    }

    public QTSHttpMusicAPIResult getRandomGenre(QCL_Session s, QBW_CommandResultController c, int count) {
        return list(s, c, "t", "random", "kind", "genre", "count", count);
    }

    /** The addresses and ports the NAS reports. */
    public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(QCL_Session s, QBW_CommandResultController c) {
        try {
            String reply = connection(s).get(QtsHttpConnection.path("/photo/api/utility.php", "a", "getAccessList"), cancel(c));
            if (QtsHttpConnection.status(reply) != 0) {
                return null;
            }
            QCL_DomainIPList list = new QCL_DomainIPList();
            ArrayList<String> lanIPs = new ArrayList<>();
            for (String ip : QtsHttpConnection.value(reply, "LANIP").split(",")) {
                if (!ip.isEmpty()) {
                    lanIPs.add(ip);
                }
            }
            list.setLanIPs(lanIPs);
            list.setMyCloudNas(QtsHttpConnection.value(reply, "MyCloudNAS"));
            list.setExtIP(QtsHttpConnection.value(reply, "EXTIP"));
            list.setDDNS(QtsHttpConnection.value(reply, "DDNS"));
            list.setInnerPort(QtsHttpConnection.value(reply, "INNERPORT"));
            list.setInnerPortSsl(QtsHttpConnection.value(reply, "INNERPORT_SSL"));
            list.setExternalPort(QtsHttpConnection.value(reply, "EXTPORT"));
            list.setExternalPortSsl(QtsHttpConnection.value(reply, "EXTPORT_SSL"));
            return new QTSHttpMusicAPIResult(list);
        } catch (QtsHttpException e) {
            c.setErrorCode(2);
            return null;
        }
    }

    /** The cover URL of an entry's image path, or "" when it has none. */
    public String getImagePathUri(QCL_Session s, QBW_CommandResultController c, String imagePath, boolean large) {
        if (imagePath == null || imagePath.isEmpty()) {
            return "";
        }
        return connection(s).url(QtsHttpConnection.path("/musicstation/api/cover.php", "f", imagePath,
                "size", large ? "large" : "small"));
    }

    public Bitmap getAudioCover(QCL_Session s, QBW_CommandResultController c, String imagePath, boolean fromCache,
            String userAgent) {
        String url = getImagePathUri(s, c, imagePath.replace("imagepath=", ""), true);
        if (url.isEmpty()) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            c.setErrorCode(2);
            return null;
        }
    }

    /** Downloads a song into dest; the number of bytes, or 0 on failure. */
    public int getFileFromServer(QCL_Session s, QBW_CommandResultController c, QCL_File dest, String extension,
            String linkID, QCL_PercentageListener listener, boolean resume) {
        String url = connection(s).url(QtsHttpConnection.path("/musicstation/api/as_get_file_api.php",
                "f", linkID, "ext", extension, "from", "gphone"));
        File part = new File(dest.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            c.setHttpUrlConnection(connection);
            long total = connection.getContentLengthLong();
            if (listener != null) {
                listener.notifyInfo(total);
            }
            long start = System.currentTimeMillis();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    if (c.isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (listener != null) {
                        listener.notifyProgress(total > 0 ? (int) (done * 100 / total) : 0);
                        listener.notifyAverageSpeed(done * 1000f / Math.max(1, System.currentTimeMillis() - start));
                    }
                }
            }
            if (!part.renameTo(dest)) {
                throw new IOException("cannot move " + part);
            }
            return (int) Math.max(1, done);
        } catch (IOException e) {
            part.delete();
            c.setErrorCode(2);
            return 0;
        } finally {
            c.setHttpUrlConnection(null);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

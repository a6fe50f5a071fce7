/*
 * Stand-in for the storage server (NAS) the app is a client of, which can't be had here. A small HTTP
 * server on 127.0.0.1 that serves one folder (videos/, photos/, music/) to one account, answering
 * the requests the app and its client-library stand-ins send (login, station lists, thumbnails and
 * streams with HTTP Range), plus the NAS search over UDP. Every answer is computed from the folder
 * and from what the app wrote while it runs (play progress, play counts, stations installed).
 *
 * Run: java -Dnas.dir=DIR -Dnas.port=8080 -Dnas.user=admin -Dnas.password=admin stubs/nas/NasStandIn.java
 * Other settings: nas.name, nas.model, nas.displayModel, nas.firmware, nas.udpPort (NAS search),
 * nas.stations (enabled stations, e.g. "video,photo,music"), nas.installed (installed stations),
 * nas.transcode=true (the stations report real-time transcoding; streams are still the files as they are).
 * Login paths: nas.sslPort (HTTPS on a second port, with a self-signed certificate that keytool makes
 * into nas.keystore when that file is missing), nas.forceSsl=true (plain HTTP answers with a redirect
 * to HTTPS), nas.twoStep=true (the account needs a security code, "mailed" by printing it here, or the
 * answer nas.answer to nas.question; nas.twoStepRecovery=mail|question picks the other way offered; once passed, the account's
 * logins pass without it), nas.mmc=false (the Multimedia Console is off, so no station
 * serves). Installing a station (App Center) takes a few seconds of download and install progress.
 */
package standin.nas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request on the HTTP port, and on the HTTPS port when one is set, goes to handle(), which
 * picks a handler by path. List, thumbnail and stream handlers build a fresh Library by scanning
 * the folder each time. Ids are the first 16 hex digits of a SHA-1 of root and relative path, so a
 * file keeps its id across scans and restarts but gets a new one when renamed or moved. Sids, play
 * progress, play counts and install times live only in maps of this object, shared by the pool
 * threads, and are lost when it stops. Station lists need a sid from a successful authLogin, and
 * thumbnails and streams answer 403 without one.
 */
public final class NasStandIn {
    /** What the NAS is: its folder, address, account and identity. */
    public static final class Settings {
        public File dir = new File(".");
        public int port = 8080;
        public int udpPort = 8097;
        public String user = "admin";
        public String password = "admin";
        public String name = "NAS";
        public String model = "TS-453";
        public String displayModel = "TS-453";
        public String firmware = "5.0.0";
        public Set<String> enabled = new LinkedHashSet<>(Arrays.asList("video", "photo", "music"));
        public Set<String> installed = new LinkedHashSet<>(Arrays.asList("video", "photo", "music"));
        /** Prints each request (the sid left out) and what the NAS "mails". */
        public boolean log = false;
        public boolean transcode = false;
        public int sslPort = -1;
        public File keystore = new File(System.getProperty("java.io.tmpdir"), "nas-standin.p12");
        public boolean forceSsl = false;
        public boolean twoStep = false;
        public String question = "Name of your first pet?";
        public String answer = "rex";
        public String twoStepRecovery = "question";
        public boolean mmc = true;

        /** Reads the nas.* system properties. */
        public static Settings fromSystemProperties() {
            Settings s = new Settings();
            s.dir = new File(System.getProperty("nas.dir", "."));
            s.port = Integer.getInteger("nas.port", s.port);
            s.udpPort = Integer.getInteger("nas.udpPort", s.udpPort);
            s.user = System.getProperty("nas.user", s.user);
            s.password = System.getProperty("nas.password", s.password);
            s.name = System.getProperty("nas.name", s.name);
            s.model = System.getProperty("nas.model", s.model);
            s.displayModel = System.getProperty("nas.displayModel", s.displayModel);
            s.firmware = System.getProperty("nas.firmware", s.firmware);
            s.enabled = set(System.getProperty("nas.stations"), s.enabled);
            s.installed = set(System.getProperty("nas.installed"), s.installed);
            s.log = Boolean.parseBoolean(System.getProperty("nas.log", "true"));
            s.transcode = Boolean.getBoolean("nas.transcode");
            s.sslPort = Integer.getInteger("nas.sslPort", s.sslPort);
            s.keystore = new File(System.getProperty("nas.keystore", s.keystore.getPath()));
            s.forceSsl = Boolean.getBoolean("nas.forceSsl");
            s.twoStep = Boolean.getBoolean("nas.twoStep");
            s.question = System.getProperty("nas.question", s.question);
            s.answer = System.getProperty("nas.answer", s.answer);
            s.twoStepRecovery = System.getProperty("nas.twoStepRecovery", s.twoStepRecovery);
            s.mmc = Boolean.parseBoolean(System.getProperty("nas.mmc", "true"));
            return s;
        }

        private static Set<String> set(String csv, Set<String> fallback) {
            if (csv == null) {
                return fallback;
            }
            Set<String> out = new LinkedHashSet<>();
            for (String part : csv.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
            return out;
        }
    }

    private static final String[] STATIONS = {"video", "photo", "music"};
    private static final String[] CLASSES = {"Uncategorized", "Movies", "TV Shows", "Music Videos", "Home Videos", "Karaoke"};
    private static final Set<String> VIDEO_EXT = new LinkedHashSet<>(Arrays.asList(
            "mp4", "m4v", "mkv", "avi", "mov", "wmv", "mpg", "mpeg", "ts", "webm", "flv", "3gp"));
    private static final Set<String> PHOTO_EXT = new LinkedHashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> AUDIO_EXT = new LinkedHashSet<>(Arrays.asList(
            "mp3", "wav", "flac", "m4a", "aac", "ogg", "wma", "ape", "aif", "aiff"));
    private static final Set<String> SUBTITLE_EXT = new LinkedHashSet<>(Arrays.asList("srt", "ass", "ssa", "vtt", "sub", "smi"));
    private static final Pattern EPISODE = Pattern.compile("(?i)s(\\d+)\\s*e(\\d+)");
    private static final Pattern YEAR = Pattern.compile("\\((\\d{4})\\)");
    private static final Pattern TRACK = Pattern.compile("^(\\d+)[\\s._-]+(.*)$");

    private final Settings mSettings;
    private final HttpServer mServer;
    private HttpsServer mHttps;
    private volatile boolean mTwoStepPassed = false;   // the app's plain logins after the second step pass too
    private volatile String mSecurityCode = null;
    private volatile String mLastMail = "";
    private int mAnswerTries = 0;
    private final Map<String, Long> mInstalling = new ConcurrentHashMap<>();   // station -> when its install began
    private DatagramSocket mUdp;
    private final Set<String> mSids = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> mProgress = new ConcurrentHashMap<>();   // mediaId -> progress, subtitle, encoding, time
    private final Map<String, Integer> mPlayCounts = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    private NasStandIn(Settings settings) throws IOException {
        mSettings = settings;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server (port 0 picks a free one) and the search responder. */
    public static NasStandIn start(Settings settings) throws IOException {
        NasStandIn nas = new NasStandIn(settings);
        nas.mServer.start();
        if (settings.sslPort >= 0) {
            nas.startHttps();
        }
        if (settings.udpPort >= 0) {
            nas.startSearchResponder();
        }
        return nas;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public int sslPort() {
        return mHttps != null ? mHttps.getAddress().getPort() : -1;
    }

    /** The last "mail" the NAS sent (a security code), as the account's owner would read it. */
    public String lastMail() {
        return mLastMail;
    }

    public int udpPort() {
        return mUdp != null ? mUdp.getLocalPort() : -1;
    }

    public Settings settings() {
        return mSettings;
    }

    public void stop() {
        mServer.stop(0);
        if (mHttps != null) {
            mHttps.stop(0);
        }
        if (mUdp != null) {
            mUdp.close();
        }
    }

    public static void main(String[] args) throws IOException {
        Settings s = Settings.fromSystemProperties();
        NasStandIn nas = start(s);
        System.out.println("NAS stand-in \"" + s.name + "\" on http://127.0.0.1:" + nas.port()
                + (nas.sslPort() >= 0 ? " and https://127.0.0.1:" + nas.sslPort() : "") + " serving "
                + s.dir.getAbsolutePath() + " to " + s.user + "; NAS search on UDP 127.0.0.1:" + nas.udpPort());
    }

    /** HTTPS on the second port, with the keystore's self-signed certificate (made by keytool when missing). */
    private void startHttps() throws IOException {
        char[] password = "changeit".toCharArray();
        try {
            if (!mSettings.keystore.exists()) {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keystore", mSettings.keystore.getPath(), "-storetype", "PKCS12",
                        "-storepass", "changeit", "-alias", "nas", "-keyalg", "RSA", "-keysize", "2048",
                        "-dname", "CN=127.0.0.1", "-validity", "3650").inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + mSettings.keystore);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(mSettings.keystore)) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            mHttps = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mSettings.sslPort), 0);
            mHttps.setHttpsConfigurator(new HttpsConfigurator(context));
            mHttps.createContext("/", this::handle);
            mHttps.setExecutor(Executors.newCachedThreadPool());
            mHttps.start();
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---- NAS search ----

    private void startSearchResponder() throws SocketException {
        mUdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), mSettings.udpPort));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!mUdp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    mUdp.receive(packet);
                    if (!new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).startsWith("NAS_SEARCH")) {
                        continue;
                    }
                    byte[] answer = ("name=" + mSettings.name + "\nip=127.0.0.1\nport=" + port() + "\nmodel="
                            + mSettings.model + "\ndisplayModel=" + mSettings.displayModel + "\nfirmware="
                            + mSettings.firmware + "\ndeviceModel=" + mSettings.model + "\n").getBytes(StandardCharsets.UTF_8);
                    mUdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    // closed, or one bad packet
                }
            }
        }, "nas-search");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (mSettings.log) {
                Map<String, String> shown = new LinkedHashMap<>(q);
                shown.replaceAll((k, v) -> k.equals("sid") || k.equals("pwd") ? "***" : v);
                System.out.println("NAS " + path + " " + shown);
            }
            if (mSettings.forceSsl && mHttps != null && !(ex instanceof HttpsExchange)) {
                // named "localhost": the app takes a redirect to 127.0.0.1 for its cloud relay
                ex.getResponseHeaders().set("Location", "https://localhost:" + sslPort() + ex.getRequestURI());
                ex.sendResponseHeaders(302, -1);
                return;
            }
            switch (path) {
                case "/cgi-bin/authLogin.cgi": authLogin(ex, q); break;
                case "/cgi-bin/2step.cgi": twoStep(ex, q); break;
                case "/cgi-bin/authLogout.cgi": mSids.remove(q.getOrDefault("sid", "")); xml(ex, ok()); break;
                case "/cgi-bin/sysinfo.cgi": xml(ex, ok() + identity()); break;
                case "/cgi-bin/mmc.cgi": xml(ex, signedIn(q) ? ok() + tag("hfEnable", mSettings.mmc ? 1 : 0) : status(1)); break;
                case "/cgi-bin/appcenter.cgi": appCenter(ex, q); break;
                case "/video/api/list.php": xml(ex, signedIn(q) ? videoList(q) : status(1)); break;
                case "/video/api/video.php": stream(ex, q, lib().byId(q.get("f"))); break;
                case "/video/api/thumb.php":
                case "/photo/api/thumb.php": thumb(ex, q); break;
                case "/video/api/subtitle.php": subtitle(ex, q); break;
                case "/photo/api/list.php": xml(ex, signedIn(q) ? photoList(q) : status(1)); break;
                case "/photo/api/photo.php": stream(ex, q, lib().byId(q.get("f"))); break;
                case "/photo/api/utility.php": xml(ex, signedIn(q) ? utility(q) : status(1)); break;
                case "/musicstation/api/list.php": xml(ex, signedIn(q) ? musicList(q) : status(1)); break;
                case "/musicstation/api/as_get_file_api.php": musicFile(ex, q); break;
                default: send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            out.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void xml(HttpExchange ex, String content) throws IOException {
        send(ex, 200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><resp>" + content + "</resp>").getBytes(StandardCharsets.UTF_8));
    }

    private static String tag(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static String status(int status) {
        return tag("status", status);
    }

    private static String ok() {
        return status(0);
    }

    private static String item(Map<String, Object> fields) {
        StringBuilder sb = new StringBuilder("<item>");
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            sb.append(tag(f.getKey(), f.getValue()));
        }
        return sb.append("</item>").toString();
    }

    private static String items(List<Map<String, Object>> list) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> m : list) {
            sb.append(item(m));
        }
        return sb.toString();
    }

    // ---- login ----

    private boolean signedIn(Map<String, String> q) {
        return mSids.contains(q.getOrDefault("sid", ""));
    }

    private String cuid() {
        return hash("cuid:" + mSettings.name + ":" + mSettings.model).substring(0, 16).toUpperCase(Locale.US);
    }

    private String identity() {
        return tag("firmware", mSettings.firmware) + tag("model", mSettings.model) + tag("displayModel", mSettings.displayModel)
                + tag("deviceModel", mSettings.model) + tag("internalModel", mSettings.model) + tag("hostname", mSettings.name)
                + tag("cuid", cuid()) + tag("systemPort", port()) + tag("systemSSLPort", sslPort() >= 0 ? sslPort() : "")
                + tag("webPort", port()) + tag("webSSLPort", sslPort() >= 0 ? sslPort() : "");
    }

    /**
     * Without a user: the NAS's identity (cuid). With user, pwd and station: status 0 and a new sid,
     * 1 for a wrong account, 3 for a station that is off.
     */
    private void authLogin(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!q.containsKey("user")) {
            xml(ex, ok() + identity());
            return;
        }
        if (!mSettings.user.equals(q.get("user")) || !mSettings.password.equals(q.get("pwd"))) {
            xml(ex, status(1) + identity());      // a refusal still tells what the NAS is
            return;
        }
        String station = q.getOrDefault("station", "system");
        String qtoken = "";
        if (mSettings.twoStep && !mTwoStepPassed) {
            String code = q.get("security_code");
            String answer = q.get("security_answer");
            if (!(code != null && code.equals(mSecurityCode) || answer != null && answer.equalsIgnoreCase(mSettings.answer))) {
                if (answer != null) {
                    mAnswerTries++;
                }
                if (!station.equals("system")) {
                    xml(ex, status(3));       // a station serves only once the second step is passed
                } else {
                    if (code == null && answer == null) {
                        mail();
                    }
                    xml(ex, status(4) + tag("lostPhone", mSettings.twoStepRecovery.equals("mail") ? 1 : 2) + tag("emergencyTryCount", mAnswerTries)
                            + tag("emergencyTryLimit", 3));
                }
                return;
            }
            mSecurityCode = null;
            mAnswerTries = 0;
            mTwoStepPassed = true;
            qtoken = token();
        }
        if (!station.equals("system") && !(mSettings.mmc && mSettings.enabled.contains(station) && mSettings.installed.contains(station))) {
            xml(ex, status(3));
            return;
        }
        String sid = token();
        mSids.add(sid);
        Library lib = lib();
        // Fixed values: the one account always reports user id 1000, administrator rights, no home
        // folder and no sync folders, where a real NAS reports these per account and per setup.
        xml(ex, ok() + tag("sid", sid) + tag("user", mSettings.user) + tag("userId", 1000) + tag("isAdmin", 1)
                + identity() + tag("appVersion", "5.0") + tag("appBuild", 1) + tag("qtoken", qtoken)
                + tag("videoShares", lib.videos.isEmpty() && !new File(mSettings.dir, "videos").isDirectory() ? "" : "videos")
                + tag("photoShares", new File(mSettings.dir, "photos").isDirectory() ? "photos" : "")
                + tag("musicFolders", new File(mSettings.dir, "music").isDirectory() ? 1 : 0) + tag("mediaLibrary", 1)
                + tag("rtTranscode", mSettings.transcode ? "TRUE" : "FALSE") + tag("xrtt", mSettings.transcode ? 1 : 0) + tag("writable", "TRUE") + tag("userHome", "FALSE")
                + tag("qsync", "FALSE") + tag("recycle", 0) + tag("funcBits", 0) + tag("defaultUpload", ""));
    }

    private String token() {
        byte[] bytes = new byte[12];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    /** The mail service's part: a new security code for the account, "sent" by printing it. */
    private void mail() {
        mSecurityCode = String.format("%06d", mRandom.nextInt(1000000));
        mLastMail = "To " + mSettings.user + ": your security code is " + mSecurityCode;
        System.out.println("NAS mail " + mLastMail);
    }

    /** The second step's helpers: mail a new code, or tell the security question. */
    private void twoStep(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!mSettings.user.equals(q.get("user")) || !mSettings.password.equals(q.get("pwd")) || !mSettings.twoStep) {
            xml(ex, status(1));
        } else if ("mail".equals(q.get("a"))) {
            mail();
            xml(ex, ok());
        } else {
            xml(ex, ok() + tag("question", mSettings.question));
        }
    }

    /** Installing and enabling the stations: 0 video, 1 photo, 2 music. */
    private void appCenter(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!signedIn(q)) {
            xml(ex, status(1));
            return;
        }
        String a = q.getOrDefault("a", "");
        if (a.equals("install") || a.equals("enable")) {
            String station = STATIONS[Integer.parseInt(q.getOrDefault("type", "0"))];
            if (a.equals("enable")) {
                mSettings.enabled.add(station);
            } else if (!mSettings.installed.contains(station)) {
                mInstalling.putIfAbsent(station, System.currentTimeMillis());
            }
            xml(ex, ok());
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < STATIONS.length; i++) {
            // an install downloads for two seconds, installs for two more, and then the station is on
            Long began = mInstalling.get(STATIONS[i]);
            long time = began == null ? 0 : System.currentTimeMillis() - began;
            if (began != null && time >= 4000) {
                mInstalling.remove(STATIONS[i]);
                mSettings.installed.add(STATIONS[i]);
                mSettings.enabled.add(STATIONS[i]);
                began = null;
            }
            boolean installed = mSettings.installed.contains(STATIONS[i]);
            int download = installed ? 100 : began == null ? 0 : (int) Math.min(100, time / 20);
            int install = installed ? 100 : began == null || time < 2000 ? 0 : (int) ((time - 2000) / 20);
            int status = installed ? 5 : began == null ? 0 : time < 2000 ? 1 : 3;
            list.add(fields("type", i, "status", status, "download", download, "install", install,
                    "installed", installed ? 1 : 0, "enabled", installed && mSettings.enabled.contains(STATIONS[i]) ? 1 : 0));
        }
        xml(ex, ok() + items(list));
    }

    private String utility(Map<String, String> q) {
        if ("getAccessList".equals(q.get("a"))) {
            // Fixed loopback address and empty external, cloud and dynamic DNS entries, where a
            // real NAS reports its actual LAN address and remote access settings.
            return ok() + tag("LANIP", "127.0.0.1") + tag("INNERPORT", port()) + tag("INNERPORT_SSL", sslPort() >= 0 ? sslPort() : "")
                    + tag("EXTPORT", "") + tag("EXTPORT_SSL", "") + tag("MyCloudNAS", "") + tag("DDNS", "") + tag("EXTIP", "");
        }
        return ok() + tag("lastUpdate", System.currentTimeMillis() / 1000);
    }

    // ---- the folder ----

    /** One file or folder of the served folder. */
    static final class Media {
        final File file;
        final String rel;       // path below videos/, photos/ or music/, '/'-separated
        final String id;

        Media(File file, String rel, String root) {
            this.file = file;
            this.rel = rel;
            this.id = hash(root + "/" + rel).substring(0, 16);
        }

        String name() {
            return file.getName();
        }

        String base() {
            String n = name();
            int dot = n.lastIndexOf('.');
            return dot > 0 && file.isFile() ? n.substring(0, dot) : n;
        }

        String ext() {
            String n = name();
            int dot = n.lastIndexOf('.');
            return dot > 0 ? n.substring(dot + 1).toLowerCase(Locale.US) : "";
        }

        /** The folder part of rel, with a trailing '/' ("" at the top). */
        String prefix() {
            int slash = rel.lastIndexOf('/');
            return slash < 0 ? "" : rel.substring(0, slash + 1);
        }

        String top() {
            int slash = rel.indexOf('/');
            return slash < 0 ? "" : rel.substring(0, slash);
        }

        long seconds() {
            return file.lastModified() / 1000;
        }
    }

    /** Every file of the folder, read again for each request so the listing always matches the disk. */
    static final class Library {
        final List<Media> videos = new ArrayList<>();
        final List<Media> videoDirs = new ArrayList<>();
        final List<Media> photos = new ArrayList<>();     // photos and videos under photos/
        final List<Media> photoDirs = new ArrayList<>();
        final List<Media> songs = new ArrayList<>();
        final List<Media> musicDirs = new ArrayList<>();
        final List<Media> playlists = new ArrayList<>();
        final Map<String, Media> byId = new HashMap<>();

        Library(File dir) {
            scan(new File(dir, "videos"), "", "videos", videos, videoDirs, VIDEO_EXT, null);
            scan(new File(dir, "photos"), "", "photos", photos, photoDirs, PHOTO_EXT, VIDEO_EXT);
            scan(new File(dir, "music"), "", "music", songs, musicDirs, AUDIO_EXT, null);
            addSidecars(new File(dir, "videos"), "", "videos");
            File[] lists = new File(dir, "music").listFiles((d, n) -> n.toLowerCase(Locale.US).endsWith(".m3u"));
            if (lists != null) {
                Arrays.sort(lists);
                for (File f : lists) {
                    Media m = new Media(f, f.getName(), "music");
                    playlists.add(m);
                    byId.put(m.id, m);
                }
            }
        }

        private void scan(File dir, String rel, String root, List<Media> files, List<Media> dirs, Set<String> ext,
                Set<String> ext2) {
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            Arrays.sort(children);
            for (File f : children) {
                if (f.getName().startsWith(".")) {
                    continue;
                }
                Media m = new Media(f, rel + f.getName(), root);
                if (f.isDirectory()) {
                    dirs.add(m);
                    byId.put(m.id, m);
                    scan(f, m.rel + "/", root, files, dirs, ext, ext2);
                } else if (ext.contains(m.ext()) || (ext2 != null && ext2.contains(m.ext()))) {
                    files.add(m);
                    byId.put(m.id, m);
                }
            }
        }

        /** Posters and subtitles beside the videos are fetched by id too. */
        private void addSidecars(File dir, String rel, String root) {
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            for (File f : children) {
                Media m = new Media(f, rel + f.getName(), root);
                if (f.isDirectory()) {
                    addSidecars(f, m.rel + "/", root);
                } else if (PHOTO_EXT.contains(m.ext()) || SUBTITLE_EXT.contains(m.ext())) {
                    byId.put(m.id, m);
                }
            }
        }

        Media byId(String id) {
            return id == null ? null : byId.get(id);
        }
    }

    private Library lib() {
        return new Library(mSettings.dir);
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return m;
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.getOrDefault(key, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The page'th slice of a list (pages start at 1; 0 counts as 1). */
    private static <T> List<T> page(List<T> all, Map<String, String> q, int defaultCount) {
        int count = Math.max(1, intParam(q, "count", defaultCount));
        int page = Math.max(1, intParam(q, "page", 1));
        int from = Math.min(all.size(), (page - 1) * count);
        return all.subList(from, Math.min(all.size(), from + count));
    }

    /** The request without its sort, for lists whose order is their meaning. */
    private static Map<String, String> unsorted(Map<String, String> q) {
        Map<String, String> out = new HashMap<>(q);
        out.remove("sort");
        out.remove("order");
        return out;
    }

    private static boolean contains(String text, String keyword) {
        return keyword == null || keyword.isEmpty() || text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    // ---- video station ----

    private static int classOf(Media m) {
        for (int i = 1; i < CLASSES.length; i++) {
            if (CLASSES[i].equalsIgnoreCase(m.top())) {
                return i;
            }
        }
        return 0;
    }

    /** "TV Shows/<show>/..." gives the show's folder name, else "". */
    private static String showOf(Media m) {
        String[] parts = m.rel.split("/");
        return classOf(m) == 2 && parts.length > 2 ? parts[1] : "";
    }

    private static int seasonOf(Media m) {
        Matcher e = EPISODE.matcher(m.base());
        if (e.find()) {
            return Integer.parseInt(e.group(1));
        }
        Matcher s = Pattern.compile("(?i)season\\s*(\\d+)").matcher(m.rel);
        return s.find() ? Integer.parseInt(s.group(1)) : 1;
    }

    private static String episodeOf(Media m) {
        Matcher e = EPISODE.matcher(m.base());
        return e.find() ? String.valueOf(Integer.parseInt(e.group(2))) : "";
    }

    private static String yearOf(Media m) {
        Matcher y = YEAR.matcher(m.base());
        return y.find() ? y.group(1) : "";
    }

    /** A picture beside the file with the same name, or null. */
    private static Media sidecarImage(Library lib, Media m) {
        for (String ext : PHOTO_EXT) {
            File f = new File(m.file.getParentFile(), m.base() + "." + ext);
            if (f.isFile()) {
                return lib.byId(new Media(f, m.prefix() + f.getName(), "videos").id);
            }
        }
        return null;
    }

    private Map<String, Object> videoItem(Library lib, Media m) {
        Media poster = sidecarImage(lib, m);
        // Resolution, codecs, rating and outline are fixed blanks because nothing reads the file
        // beyond the header that durationMillis checks, where a real NAS's video station fills
        // them from its media scan.
        Map<String, Object> f = fields("mediaId", m.id, "type", 2, "title", m.base(), "filename", m.name(),
                "prefix", m.prefix(), "mime", mime(m.ext()), "duration", Math.round(durationMillis(m.file) / 1000.0),
                "size", m.file.length(), "width", 0, "height", 0, "dateModified", m.seconds(), "addToDb", m.seconds(),
                "dateTime", m.seconds(), "mask", classOf(m), "rating", 0, "colorLevel", 0, "keywords", "", "comment", "",
                "videoCodec", "", "audioCodec", "", "posterPath", poster != null ? poster.id : "", "episode", episodeOf(m),
                "year", yearOf(m), "outline", "");
        if (!showOf(m).isEmpty()) {
            f.put("season", seasonOf(m));
        }
        return f;
    }

    private static Map<String, Object> folderItem(Media d, String title) {
        return fields("mediaId", d.id, "type", 1, "title", title, "filename", d.name(), "prefix", d.prefix(),
                "dateModified", d.seconds(), "addToDb", d.seconds(), "dateTime", d.seconds());
    }

    /**
     * Sort numbers as the app sends them: 1 title, 2 imported, 3 taken, 8 size, 11 duration, 14
     * recently watched, 15 release date (the year in the name), 16 path, 18 random; the rest (rating,
     * colour label, resolution) the folder does not give, so they keep the title order.
     */
    private List<Media> sortVideos(List<Media> list, Map<String, String> q) {
        int sort = intParam(q, "sort", 1);
        List<Media> out = new ArrayList<>(list);
        Comparator<Media> byTitle = Comparator.comparing(m -> m.base().toLowerCase(Locale.ROOT));
        Comparator<Media> c;
        switch (sort) {
            case 2:
            case 3:
                c = Comparator.comparingLong((Media m) -> m.file.lastModified()).thenComparing(byTitle);
                break;
            case 8:
                c = Comparator.comparingLong((Media m) -> m.file.length()).thenComparing(byTitle);
                break;
            case 11:
                c = Comparator.comparingLong((Media m) -> durationMillis(m.file)).thenComparing(byTitle);
                break;
            case 14:
                c = Comparator.comparingLong((Media m) -> watchedAt(m.id)).thenComparing(byTitle);
                break;
            case 15:
                c = Comparator.comparing((Media m) -> yearOf(m)).thenComparing(byTitle);
                break;
            case 16:
                c = Comparator.comparing((Media m) -> m.rel.toLowerCase(Locale.ROOT));
                break;
            case 18:
                Collections.shuffle(out, mRandom);
                return out;
            default:
                c = byTitle;
        }
        out.sort(c);
        if (intParam(q, "order", 0) == 1) {
            Collections.reverse(out);
        }
        return out;
    }

    private long watchedAt(String mediaId) {
        String[] p = mProgress.get(mediaId);
        return p == null ? 0 : Long.parseLong(p[3]);
    }

    private String videoList(Map<String, String> q) {
        Library lib = lib();
        String t = q.getOrDefault("t", "");
        switch (t) {
            case "albums":      // the session check
                return ok();
            case "subtitlesettings":    // the subtitle search looks through the folder
                return ok() + tag("searchEnable", 1);
            case "videos": {
                List<Media> match = new ArrayList<>();
                for (Media m : lib.videos) {
                    // "recently watched" holds the videos that have a play progress
                    if (videoMatches(lib, m, q) && (intParam(q, "sort", 1) != 14 || watchedAt(m.id) > 0)) {
                        match.add(m);
                    }
                }
                List<Map<String, Object>> out = new ArrayList<>();
                for (Media m : page(sortVideos(match, q), q, 50)) {
                    out.add(videoItem(lib, m));
                }
                return ok() + tag("videoCount", match.size()) + tag("folderCount", 0) + items(out);
            }
            case "folder": {
                if (intParam(q, "root", 0) != 0) {
                    return ok() + tag("videoCount", 0) + tag("folderCount", 0);
                }
                String path = q.getOrDefault("path", "");
                List<Media> dirs = new ArrayList<>();
                List<Media> files = new ArrayList<>();
                for (Media d : lib.videoDirs) {
                    if (d.prefix().equals(path)) {
                        dirs.add(d);
                    }
                }
                for (Media m : lib.videos) {
                    if (m.prefix().equals(path)) {
                        files.add(m);
                    }
                }
                List<Object> all = new ArrayList<>(sortVideos(dirs, q));
                all.addAll(sortVideos(files, q));
                List<Map<String, Object>> out = new ArrayList<>();
                for (Object o : page(all, q, 50)) {
                    Media m = (Media) o;
                    out.add(m.file.isDirectory() ? folderItem(m, m.name()) : videoItem(lib, m));
                }
                return ok() + tag("videoCount", files.size()) + tag("folderCount", dirs.size()) + items(out);
            }
            case "collections": {
                List<Map<String, Object>> all = new ArrayList<>();
                if (intParam(q, "smart", 0) == 0) {
                    for (Media d : lib.videoDirs) {
                        if (!d.rel.contains("/") && contains(d.name(), q.get("title"))) {
                            List<Media> in = collection(lib, d.id);
                            all.add(fields("id", d.id, "title", d.name(), "dateCreated", d.seconds(),
                                    "dateModified", d.seconds(), "smart", 0, "cover", in.isEmpty() ? "" : in.get(0).id,
                                    "owner", mSettings.user, "videoCount", in.size()));
                        }
                    }
                }
                return ok() + tag("total", all.size()) + items(page(all, q, 50));
            }
            case "classes": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (int i = 0; i < CLASSES.length; i++) {
                    boolean any = false;
                    for (Media m : lib.videos) {
                        any |= classOf(m) == i;
                    }
                    out.add(fields("id", i, "name", CLASSES[i], "hidden", any ? "0" : "1", "subType", i == 1 || i == 2 ? String.valueOf(i) : "0"));
                }
                return ok() + items(out);
            }
            case "tvshows":
                return tvShows(lib, q);
            case "filter": {
                Set<String> years = new java.util.TreeSet<>(Collections.reverseOrder());
                for (Media m : lib.videos) {
                    if (!yearOf(m).isEmpty() && (intParam(q, "media", 0) == 1) == (classOf(m) == 2)) {
                        years.add(yearOf(m));
                    }
                }
                List<Map<String, Object>> out = new ArrayList<>();
                for (String y : years) {
                    out.add(fields("kind", "year", "id", y, "name", y));
                }
                return ok() + items(out);
            }
            case "imdb": {
                Media m = lib.byId(q.get("f"));
                return m == null ? status(2) : ok() + tag("rating", "") + tag("genre", "") + tag("year", yearOf(m))
                        + tag("creators", "") + tag("actors", "") + tag("outline", "") + tag("imdbId", "");
            }
            case "progress": {
                String[] p = mProgress.getOrDefault(q.getOrDefault("f", ""), new String[]{"0", "", "", "0"});
                return ok() + tag("progress", p[0]) + tag("subtitle", p[1]) + tag("encoding", p[2]);
            }
            case "setprogress":
                if (lib.byId(q.get("f")) == null) {
                    return status(2);
                }
                mProgress.put(q.get("f"), new String[]{q.getOrDefault("progress", "0"), q.getOrDefault("subtitle", ""),
                        q.getOrDefault("encoding", ""), String.valueOf(System.currentTimeMillis())});
                return ok();
            case "bookmarks":
                return bookmarks(lib.byId(q.get("f")));
            case "subtitles":
                return subtitles(lib, lib.byId(q.get("f")));
            case "searchsubtitles":
                return searchSubtitles(lib, lib.byId(q.get("f")), q.getOrDefault("q", ""));
            case "importsubtitle":
                return importSubtitle(lib.byId(q.get("f")), lib.byId(q.get("url")));
            default:
                return status(2);
        }
    }

    private static List<Media> collection(Library lib, String dirId) {
        Media dir = lib.byId(dirId);
        List<Media> out = new ArrayList<>();
        for (Media m : lib.videos) {
            if (dir != null && m.rel.startsWith(dir.rel + "/")) {
                out.add(m);
            }
        }
        return out;
    }

    private boolean videoMatches(Library lib, Media m, Map<String, String> q) {
        String collectionId = q.get("collection");
        if (collectionId != null && !collection(lib, collectionId).contains(m)) {
            return false;
        }
        String cls = q.get("class");
        if (cls != null && !cls.isEmpty() && !cls.equals("-1") && intParam(q, "class", -1) != classOf(m)) {
            return false;
        }
        String tv = q.get("tv");
        if (tv != null && !hash("tv:" + showOf(m)).substring(0, 16).equals(tv)) {
            return false;
        }
        String season = q.get("season");
        if (season != null && !season.isEmpty() && intParam(q, "season", -1) != seasonOf(m)) {
            return false;
        }
        if (!ofYear(q, m)) {
            return false;
        }
        for (String unknown : new String[]{"genre", "director", "cast"}) {
            if (q.get(unknown) != null && !q.get(unknown).isEmpty()) {
                return false;       // no such metadata in the folder
            }
        }
        return contains(m.base(), q.get("title"));
    }

    /** No year asked for, or the video's year is one of those asked for (";" between them). */
    private static boolean ofYear(Map<String, String> q, Media m) {
        String year = q.get("year");
        return year == null || year.isEmpty() || Arrays.asList(year.split(";")).contains(yearOf(m));
    }

    private String tvShows(Library lib, Map<String, String> q) {
        Map<String, List<Media>> shows = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Media m : lib.videos) {
            if (!showOf(m).isEmpty() && contains(showOf(m), q.get("title"))) {
                shows.computeIfAbsent(showOf(m), k -> new ArrayList<>()).add(m);
            }
        }
        // a show is listed when one of its episodes is of a year asked for
        shows.values().removeIf(eps -> eps.stream().noneMatch(m -> ofYear(q, m)));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map.Entry<String, List<Media>> show : shows.entrySet()) {
            List<Media> eps = show.getValue();
            Set<Integer> seasons = new java.util.TreeSet<>();
            Media recent = null;
            for (Media m : eps) {
                seasons.add(seasonOf(m));
                if (watchedAt(m.id) > 0 && (recent == null || watchedAt(m.id) > watchedAt(recent.id))) {
                    recent = m;
                }
            }
            StringBuilder csv = new StringBuilder();
            for (int s : seasons) {
                csv.append(csv.length() > 0 ? "," : "").append(s);
            }
            Media poster = null;
            File dir = eps.get(0).file.getParentFile();
            while (poster == null && dir != null && !dir.getName().equalsIgnoreCase(show.getKey())) {
                dir = dir.getParentFile();
            }
            if (dir != null) {
                Media showDir = lib.byId(new Media(dir, "TV Shows/" + dir.getName(), "videos").id);
                poster = showDir != null ? sidecarImage(lib, showDir) : null;
            }
            all.add(fields("tvId", hash("tv:" + show.getKey()).substring(0, 16), "name", show.getKey(),
                    "seasons", csv, "maxSeason", Collections.max(seasons), "videoCount", eps.size(),
                    "firstVideoMediaId", eps.get(0).id, "posterPath", poster != null ? poster.id : "",
                    "recentMediaId", recent != null ? recent.id : "", "recentSeason", recent != null ? seasonOf(recent) : 0,
                    "recentEpisode", recent != null ? episodeOf(recent) : "",
                    "recentProgress", recent != null ? (int) Float.parseFloat(mProgress.get(recent.id)[0]) : 0,
                    "recentUpdate", recent != null ? watchedAt(recent.id) / 1000 : "", "airDate", "", "rating", "",
                    "genre", "", "actors", "", "creators", "", "outline", "", "imdbId", ""));
        }
        if (intParam(q, "order", 0) == 1) {
            Collections.reverse(all);
        }
        return ok() + tag("total", all.size()) + items(page(all, q, 50));
    }

    /** "<video>.bookmarks" beside the video: one "seconds name" per line. */
    private static String bookmarks(Media m) {
        if (m == null) {
            return status(2);
        }
        File f = new File(m.file.getParentFile(), m.base() + ".bookmarks");
        List<Map<String, Object>> out = new ArrayList<>();
        if (f.isFile()) {
            for (String line : read(f).split("\\r?\\n")) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts[0].matches("[0-9.]+")) {
                    out.add(fields("position", parts[0], "name", parts.length > 1 ? parts[1] : parts[0]));
                }
            }
        }
        return ok() + items(out);
    }

    /** Subtitle files beside the video whose names start with its name ("Clip.en.srt"); "Clip.found.srt" came from the search. */
    private static String subtitles(Library lib, Media m) {
        if (m == null) {
            return status(2);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        File[] siblings = m.file.getParentFile().listFiles();
        if (siblings != null) {
            Arrays.sort(siblings);
            for (File f : siblings) {
                String n = f.getName();
                String ext = n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                if (n.startsWith(m.base() + ".") && SUBTITLE_EXT.contains(ext)) {
                    String middle = n.substring(m.base().length() + 1, n.length() - ext.length() - 1);
                    // type 1: brought in by the subtitle search, 0: found beside the video
                    out.add(fields("type", middle.equals("found") ? 1 : 0, "fileName", n, "lang", middle, "codec", "text",
                            "trackId", 0));
                }
            }
        }
        return ok() + items(out);
    }

    /**
     * The subtitle search: the subtitle files anywhere under videos/ whose names hold the words
     * (the video's own name when none are given); each found file's id is its url.
     */
    private static String searchSubtitles(Library lib, Media video, String words) {
        if (video == null) {
            return status(2);
        }
        String wanted = words.isEmpty() ? video.base() : words;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Media m : lib.byId.values()) {
            if (SUBTITLE_EXT.contains(m.ext()) && contains(m.name(), wanted)) {
                String[] parts = m.name().split("\\.");
                out.add(fields("fileName", m.name(), "language", parts.length > 2 ? parts[parts.length - 2] : "",
                        "sites", "NAS", "url", m.id));
            }
        }
        out.sort(Comparator.comparing(m -> String.valueOf(m.get("fileName"))));
        return ok() + items(out);
    }

    /** Copies a found subtitle beside the video, named after it, so the video lists it. */
    private static String importSubtitle(Media video, Media subtitle) {
        if (video == null || subtitle == null || !SUBTITLE_EXT.contains(subtitle.ext())) {
            return status(2);
        }
        File target = new File(video.file.getParentFile(), video.base() + ".found." + subtitle.ext());
        try {
            Files.copy(subtitle.file.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return status(2);
        }
        return ok();
    }

    /** A subtitle file of a video as text, its times moved by ss seconds. */
    private void subtitle(HttpExchange ex, Map<String, String> q) throws IOException {
        Media m = signedIn(q) ? lib().byId(q.get("f")) : null;
        File f = m == null ? null : new File(m.file.getParentFile(), new File(q.getOrDefault("name", "")).getName());
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String text = read(f);
        long shift = (long) (Double.parseDouble(q.getOrDefault("ss", "0").isEmpty() ? "0" : q.get("ss")) * 1000);
        if (shift != 0) {
            Matcher t = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})[,.](\\d{3})").matcher(text);
            StringBuffer sb = new StringBuffer();
            while (t.find()) {
                long ms = Math.max(0, ((Long.parseLong(t.group(1)) * 60 + Long.parseLong(t.group(2))) * 60
                        + Long.parseLong(t.group(3))) * 1000 + Long.parseLong(t.group(4)) + shift);
                t.appendReplacement(sb, String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000));
            }
            t.appendTail(sb);
            text = sb.toString();
        }
        send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- photo station ----

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String photoType(Media m) {
        return m.file.isDirectory() ? "folder" : VIDEO_EXT.contains(m.ext()) ? "video" : "photo";
    }

    private static Map<String, Object> photoItem(Media m) {
        int[] size = m.file.isFile() && PHOTO_EXT.contains(m.ext()) ? imageSize(m.file) : new int[]{0, 0};
        // Taken and modified dates both come from the file's modified time; no EXIF data is read,
        // unlike a real photo station.
        String when = new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(m.file.lastModified()));
        return fields("id", m.id, "type", photoType(m), "title", m.base(), "filename", m.name(),
                "prefix", m.file.isDirectory() ? m.rel + "/" : m.prefix(), "mime", m.file.isDirectory() ? "" : mime(m.ext()),
                "size", m.file.isDirectory() ? 0 : m.file.length(), "width", size[0], "height", size[1],
                "dateTime", when, "dateModified", when, "rating", 0, "colorLevel", 0, "keywords", "");
    }

    private static List<Media> sortPhotos(List<Media> list, Map<String, String> q) {
        String sort = q.get("sort");
        if (sort == null) {
            return list;
        }
        Comparator<Media> byName = Comparator.comparing(m -> m.name().toLowerCase(Locale.ROOT));
        Comparator<Media> c;
        switch (sort) {
            case "time":
            case "modify":
            case "dbtime":
                c = Comparator.comparingLong((Media m) -> m.file.lastModified()).thenComparing(byName);
                break;
            case "size":
                c = Comparator.comparingLong((Media m) -> m.file.length()).thenComparing(byName);
                break;
            case "type":
                c = Comparator.comparing((Media m) -> m.ext()).thenComparing(byName);
                break;
            default:
                c = byName;
        }
        List<Media> out = new ArrayList<>(list);
        out.sort(c);
        if ("DESC".equalsIgnoreCase(q.get("order"))) {
            Collections.reverse(out);
        }
        return out;
    }

    private static String photoPage(List<Media> dirs, List<Media> files, Map<String, String> q) {
        List<Media> all = new ArrayList<>(sortPhotos(dirs, q));
        all.addAll(sortPhotos(files, q));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Media m : page(all, q, 99)) {
            out.add(photoItem(m));
        }
        return ok() + tag("total", files.size()) + tag("folders", dirs.size()) + items(out);
    }

    private String photoList(Map<String, String> q) {
        Library lib = lib();
        switch (q.getOrDefault("t", "")) {
            case "photos": {
                List<Media> match = new ArrayList<>();
                for (Media m : lib.photos) {
                    if (contains(m.base(), q.get("mt"))) {
                        match.add(m);
                    }
                }
                return photoPage(Collections.emptyList(), match, q);
            }
            case "folder": {
                String path = q.getOrDefault("path", "");
                List<Media> dirs = new ArrayList<>();
                List<Media> files = new ArrayList<>();
                if (!path.startsWith("homes/")) {
                    for (Media d : lib.photoDirs) {
                        if (d.prefix().equals(path)) {
                            dirs.add(d);
                        }
                    }
                    for (Media m : lib.photos) {
                        if (m.prefix().equals(path)) {
                            files.add(m);
                        }
                    }
                }
                return photoPage(dirs, files, q);
            }
            case "albums": {
                List<Map<String, Object>> all = new ArrayList<>();
                if (intParam(q, "smart", 0) == 0) {
                    for (Media d : lib.photoDirs) {
                        if (!d.rel.contains("/")) {
                            List<Media> in = album(lib, d);
                            all.add(fields("id", d.id, "title", d.name(), "cover", in.isEmpty() ? "" : in.get(0).id,
                                    "photoCount", in.size()));
                        }
                    }
                }
                if ("DESC".equalsIgnoreCase(q.get("order"))) {
                    Collections.reverse(all);
                }
                return ok() + tag("total", all.size()) + items(page(all, q, 30));
            }
            case "album": {
                Media d = lib.byId(q.get("id"));
                return d == null ? status(2) : photoPage(Collections.emptyList(), album(lib, d), q);
            }
            case "timeline": {
                Map<String, Integer> days = new LinkedHashMap<>();
                for (Media m : byDay(lib)) {
                    days.merge(day(m), 1, Integer::sum);
                }
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map.Entry<String, Integer> d : days.entrySet()) {
                    out.add(fields("year", d.getKey().substring(0, 4), "date", d.getKey(), "count", d.getValue()));
                }
                return ok() + items(out);
            }
            case "timelineitems":
                return photoPage(Collections.emptyList(), byDay(lib), unsorted(q));
            default:
                return status(2);
        }
    }

    private static List<Media> album(Library lib, Media dir) {
        List<Media> out = new ArrayList<>();
        for (Media m : lib.photos) {
            if (m.rel.startsWith(dir.rel + "/")) {
                out.add(m);
            }
        }
        return out;
    }

    private static String day(Media m) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(m.file.lastModified()));
    }

    /** All photos, newest day first, in the order the timeline counts them. */
    private static List<Media> byDay(Library lib) {
        List<Media> out = new ArrayList<>(lib.photos);
        out.sort(Comparator.comparing(NasStandIn::day).reversed().thenComparing(m -> m.name().toLowerCase(Locale.ROOT)));
        return out;
    }

    // ---- music station ----

    private static String[] songParts(Media m) {
        String[] dirs = m.prefix().isEmpty() ? new String[0] : m.prefix().split("/");
        String artist = dirs.length > 0 ? dirs[0] : "";
        String album = dirs.length > 1 ? dirs[1] : "";
        Matcher t = TRACK.matcher(m.base());
        return new String[]{artist, album, t.matches() ? String.valueOf(Integer.parseInt(t.group(1))) : "",
                t.matches() ? t.group(2) : m.base()};
    }

    private Map<String, Object> songItem(Media m) {
        String[] p = songParts(m);
        // Artist and album come from the first two folder levels and the track number from the
        // file name, not from the song's tags as a real music station reads them; genre is always
        // Unknown and disc always 1.
        return fields("linkId", m.id, "type", "music", "title", p[3], "name", p[3], "filename", m.name(),
                "extension", m.ext(), "artist", p[0], "album", p[1], "albumArtist", p[0], "genre", "Unknown",
                "year", "", "track", p[2], "disc", "1", "duration", durationMillis(m.file),
                "rating", "0", "songId", m.id, "imagePath", "", "filePath", "music/" + m.rel,
                "playCount", mPlayCounts.getOrDefault(m.id, 0), "added", m.file.lastModified());
    }

    private static Map<String, Object> groupItem(String type, String name) {
        return fields("linkId", hash(type + ":" + name).substring(0, 16), "type", type, "title", name, "name", name);
    }

    private static Map<String, Object> folderEntry(Media d) {
        return fields("linkId", d.id, "type", "folder", "title", d.name(), "name", d.name(), "filename", d.name(),
                "filePath", "music/" + d.rel);
    }

    private List<Map<String, Object>> songs(Library lib, Predicate<Media> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Media m : lib.songs) {
            if (filter.test(m)) {
                out.add(songItem(m));
            }
        }
        return out;
    }

    private static List<Map<String, Object>> groups(List<Map<String, Object>> songs, String type, String key) {
        Map<String, Map<String, Object>> out = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, Object> s : songs) {
            String name = String.valueOf(s.get(key));
            Map<String, Object> g = out.computeIfAbsent(name, n -> groupItem(type, n));
            if (type.equals("album")) {
                g.put("artist", s.get("artist"));
                g.put("albumArtist", s.get("albumArtist"));
            }
        }
        return new ArrayList<>(out.values());
    }

    private static final Map<String, String> MUSIC_SORT = new HashMap<>();

    static {
        MUSIC_SORT.put("album_artist", "albumArtist");
        MUSIC_SORT.put("file_type", "extension");
        MUSIC_SORT.put("file_name", "filename");
    }

    /** Sorts by the field the sort names ("" keeps the station's order), numbers as numbers. */
    private static List<Map<String, Object>> sortMusic(List<Map<String, Object>> list, Map<String, String> q) {
        String sort = q.getOrDefault("sort", "");
        List<Map<String, Object>> out = new ArrayList<>(list);
        if (!sort.isEmpty()) {
            String key = MUSIC_SORT.getOrDefault(sort, sort);
            out.sort((a, b) -> {
                String x = String.valueOf(a.getOrDefault(key, "")), y = String.valueOf(b.getOrDefault(key, ""));
                if (x.matches("\\d+") && y.matches("\\d+")) {
                    return Long.compare(Long.parseLong(x), Long.parseLong(y));
                }
                return x.compareToIgnoreCase(y);
            });
        }
        if ("DESC".equalsIgnoreCase(q.get("order"))) {
            Collections.reverse(out);
        }
        return out;
    }

    private static String musicPage(List<Map<String, Object>> all, Map<String, String> q) {
        List<Map<String, Object>> sorted = sortMusic(all, q);
        return ok() + tag("total", all.size()) + tag("page", Math.max(1, intParam(q, "page", 1)))
                + tag("count", intParam(q, "count", all.size())) + items(page(sorted, q, Math.max(1, all.size())));
    }

    private String musicList(Map<String, String> q) {
        Library lib = lib();
        List<Map<String, Object>> all = songs(lib, m -> true);
        String id = q.getOrDefault("id", "");
        switch (q.getOrDefault("t", "")) {
            case "verify":
                return ok();
            case "songs":
                return musicPage(all, q);
            case "artists":
                return musicPage(groups(all, "artist", "artist"), q);
            case "albums":
                return musicPage(groups(all, "album", "album"), q);
            case "genres":
                return musicPage(groups(all, "genre", "genre"), q);
            case "artist":
            case "album":
            case "genre": {
                String t = q.get("t");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> s : all) {
                    if (hash(t + ":" + s.get(t)).substring(0, 16).equals(id)) {
                        out.add(s);
                    }
                }
                return musicPage(out, q);
            }
            case "folders":
            case "folder": {
                if (q.containsKey("root")) {
                    return musicPage(new ArrayList<>(), q);     // no home or Qsync folders here
                }
                Media dir = lib.byId(id);
                String prefix = dir == null ? "" : dir.rel + "/";
                List<Map<String, Object>> out = new ArrayList<>();
                for (Media d : lib.musicDirs) {
                    if (d.prefix().equals(prefix)) {
                        out.add(folderEntry(d));
                    }
                }
                out.addAll(songs(lib, m -> m.prefix().equals(prefix)));
                return musicPage(out, q);
            }
            case "recent":
                all.sort(Comparator.comparingLong((Map<String, Object> s) -> (Long) s.get("added")).reversed());
                return musicPage(all, unsorted(q));
            case "frequent":
            case "spotlight":
            case "random":
                return musicSpecial(lib, all, q);
            case "favorites":       // no ratings in the folder
            case "trash":
                return musicPage(new ArrayList<>(), q);
            case "playlists": {
                List<Map<String, Object>> out = new ArrayList<>();
                if (intParam(q, "smart", 0) == 0) {
                    for (Media p : lib.playlists) {
                        out.add(fields("linkId", p.id, "type", "playlist", "title", p.base(), "name", p.base()));
                    }
                }
                return musicPage(out, q);
            }
            case "playlist": {
                Media p = lib.byId(id);
                List<Map<String, Object>> out = new ArrayList<>();
                if (id.equals("default")) {         // the station's default list: every song
                    Map<String, String> byTitle = new HashMap<>();
                    byTitle.put("sort", "title");
                    out.addAll(sortMusic(all, byTitle));
                } else if (p != null) {
                    for (String line : read(p.file).split("\\r?\\n")) {
                        String rel = line.trim().replace('\\', '/');
                        if (!rel.isEmpty() && !rel.startsWith("#")) {
                            Media song = lib.byId(new Media(new File(p.file.getParentFile(), rel), rel, "music").id);
                            if (song != null) {
                                out.add(songItem(song));
                            }
                        }
                    }
                }
                return ok() + tag("total", out.size()) + tag("page", 1) + tag("count", out.size()) + items(out);
            }
            case "search": {
                String kw = q.getOrDefault("q", "");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> s : all) {
                    if (contains(s.get("title") + " " + s.get("artist") + " " + s.get("album"), kw)) {
                        out.add(s);
                    }
                }
                return musicPage(out, q);
            }
            default:
                return status(2);
        }
    }

    /** Lists made from play counts, import times or chance. */
    private String musicSpecial(Library lib, List<Map<String, Object>> all, Map<String, String> q) {
        Comparator<Map<String, Object>> byPlays = Comparator.comparingInt((Map<String, Object> s) -> (Integer) s.get("playCount")).reversed();
        List<Map<String, Object>> out = new ArrayList<>();
        String kind = q.getOrDefault("kind", "");
        if (q.get("t").equals("frequent") || kind.equals("most")) {
            for (Map<String, Object> s : all) {
                if ((Integer) s.get("playCount") > 0) {
                    out.add(s);
                }
            }
            out.sort(byPlays);
        } else if (kind.equals("never")) {
            for (Map<String, Object> s : all) {
                if ((Integer) s.get("playCount") == 0) {
                    out.add(s);
                }
            }
        } else if (kind.equals("last")) {
            out.addAll(all);
            out.sort(Comparator.comparingLong((Map<String, Object> s) -> (Long) s.get("added")).reversed());
        } else if (kind.equals("random") || kind.equals("song")) {
            out.addAll(all);
            Collections.shuffle(out, mRandom);
        } else if (kind.equals("album") || kind.equals("artist") || kind.equals("genre")) {
            out.addAll(groups(all, kind, kind));
            Collections.shuffle(out, mRandom);
        }
        int limit = intParam(q, "count", 100);
        if (out.size() > limit) {
            out = new ArrayList<>(out.subList(0, limit));
        }
        return ok() + tag("total", out.size()) + tag("page", 1) + tag("count", out.size()) + items(out);
    }

    private void musicFile(HttpExchange ex, Map<String, String> q) throws IOException {
        Media m = lib().byId(q.get("f"));
        if (m != null && signedIn(q) && "1".equals(q.get("addcounts"))) {
            mPlayCounts.merge(m.id, 1, Integer::sum);
        }
        stream(ex, q, m);
    }

    // ---- files ----

    /** A file with HTTP Range, after a sid check. */
    private void stream(HttpExchange ex, Map<String, String> q, Media m) throws IOException {
        if (!signedIn(q)) {
            send(ex, 403, "text/plain", new byte[0]);
            return;
        }
        if (m == null || !m.file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long length = m.file.length();
        long start = 0;
        long end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        boolean partial = r != null && r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty());
        if (partial) {
            if (r.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(r.group(2)));
            } else {
                start = Long.parseLong(r.group(1));
                end = r.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(r.group(2)));
            }
            if (start >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", mime(m.ext()));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long millis = durationMillis(m.file);
        if (millis > 0) {
            ex.getResponseHeaders().set("X-Content-Duration", String.valueOf(millis / 1000.0));
        }
        long count = end - start + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(m.file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[65536];
            while (count > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        } catch (IOException e) {
            // the player stopped reading
        }
    }

    /** The picture of an id: a photo itself, a video's poster, else a plain placeholder. */
    private void thumb(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!signedIn(q)) {
            send(ex, 403, "text/plain", new byte[0]);
            return;
        }
        Library lib = lib();
        Media m = lib.byId(q.get("f"));
        Media picture = m == null ? null : PHOTO_EXT.contains(m.ext()) ? m : m.file.isFile() ? sidecarImage(lib, m) : null;
        if (picture != null) {
            send(ex, 200, mime(picture.ext()), Files.readAllBytes(picture.file.toPath()));
        } else if (m != null) {
            // Videos without a poster, folders, songs and other files get a plain 160x90 PNG here,
            // where a real NAS renders thumbnails from the media itself.
            send(ex, 200, "image/png", placeholder());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static byte[] placeholder() throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x37474F));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String mime(String ext) {
        switch (ext) {
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "webp": return "image/webp";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "flac": return "audio/flac";
            case "m4a":
            case "aac": return "audio/mp4";
            case "ogg": return "audio/ogg";
            case "mkv": return "video/x-matroska";
            case "avi": return "video/x-msvideo";
            case "mov": return "video/quicktime";
            case "webm": return "video/webm";
            default: return VIDEO_EXT.contains(ext) ? "video/mp4" : "application/octet-stream";
        }
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static int[] imageSize(File f) {
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            java.util.Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                try {
                    return new int[]{reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            // not a readable picture
        }
        return new int[]{0, 0};
    }

    /**
     * The play time a file's header tells: a WAV's data size over its byte rate, an MP4's movie
     * header (mvhd) duration over its time scale, an MP3's size over its first frame's bit rate. 0 when unknown.
     */
    static long durationMillis(File f) {
        byte[] head = new byte[(int) Math.min(f.length(), 1 << 16)];
        try (InputStream in = new FileInputStream(f)) {
            int n = 0;
            while (n < head.length) {
                int read = in.read(head, n, head.length - n);
                if (read < 0) {
                    break;
                }
                n += read;
            }
        } catch (IOException e) {
            return 0;
        }
        String text = new String(head, StandardCharsets.ISO_8859_1);
        if (text.startsWith("RIFF") && text.startsWith("WAVE", 8)) {
            long byteRate = le(head, 28);
            int data = text.indexOf("data", 12);
            return byteRate > 0 && data > 0 ? le(head, data + 4) * 1000 / byteRate : 0;
        }
        int mvhd = text.indexOf("mvhd");
        if (mvhd > 0 && mvhd + 24 < head.length) {
            boolean v1 = head[mvhd + 4] == 1;
            int at = mvhd + 4 + 4 + (v1 ? 16 : 8);
            long scale = be(head, at, 4);
            long duration = be(head, at + 4, v1 ? 8 : 4);
            return scale > 0 ? duration * 1000 / scale : 0;
        }
        int frame = text.startsWith("ID3") && head.length > 10
                ? 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f)) : 0;
        if (frame + 4 <= head.length && (head[frame] & 0xff) == 0xff && (head[frame + 1] & 0xe0) == 0xe0) {
            int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
            int bitrate = kbps[(head[frame + 2] >> 4) & 0x0f];
            return bitrate > 0 ? (f.length() - frame) * 8 / bitrate : 0;
        }
        return 0;
    }

    private static long le(byte[] b, int at) {
        return at + 4 > b.length ? 0 : (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    private static long be(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n && at + i < b.length; i++) {
            v = v << 8 | (b[at + i] & 0xff);
        }
        return v;
    }
}

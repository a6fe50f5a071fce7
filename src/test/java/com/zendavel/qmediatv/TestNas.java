package com.zendavel.qmediatv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;

import standin.nas.NasStandIn;

/** Starts the NAS stand-in on free ports over a temp folder of tiny media files that the tests write. */
public final class TestNas {
    public static final String USER = "admin";
    public static final String PASSWORD = "secret";

    private TestNas() {
    }

    public static NasStandIn start(File dir) throws IOException {
        return start(dir, new NasStandIn.Settings());
    }

    public static NasStandIn start(File dir, NasStandIn.Settings settings) throws IOException {
        settings.dir = dir;
        settings.port = 0;
        settings.udpPort = 0;
        settings.user = USER;
        settings.password = PASSWORD;
        settings.log = Boolean.getBoolean("nas.log");
        NasStandIn nas = NasStandIn.start(settings);
        System.setProperty("nas.search.port", String.valueOf(nas.udpPort()));
        return nas;
    }

    /** Past the first-run steps (privacy accepted, region Global), as after an earlier start. */
    public static void firstRunDone(AppHost host) {
        QCL_NewPrivacyUtil.setUserSelect(host.app(), 1);
        QCL_RegionUtil.setCurrentSelectRegionToDB(host.app(), 0);
    }

    /** Saves a NAS entry for the stand-in, as the add screen stores one. */
    public static QCL_Server save(AppHost host, NasStandIn nas, String name, String password, String remember) {
        QCL_Server server = new QCL_Server();
        server.setName(name);
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(nas.port()));
        server.setSystemPort(String.valueOf(nas.port()));
        server.setUserInputInternalPort(String.valueOf(nas.port()));
        server.setUsername(USER);
        server.setPassword(password);
        server.setSSL("0");
        server.setRememberPassword(remember);
        QmediaShareResource.getSingletonObject().getServerController(host.app()).newServer(server);
        return server;
    }

    /** Starts the app and clicks the card of that saved NAS. */
    public static void clickNas(AppHost host, String name) {
        host.startLauncher();
        if (!host.waitForText(name, 5000)) {
            throw new AssertionError("no NAS card: " + host.describe());
        }
        host.click(name);
    }

    /** Starts the app with a saved NAS and logs in from its card; the main page is then on top. */
    public static void login(AppHost host, NasStandIn nas) {
        firstRunDone(host);
        save(host, nas, "Home NAS", PASSWORD, "1");
        clickNas(host, "Home NAS");
        if (!host.waitFor(MainBrowsePageActivity.class, 20000)) {
            throw new AssertionError("no main page: " + host.describe());
        }
    }

    /** The requests the stand-in gets while this runs, as its log prints them. */
    public static String requests(NasStandIn nas, Runnable during) {
        nas.settings().log = true;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            during.run();
        } finally {
            System.setOut(out);
            nas.settings().log = Boolean.getBoolean("nas.log");
        }
        return log.toString();
    }

    /** Logs in and opens the main page's menu entry that many steps below the given one. */
    public static void openPage(AppHost host, NasStandIn nas, String entry, int below) {
        login(host, nas);
        host.focus(entry);
        for (int i = 0; i < below; i++) {
            host.key("DPAD_DOWN");
        }
        host.key("DPAD_RIGHT");
        host.waitReal(1000);
    }

    /** Clicks the n'th button (refresh, sort, then the page's own) in the title bar of the page shown. */
    public static void titleButton(AppHost host, int index) {
        java.util.List<android.view.View> bars = new java.util.ArrayList<>();
        collect(host.current().getWindow().getDecorView(), bars);
        for (android.view.View bar : bars) {
            android.view.ViewGroup g = (android.view.ViewGroup) bar;
            if (bar.isShown() && g.getChildCount() > index) {
                g.getChildAt(index).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no title button " + index + ": " + host.describe());
    }

    private static void collect(android.view.View v, java.util.List<android.view.View> out) {
        if (v.getId() == R.id.title_button_layout) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** videos/, photos/ and music/ with a few files each. */
    public static File media(File dir) throws IOException {
        mp4(new File(dir, "videos/Movies/Clip One (2020).mp4"), 90);
        mp4(new File(dir, "videos/TV Shows/Show A/S01E01.mp4"), 60);
        mp4(new File(dir, "videos/TV Shows/Show A/S01E02.mp4"), 60);
        mp4(new File(dir, "videos/loose.mp4"), 30);
        text(new File(dir, "videos/Movies/Clip One (2020).en.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        png(new File(dir, "photos/Trip/a.png"));
        png(new File(dir, "photos/Trip/b.png"));
        png(new File(dir, "photos/d.png"));
        wav(new File(dir, "music/Artist A/Album X/01 First.wav"), 20);
        wav(new File(dir, "music/Artist A/Album X/02 Second.wav"), 30);
        wav(new File(dir, "music/Artist B/Album Y/01 Third.wav"), 20);
        text(new File(dir, "music/Favorites.m3u"), "Artist B/Album Y/01 Third.wav\nArtist A/Album X/01 First.wav\n");
        return dir;
    }

    public static void text(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A WAV of silence, 8 kHz mono 8 bit. */
    public static void wav(File f, int seconds) throws IOException {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate * seconds).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * seconds).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * seconds);
        write(f, b.array());
    }

    /** An MP4 that holds only its movie header (ftyp + moov/mvhd) with the given duration. */
    public static void mp4(File f, int seconds) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(16 + 8 + 108).order(ByteOrder.BIG_ENDIAN);
        b.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        write(f, b.array());
    }

    public static void png(File f) throws IOException {
        f.getParentFile().mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", f);
    }

    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}

/*
 * Checks the settings pages reached from the main page's Settings row: what each page shows, which
 * preference or app-wide setting a choice stores, and that the rest of the app then follows the
 * choice. card logs in and opens one Settings card. leaveFor backs out to another menu entry so
 * that a test can open a video, photo or song and check the effect. Some tests restart the NAS
 * with other settings or add media files before logging in. Results are read from default shared
 * preferences, the intents sent out of the app, the NAS request log or the app's own utility
 * classes.
 */
package com.zendavel.qmediatv.ContentPageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.deviceicon.imp.Setting;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.Options.license.LicenseContentActivity;
import com.zendavel.qmediatv.LoginTv.DeviceIconDebugActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.LoginTv.WebBrowserActivity;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.TestNas;
import com.zendavel.qmediatv.card.MediaCardView;
import com.zendavel.qmediatv.model.VideoInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.nas.NasStandIn;

/** The settings pages of OptionsActivity, opened from the main page's Settings cards. */
public class SettingsTest extends NasTestBase {
    private String str(int id) {
        return host.app().getString(id);
    }

    /**
     * Falls back to -1, so an unset key never reads as a real choice such as 0.
     */
    private int pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(host.app()).getInt(key, -1);
    }

    /** Logs in and opens the Settings card with that title. */
    private void card(int title) {
        TestNas.login(host, nas);
        openCard(title);
    }

    /**
     * The Settings cards sit to the right of the Settings menu entry, so the entry is focused and
     * focus moves right before a card title is clicked.
     */
    private void openCard(int title) {
        host.focus("Settings");
        host.key("DPAD_RIGHT");
        host.click(str(title));
        assertTrue(host.describe(), host.current() instanceof OptionsActivity);
    }

    /** Leaves the settings page for that entry of the main page's menu. */
    private void leaveFor(String entry) {
        // BACK closes OptionsActivity and DPAD_LEFT brings focus back to the menu so the entry can
        // be focused; the real second lets its page load.
        host.key("BACK");
        host.key("DPAD_LEFT");
        host.focus(entry);
        host.key("DPAD_RIGHT");
        host.waitReal(1000);
    }

    @Test
    public void loginSettingsShowTheAccountAndApplyStoresTheRegion() {
        card(R.string.settings_card_login);
        // Each text is focused in turn, which is how the test finds the version, the NAS name and
        // address, the user name and the default global region on the page.
        for (String shown : new String[]{"1.5.1.20211230", "Home NAS\n127.0.0.1", TestNas.USER, str(R.string.qbu_region_global)}) {
            host.focus(shown);
        }
        host.click(str(R.string.qbu_region_setting));
        host.click(str(R.string.qbu_region_china));
        // Choosing China alone changes nothing; the region is stored only when Apply is pressed.
        assertFalse(QCL_RegionUtil.isInChina(host.app()));
        host.click(str(R.string.apply));
        assertTrue(QCL_RegionUtil.isInChina(host.app()));
        host.focus(str(R.string.qbu_region_china));
    }

    @Test
    public void licencesOpenTheirTextAndEulaAndPrivacyTheirPages() {
        card(R.string.settings_card_login);
        host.click(str(R.string.qbu_about_license_page));
        host.click("Picasso");
        assertTrue(host.describe(), host.current() instanceof LicenseContentActivity);
        assertTrue(host.text().contains("Picasso"));
        WebView page = host.views(WebView.class).get(0);
        // The Robolectric shadow records the last URL the WebView loaded, here the bundled Apache
        // 2.0 text in assets.
        assertEquals("file:///android_asset/apache_v2.txt", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        // Two BACKs leave the licence text and then the licence list, returning to the login
        // settings.
        host.key("BACK");
        host.key("BACK");
        host.click(str(R.string.qbu_end_user_license_agreement));
        assertTrue(host.describe(), host.current() instanceof WebBrowserActivity);
        // The EULA opens WebBrowserActivity on the link that QCL_NewPrivacyUtil supplies.
        assertEquals(QCL_NewPrivacyUtil.getEULAlink(),
                org.robolectric.Shadows.shadowOf(host.views(WebView.class).get(0)).getLastLoadedUrl());
    }

    @Test
    public void logoutConfirmedReturnsToTheNasListAndCancelStays() {
        card(R.string.settings_card_login);
        host.click(str(R.string.logout));
        // Cancel in the logout dialog must keep the settings page; confirm must reach
        // NasListActivity within 5 seconds.
        host.click(str(R.string.cancel));
        assertTrue(host.describe(), host.current() instanceof OptionsActivity);
        host.click(str(R.string.logout));
        host.click(str(R.string.confirm));
        assertTrue(host.describe(), host.waitFor(NasListActivity.class, 5000));
    }

    @Test
    public void theDefaultPlayerIsStoredAndAnotherAppPlaysTheVideo() {
        card(R.string.settings_card_video);
        // With the default NAS settings, original quality is shown and no transcoding entry.
        assertTrue(host.text().contains(str(R.string.str_origin_file_quality)));
        assertFalse(host.text().contains(str(R.string.rt_transcode)));
        host.click(str(R.string.default_player));
        host.click(str(R.string.other_video_player));
        // Other video player is stored as 1.
        assertEquals(1, pref("pref_open_3rd_party"));
        leaveFor("Share video");
        host.click("Clip One (2020)");
        host.waitReal(1000);
        // host.outside() lists intents that left the app; the last one must be a VIEW intent whose
        // data points at video.php.
        List<Intent> outside = host.outside();
        Intent sent = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertTrue(sent.getDataString(), sent.getDataString().contains("video.php"));
    }

    @Test
    public void transcodingQualitiesAreOfferedOnlyWhenTheStationHasThemAndThePlayerUsesThem() throws Exception {
        // The NAS is restarted with transcode on before logging in, so the video settings can
        // offer transcoded qualities.
        nas.stop();
        NasStandIn.Settings settings = new NasStandIn.Settings();
        settings.transcode = true;
        nas = TestNas.start(media, settings);
        card(R.string.settings_card_video);
        host.click(str(R.string.video_playback_resolution));
        host.click("480P (" + str(R.string.rt_transcode) + ")");
        assertEquals(4099, pref("pref_video_quality"));
        leaveFor("Share video");
        host.click("Clip One (2020)");
        assertTrue(host.describe(), host.current() instanceof VideoPlayerActivity);
        // The player gets its playlist as the parcelable extra "playlist", and the first entry's
        // URL must ask for 480p with rt=1.
        VideoInfo playing = (VideoInfo) host.current().getIntent().getParcelableArrayListExtra("playlist").get(0);
        assertTrue(playing.getUrl(), playing.getUrl().contains("&s=480p&sid=") && playing.getUrl().contains("rt=1"));
    }

    @Test
    public void photoQualityIsStoredAndTheViewerShowsIt() {
        card(R.string.settings_card_photo);
        host.click(str(R.string.settings_photo_quality));
        host.click("Optimized");
        // Optimized is stored as 1, the same value PhotoBrowseTest writes directly.
        assertEquals(1, pref("pref_photo_quality"));
        leaveFor("Share photo");
        host.click(host.views(MediaCardView.class).get(0));
        assertTrue(host.describe(), host.current() instanceof PhotoPlayerActivity);
        assertTrue(host.text().contains(str(R.string.photo_quality_optimized)));
    }

    @Test
    public void musicTranscodingIsStoredAndThePlayerAsksForIt() throws Exception {
        // Copying the WAV gives Album Y a second track, Fourth, with a .flac name.
        Files.copy(new File(media, "music/Artist B/Album Y/01 Third.wav").toPath(),
                new File(media, "music/Artist B/Album Y/02 Fourth.flac").toPath());
        card(R.string.settings_card_music);
        host.click(str(R.string.play_with_on_the_fly_transcoding));
        host.click("On");
        assertEquals(1, pref("pref_music_rtt_on"));
        // BACK leaves the settings page, and four DPAD_LEFT presses take focus back to the menu
        // before My music is focused.
        host.key("BACK");
        for (int i = 0; i < 4; i++) {
            host.key("DPAD_LEFT");
        }
        String requests = TestNas.requests(nas, () -> {
            host.focus("My music");
            host.key("DPAD_RIGHT");
            host.click("Fourth");
            host.waitReal(2000);
        });
        // With on-the-fly transcoding on, playing Fourth must send a request carrying tt=mp3.
        assertTrue(requests, requests.contains("tt=mp3"));
    }

    @Test
    public void sevenClicksOnVersionTurnOnDeveloperModeAndTheSplashOffersToTurnItOff() throws Exception {
        card(R.string.settings_card_login);
        // Six clicks on the version open no dialog; the seventh opens the AlertDialog that offers
        // developer mode.
        for (int i = 0; i < 6; i++) {
            host.click(str(R.string.version));
        }
        assertNull(host.dialog());
        host.click(str(R.string.version));
        assertTrue(host.dialog() instanceof AlertDialog);
        host.click(str(R.string.qbu_enable));
        host.focus(str(R.string.qbu_developer_mode));
        // With developer mode on, DebugLog writes to diagnostic.log in the app's files directory.
        DebugLog.log("diagnostic line");
        File log = new File(host.app().getFilesDir(), "diagnostic.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("diagnostic line"));

        // ten clicks on NAS info in developer mode turn on the device-icon debug screen
        for (int i = 0; i < 10; i++) {
            host.click(str(R.string.settings_login_nas_info));
        }
        assertTrue(Setting.isNASIconDebugModeEnable(host.app()));
        host.key("BACK");
        // Reopening the login card shows the DeviceIconDebug Info entry that the debug mode adds.
        openCard(R.string.settings_card_login);
        host.click("DeviceIconDebug Info");
        assertTrue(host.describe(), host.current() instanceof DeviceIconDebugActivity);
        host.type("TS-453");
        host.click(str(R.string.debug_show_icon));
        assertTrue(host.describe(), host.text().contains("DI_placeholder"));
        EditText url = host.current().findViewById(R.id.et_debug_url);
        // The URL is set straight on the EditText, and confirm stores it as the debug URL.
        url.setText("http://127.0.0.1:1/icons.xml");
        host.click(str(R.string.confirm));
        assertEquals("http://127.0.0.1:1/icons.xml", Setting.getDebugModeUrl(host.app()));
        // closeAll ends every activity, so the launcher below starts afresh.
        host.closeAll();

        host.startLauncher();
        // Three seconds of passed time let the splash show its prompt to clean the logger while
        // developer mode is on.
        host.passTime(3000);
        assertTrue(host.describe(), host.text().contains(str(R.string.message_clean_logger)));
        // Disable deletes diagnostic.log and removes the internal debug-mode key from
        // qbu_preferences.
        host.click(str(R.string.qbu_disable));
        assertFalse(log.exists());
        assertFalse(host.app().getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE)
                .contains("diagnostic_log_enable_internal_debug_mode"));
    }
}

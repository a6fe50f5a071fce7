/*
 * Tests here drive the app's video playback through AppHost against the NAS that NasTestBase
 * starts over the small media tree written by TestNas.media. Most tests log in and open a video
 * page with page(), then click a title. They then check the player screen, remote keys, the resume
 * prompt, next and previous, subtitles, bookmarks, the info panel, and handing the stream to other
 * players. setPlayer writes the pref_open_3rd_party value before the click reads it, and the tests
 * expect a different screen or outgoing intent for each value.
 */
package com.zendavel.qmediatv.MediaPlayerTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.MXPlayerSubtitleActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.SelectVideoPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoBookmarkActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoLanguageSettingsActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoLanguageSettingsFragment;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.TestNas;

import org.junit.Test;

import java.io.File;
import java.util.List;

import standin.nas.NasStandIn;

/** Playing videos from the video pages, against the NAS stand-in. */
public class VideoPlayTest extends NasTestBase {

    /**
     * TestNas.media writes this file under videos/Movies as an MP4 header with a 90-second
     * duration, and the tests find it on screen by this title.
     */
    private static final String CLIP = "Clip One (2020)";

    /** Logs in and opens the given video page. */
    private void page(String page) {
        // Login saves a NAS entry, logs in from its card and waits up to 20 s for the main page.
        // Focusing the menu entry and pressing DPAD_RIGHT then moves into that page's content, and
        // the one-second real wait lets it load before anything is clicked.
        TestNas.login(host, nas);
        host.focus(page);
        host.key("DPAD_RIGHT");
        host.waitReal(1000);
    }

    private void play(String title) {
        host.click(title);
        // Passing host.describe() as the message makes a failed check print what was on screen.
        assertTrue(host.describe(), host.current() instanceof VideoPlayerActivity);
    }

    private void setPlayer(int player) {
        // commit() writes synchronously, so the value is already stored when a later click reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putInt("pref_open_3rd_party", player).commit();
    }

    @Test
    public void playsWithKeysStoresProgressAndOffersResume() {
        page("Share video");
        play(CLIP);
        // Reaching 0:03 within 6 s shows that the position actually advances.
        assertTrue(host.describe(), host.waitForText("0:03", 6000));
        host.key("MEDIA_PLAY_PAUSE");
        String paused = host.text();
        host.waitReal(2000);
        // The screen text must not change over 2 s of real time while paused.
        assertEquals(paused, host.text());
        host.key("MEDIA_PLAY_PAUSE");     // left while it plays
        // The fast forward moves the position past the start, so the stored progress is more than
        // zero.
        host.key("MEDIA_FAST_FORWARD");
        host.key("BACK");
        host.key("BACK");
        // Two BACK presses are needed to get from the player back to the main page.
        assertTrue(host.current() instanceof MainBrowsePageActivity);

        // A plain click here, not play(), because the resume prompt comes before the player check
        // can pass.
        host.click(CLIP);
        assertTrue(host.describe(), host.waitForText(host.app().getString(R.string.seek_to_last_watched_progress), 5000));
        host.click(host.app().getString(R.string.ok));
        host.waitReal(1000);
        // After OK, the position must not read 0:00 or 0:01, so playback resumed from the stored
        // point and not from the start.
        assertFalse(host.describe(), host.text().contains("0:00,") || host.text().contains("0:01,"));
    }

    @Test
    public void nextAndPreviousFollowTheCollection() {
        page("Collection");
        // The TV Shows folder holds S01E01 and S01E02 from TestNas.media, in the same folder, so
        // next and previous move between them.
        host.click("TV Shows");
        assertTrue(host.waitForText("S01E01", 5000));
        play("S01E01");
        host.key("MEDIA_NEXT");
        assertTrue(host.describe(), host.waitForText("S01E02", 5000));
        host.key("MEDIA_PREVIOUS");
        assertTrue(host.describe(), host.waitForText("S01E01", 5000));
    }

    @Test
    public void theNativePlayerPlaysToo() {
        // The value is stored before login. play() still expects VideoPlayerActivity with this
        // value.
        setPlayer(3);
        page("Share video");
        play(CLIP);

        assertTrue(host.describe(), host.waitForText("0:02", 6000));
        host.key("MEDIA_PLAY_PAUSE");
        host.key("MEDIA_FAST_FORWARD");     // a seek while paused stays paused
        String paused = host.text();
        host.waitReal(2000);
        assertEquals(paused, host.text());
        host.key("BACK");
        host.key("BACK");
        host.click(CLIP);
        // Progress is stored with this player as well, so the second click brings up the resume
        // prompt.
        assertTrue(host.describe(), host.waitForText(host.app().getString(R.string.seek_to_last_watched_progress), 5000));
    }

    @Test
    public void theNativePlayerOffersAnotherPlayerForAMissingFile() {
        setPlayer(3);
        page("Share video");
        // The file is deleted after the page has listed it, so the click points at a file the NAS
        // no longer has. delete() returns false if the file was not there, and the assert catches
        // that.
        assertTrue(new File(media, "videos/loose.mp4").delete());
        play("loose");
        assertTrue(host.describe(), host.waitForText(host.app().getString(R.string.str_select_another_player), 5000));
    }

    @Test
    public void subtitlesAreSearchedChosenShiftedAndStored() throws Exception {
        // A French .srt goes under videos/Subs, where the online search is expected to find it,
        // apart from the English one next to the movie.
        TestNas.text(new File(media, "videos/Subs/Clip One (2020).fr.srt"), "1\n00:00:01,000 --> 00:00:02,000\nSalut\n");
        page("Share video");
        play(CLIP);
        host.click("Enable Closed Captioning");
        assertTrue(host.current() instanceof VideoLanguageSettingsActivity);
        host.click(host.app().getString(R.string.subtitle_name_online_search));
        assertTrue(host.describe(), host.waitForText("Clip One (2020).fr.srt", 5000));
        host.key("BACK");
        host.click(host.app().getString(R.string.time_shift));
        host.key("DPAD_RIGHT");
        host.key("DPAD_RIGHT");
        // Two DPAD_RIGHT presses are expected to show 0.2, so each press is taken as a 0.1 step.
        assertTrue(host.describe(), host.text().contains("0.2"));
        host.key("BACK");
        host.click("Subtitle");
        host.click(host.app().getString(R.string.subtitle_name_online_search));
        assertTrue(host.describe(), host.waitForText("Clip One (2020).fr.srt", 5000));
        host.click("Clip One (2020).fr.srt");
        // Picking the result must write a copy next to the movie named Clip One (2020).found.srt.
        // waitUntil polls for it for up to 5 s.
        assertTrue(host.waitUntil(() -> new File(media, "videos/Movies/Clip One (2020).found.srt").isFile(), 5000));
        assertTrue(host.describe(), host.waitForText(host.app().getString(R.string.subtitle_name_from_online), 5000));
        host.click(host.app().getString(R.string.font_size));
        host.click("Large");
        assertTrue(host.text().contains("Large"));
        // TestNas.requests captures the NAS log printed during this BACK press. Leaving the
        // settings restarts the player, which asks video.php for the stream again.
        String restart = TestNas.requests(nas, () -> host.key("BACK"));
        assertTrue(host.current() instanceof VideoPlayerActivity);
        assertTrue(restart, restart.contains("/video/api/video.php"));
        // Large is expected to store the third value of pref_font_size_value. The empty-string
        // default makes the check fail if nothing was stored.
        String[] sizes = host.app().getResources().getStringArray(R.array.pref_font_size_value);
        assertEquals(sizes[2], PreferenceManager.getDefaultSharedPreferences(host.app())
                .getString(VideoLanguageSettingsFragment.VIDEO_FONT_SIZE_PREF, ""));
    }

    @Test
    public void aBookmarkSeeksThere() throws Exception {
        TestNas.text(new File(media, "videos/Movies/Clip One (2020).bookmarks"), "30 Intro\n60 Middle\n");
        page("Share video");
        play(CLIP);
        host.click(host.app().getString(R.string.tv_bookmark));
        assertTrue(host.current() instanceof VideoBookmarkActivity);
        assertTrue(host.text().contains("Middle"));
        host.click("Middle");
        assertTrue(host.current() instanceof VideoPlayerActivity);
        assertTrue(host.describe(), host.waitForText("1:0", 3000));
    }

    @Test
    public void aMissingFileOffersAnotherPlayer() {
        page("Share video");
        assertTrue(new File(media, "videos/loose.mp4").delete());
        play("loose");
        assertTrue(host.describe(), host.waitForText(host.app().getString(R.string.str_select_another_player), 5000));
        host.click(host.app().getString(R.string.ok));
        assertTrue(host.current() instanceof SelectVideoPlayerActivity);
        host.click(host.app().getString(R.string.other_video_player));
        host.click(host.app().getString(R.string.apply));
        // The last intent sent out of the app must be a VIEW of the video.php stream URL.
        List<Intent> sent = host.outside();
        assertEquals(Intent.ACTION_VIEW, sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getDataString().contains("/video/api/video.php"));
    }

    @Test
    public void externalPlayersGetTheStreamAndMxReturnsItsPosition() {
        // Registering a package under the MX name in Robolectric's package manager makes the app
        // see MX as installed.
        PackageInfo mx = new PackageInfo();
        mx.packageName = VideoCommonResource.PACKAGE_MX_PLAYER_AD;
        shadowOf(host.app().getPackageManager()).installPackage(mx);
        setPlayer(1);
        page("Share video");
        host.click(CLIP);
        // With value 1, the click sends a VIEW intent with type video/mp4 out of the app instead
        // of opening a screen of its own.
        List<Intent> sent = host.outside();
        assertEquals(Intent.ACTION_VIEW, sent.get(0).getAction());
        assertEquals("video/mp4", sent.get(0).getType());
        assertTrue(sent.get(0).getDataString().contains("/video/api/video.php"));

        setPlayer(2);
        host.click(CLIP);
        // With value 2, the click opens MXPlayerSubtitleActivity, and its play button sends an
        // intent addressed to the MX package.
        assertTrue(host.describe(), host.current() instanceof MXPlayerSubtitleActivity);
        host.click(host.app().getString(R.string.play));
        sent = host.outside();
        Intent toMx = sent.get(sent.size() - 1);
        assertEquals(VideoCommonResource.PACKAGE_MX_PLAYER_AD, toMx.getComponent().getPackageName());
        assertTrue(toMx.getDataString().contains("/video/api/video.php"));

        // The result mimics MX returning a position of 42000 ended by the user. receiveResult
        // hands it to the current screen as the answer to toMx, and settle runs the work it
        // queues.
        Intent back = new Intent().putExtra("position", 42000).putExtra("end_by", "user");
        shadowOf(host.current()).receiveResult(toMx, Activity.RESULT_OK, back);
        host.settle();
        host.key("BACK");
        host.key("BACK");
        setPlayer(0);
        host.click(CLIP);
        // With value 0, the resume prompt appears, which shows that the position MX returned was
        // stored.
        assertTrue(host.describe(), host.waitForText(host.app().getString(R.string.seek_to_last_watched_progress), 5000));
    }

    @Test
    public void theInfoPanelShowsTheFile() {
        page("Share video");
        play(CLIP);
        host.click(host.app().getString(R.string.tv_info));
        String text = host.text();
        // The panel shows the file's path under the share root and its MIME type.
        assertTrue(text, text.contains("Movies/Clip One (2020).mp4") && text.contains("video/mp4"));
        host.key("BACK");
        assertTrue(host.current() instanceof VideoPlayerActivity);
        // BACK closes only the panel: the player stays, and the MIME type is no longer on screen.
        assertFalse(host.text().contains("video/mp4"));
    }
}

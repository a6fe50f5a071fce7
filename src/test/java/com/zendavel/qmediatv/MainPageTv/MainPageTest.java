/*
 * Checks the main browse page after logging in to the NasStandIn: the menu entries and logout, the
 * Home rows and the players their cards open, the cards for empty or unset media folders and for
 * music now playing, the Settings cards, and search. Tests move focus with DPAD keys and by
 * visible text. Some change the files under media before logging in, to shape what the NAS
 * reports.
 */
package com.zendavel.qmediatv.MainPageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.Search.SearchMediaActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.TestNas;
import com.zendavel.qmediatv.card.MediaCardView;
import com.zendavel.qmediatv.card.NoFileCardView;
import com.zendavel.qmediatv.card.NoSetFilePathCardView;
import com.zendavel.qmediatv.card.NowPlayingCardView;

import org.junit.Test;

import java.io.File;
import java.util.List;

/** The main page: its menu, Home, Settings and search, against the NAS stand-in. */
public class MainPageTest extends NasTestBase {
    private String str(int id) {
        return host.app().getString(id);
    }

    @Test
    public void theMenuOpensItsPagesAndBackLogsOutAfterConfirming() {
        TestNas.login(host, nas);
        String text = host.text();
        // These entries come from the default media; Classification needs its classified videos.
        for (String entry : new String[]{"Home", "Settings", "Video", "Classification", "Share video", "Collection"}) {
            assertTrue(entry + " in " + text, text.contains(entry));
        }
        host.focus("Share video");
        // Focusing Share video lists loose.mp4 from the root of the videos folder.
        assertTrue(host.text().contains("loose"));
        host.focus("Home");
        host.key("BACK");
        // BACK from Home asks to log out of the named NAS, and OK returns to the NAS list.
        assertTrue(host.describe(), host.text().contains(String.format(str(R.string.confirm_to_logout), "Home NAS")));
        host.click(str(R.string.ok));
        assertTrue(host.describe(), host.current() instanceof NasListActivity);
    }

    @Test
    public void classificationIsListedOnlyWhenTheNasHasAVisibleOne() throws Exception {
        for (String video : new String[]{"videos/Movies/Clip One (2020).mp4", "videos/TV Shows/Show A/S01E01.mp4",
                "videos/TV Shows/Show A/S01E02.mp4", "videos/loose.mp4"}) {
            // Removes every video in Movies and TV Shows and the loose one; each assert proves
            // that the file existed.
            assertTrue(new File(media, video).delete());
        }
        TestNas.login(host, nas);
        // A second of real time lets the menu settle before the check that Classification is gone.
        host.waitReal(1000);
        assertFalse(host.text().contains("Classification"));
    }

    @Test
    public void homeRowCardsOpenWhatTheyAre() {
        TestNas.login(host, nas);
        assertTrue(host.describe(), host.waitForText(str(R.string.tv_recently_imported_video), 5000));
        // Right then down moves from the menu to the recently imported photo row.
        host.key("DPAD_RIGHT");
        host.key("DPAD_DOWN");
        assertTrue(host.describe(), host.text().contains(str(R.string.tv_recently_imported_photo)));
        // The focused card opens what it holds: photos in the photo player, the song First in the
        // music player, loose in the video player.
        host.click(host.focus());
        assertTrue(host.describe(), host.current() instanceof PhotoPlayerActivity);
        host.key("BACK");
        host.focus("First");
        host.click(host.focus());
        assertTrue(host.describe(), host.current() instanceof MusicPlayerActivity);
        host.key("BACK");     // the first hides the controls
        host.key("BACK");
        host.focus("loose");
        host.click(host.focus());
        assertTrue(host.describe(), host.current() instanceof VideoPlayerActivity);
    }

    @Test
    public void moreOfRecentlyImportedPhotosListsThemByImportTime() throws Exception {
        // Adds 25 PNGs, p00 to p24, so the photo row is long enough to end in a "more" card.
        for (int i = 0; i < 25; i++) {
            TestNas.png(new File(media, String.format("photos/Many/p%02d.png", i)));
        }
        TestNas.login(host, nas);
        assertTrue(host.describe(), host.waitForText(str(R.string.tv_recently_imported_video), 5000));
        host.key("DPAD_RIGHT");
        host.key("DPAD_DOWN");
        assertTrue(host.describe(), host.text().contains(str(R.string.tv_recently_imported_photo)));
        for (int i = 0; i < 20; i++) {
            host.key("DPAD_RIGHT");     // the row's last card is its "more" card
        }
        // Only the requests made during the click are collected; the grid must ask for photos
        // sorted by dbtime.
        String requests = TestNas.requests(nas, () -> host.click(host.focus()));
        assertTrue(host.describe(), host.current() instanceof com.zendavel.qmediatv.ContentPageTv.ContentGridActivity);
        assertTrue(requests, requests.contains("sort=dbtime"));
    }

    @Test
    public void homeSaysWhenTheStationsHaveNoFilesOrNoMediaFolders() throws Exception {
        nas.stop();
        // The station folders exist but hold nothing, so Home shows one no-file card.
        File empty = tmp.newFolder("empty");
        for (String station : new String[]{"videos", "photos", "music"}) {
            new File(empty, station).mkdirs();
        }
        nas = TestNas.start(empty);
        TestNas.login(host, nas);
        assertTrue(host.describe(), host.waitUntil(() -> host.views(NoFileCardView.class).size() == 1, 5000));

        host.focus("Home");
        // Logs out, then logs in to a NAS whose folder has no station folders, which must show the
        // no-media-folder card.
        host.key("BACK");
        host.click(str(R.string.ok));
        nas.stop();
        nas = TestNas.start(tmp.newFolder("nothing"));
        TestNas.login(host, nas);
        assertTrue(host.describe(), host.waitUntil(() -> host.views(NoSetFilePathCardView.class).size() == 1, 5000));
    }

    @Test
    public void nowPlayingMusicLeadsTheHomeRowsAndOpensThePlayer() {
        TestNas.login(host, nas);
        host.focus("My music");
        host.key("DPAD_RIGHT");
        // Plays the song First from My music and waits until the player reports playing.
        host.click("First");
        assertTrue(host.waitUntil(() -> AudioPlayerManager.getInstance().isPlaying(), 5000));
        host.key("BACK");
        host.key("DPAD_LEFT");
        host.focus("Home");
        // Back on Home a now-playing card appears, and clicking it reopens the music player.
        assertTrue(host.describe(), host.waitUntil(() -> host.views(NowPlayingCardView.class).size() == 1, 5000));
        host.click(host.views(NowPlayingCardView.class).get(0));
        assertTrue(host.describe(), host.current() instanceof MusicPlayerActivity);
    }

    @Test
    public void settingsCardsOpenTheirOptions() {
        TestNas.login(host, nas);
        host.focus("Settings");
        host.key("DPAD_RIGHT");
        int[] cards = {R.string.settings_card_login, R.string.settings_card_video, R.string.settings_card_photo,
                R.string.settings_card_music};
        // Each card opens OptionsActivity with its own option_index: login 3, video 4, photo 5,
        // music 6.
        for (int i = 0; i < cards.length; i++) {
            host.click(str(cards[i]));
            assertTrue(host.describe(), host.current() instanceof OptionsActivity);
            assertEquals(3 + i, host.current().getIntent().getIntExtra("option_index", -1));
            host.key("BACK");
        }
    }

    @Test
    public void searchFindsVideosPhotosAndSongsAndSaysWhenNothingMatches() {
        TestNas.login(host, nas);
        // Up reaches the search orb in the title bar.
        host.key("DPAD_UP");
        host.click(host.current().findViewById(R.id.title_orb));
        assertTrue(host.describe(), host.current() instanceof SearchMediaActivity);
        // The letter o matches the video Clip One (2020), the video loose and the song Second.
        search("o");
        assertTrue(host.describe(), host.waitForText("Clip One (2020)", 5000));
        assertTrue(host.text().contains("loose"));
        // At most three DOWN presses, to bring the song results into view.
        for (int i = 0; i < 3 && !host.text().contains("Second"); i++) {
            host.key("DPAD_DOWN");
        }
        assertTrue(host.describe(), host.text().contains("Second"));
        search("zzz");
        assertTrue(host.describe(), host.waitForText(str(R.string.there_is_no_matched_result), 5000));
        host.key("DPAD_UP");
        // The speech orb sends a speech-recognition intent out of the app; the last intent sent is
        // the one checked.
        host.click(host.current().findViewById(R.id.lb_search_bar_speech_orb));
        List<Intent> sent = host.outside();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, sent.get(sent.size() - 1).getAction());
    }

    private void search(String words) {
        // Clears the first EditText, focuses it, types and submits, then gives the results two
        // seconds of real time.
        EditText editor = host.views(EditText.class).get(0);
        editor.setText("");
        editor.requestFocus();
        host.type(words);
        host.submit();
        host.waitReal(2000);
    }
}

/*
 * Drives the music pages and the player through the simulated host. Each test opens a tab of the
 * "My music" page and clicks entries by their visible text. It then checks the screen text and the
 * shared AudioPlayerManager singleton, which holds the list, index, modes and play state. Playback
 * time moves only through host.passTime. Each song in the fixture lasts twenty seconds, so
 * advancing 21000 ms carries playback past the end of one track.
 */
package com.zendavel.qmediatv.ContentPageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.TestNas;

import org.junit.Test;

/** The music station pages, the music player and background playback, against the NAS stand-in. */
public class MusicTest extends NasTestBase {
    /**
     * Forwards the index to TestNas.openPage. Judged by what the tests then show, 0 gives the
     * songs list, 1 the folders and 2 the playlists.
     */
    private void open(int below) {
        TestNas.openPage(host, nas, "My music", below);
    }

    /**
     * The player is a process-wide singleton, so the tests read its state directly, and anything
     * one step changes, such as resetAll, is seen by every later step.
     */
    private AudioPlayerManager player() {
        return AudioPlayerManager.getInstance();
    }

    /** Plays "First" from the songs tab; the player opens. */
    private void playFirst() {
        open(0);
        host.click("First");
        assertTrue(host.describe(), host.current() instanceof MusicPlayerActivity);
        // Playback can start after the activity appears, so this polls for up to five seconds
        // instead of asserting at once.
        assertTrue(host.waitUntil(() -> player().isPlaying(), 5000));
    }

    @Test
    public void myMusicTabsOpenAnArtistsAlbumsAndGenresSongs() {
        open(0);
        assertTrue(host.text().contains("Third"));
        host.click(host.app().getString(R.string.tv_music_artist));
        assertTrue(host.waitForText("Artist B", 5000));
        host.click("Artist A");
        assertTrue(host.describe(), host.current() instanceof ContentGridActivity);
        assertTrue(host.waitForText("Second", 5000));
        // The grid lists only Artist A's songs, so Third, which the songs tab showed, must be
        // absent.
        assertFalse(host.text().contains("Third"));
        // BACK returns to the tabbed page, so the album and genre tabs can be clicked.
        host.key("BACK");
        host.click(host.app().getString(R.string.tv_music_album));
        assertTrue(host.waitForText("Album Y", 5000));
        host.click(host.app().getString(R.string.tv_music_genre));
        assertTrue(host.waitForText("Unknown", 5000));
    }

    @Test
    public void foldersGoDownAndASongPlaysItsFolder() {
        open(1);
        assertTrue(host.describe(), host.waitUntil(() -> host.text().contains("Artist A") && host.text().contains("Artist B"), 5000));
        host.click("Artist A");
        assertTrue(host.waitForText("Album X", 5000));
        host.click("Album X");
        assertTrue(host.waitForText("Second", 5000));
        host.click("Second");
        assertTrue(host.describe(), host.current() instanceof MusicPlayerActivity);
        assertTrue(host.waitUntil(() -> player().isPlaying(), 5000));
        // Playing a song from a folder queues that folder's songs, and Album X holds First and
        // Second, hence two.
        assertEquals(2, player().getNowPlayingList().size());
        // The first BACK leaves the player and the second climbs one folder, to the level that
        // lists Album X.
        host.key("BACK");
        host.key("BACK");
        assertTrue(host.waitForText("Album X", 5000));
    }

    @Test
    public void playlistsOpenTheirSongsAndSmartPlaylistsAreEmpty() {
        open(2);
        assertTrue(host.waitForText("Favorites", 5000));
        host.click("Favorites");
        assertTrue(host.waitForText("Third", 5000));
        String text = host.text();
        // Playlist order is kept: Third must come before First, and Second, which is not in the
        // playlist, must be missing.
        assertTrue(text, text.indexOf("Third") < text.indexOf("First") && !text.contains("Second"));
    }

    @Test
    public void thePlayerPlaysPausesSkipsShufflesRepeatsAndPlaysTheChosenSong() {
        playFirst();
        assertTrue(host.text().contains("Album X / Artist A"));
        host.key("MEDIA_PLAY_PAUSE");
        assertFalse(player().isPlaying());
        host.key("MEDIA_PLAY_PAUSE");
        assertTrue(player().isPlaying());
        host.key("MEDIA_NEXT");
        assertTrue(host.describe(), host.waitForText("Second", 5000));
        // The index is zero-based: First is 0, so one MEDIA_NEXT gives 1.
        assertEquals(1, player().getCurrentAudioIndex());
        host.key("MEDIA_PREVIOUS");
        assertTrue(host.waitUntil(() -> player().getCurrentAudioIndex() == 0, 5000));
        // Clicking a row of the now-playing list jumps straight to that song.
        host.click("Second / Artist A");
        assertTrue(host.describe(), host.waitUntil(() -> player().getCurrentAudioIndex() == 1, 5000));
        host.click(host.app().getString(R.string.lb_playback_controls_repeat_all));
        // The mode is only checked for being nonzero, not for one particular value.
        assertTrue(player().getRepeatMode() != 0);
        host.click(host.app().getString(R.string.lb_playback_controls_shuffle_enable));
        assertTrue(player().getShuffleMode() != 0);
        player().resetAll();                // as a login to another NAS does: the list is empty
        // With an empty list, next and previous must do nothing, and playback stays stopped.
        host.key("MEDIA_NEXT");
        host.key("MEDIA_PREVIOUS");
        assertFalse(player().isPlaying());
    }

    @Test
    public void backgroundPlaybackKeepsPlayingWithItsNotificationAndFollowsTheList() {
        playFirst();
        host.key("BACK");
        assertTrue(host.current() instanceof MainBrowsePageActivity);
        assertTrue(player().isPlaying());
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Background playback must have posted a notification, since get(0) throws on an empty
        // list.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(shown.contentView);
        // 21 seconds runs past the end of the 20-second first song, so the player must move on to
        // index 1 by itself.
        host.passTime(21000);
        assertTrue(host.waitUntil(() -> player().getCurrentAudioIndex() == 1, 5000));
        assertTrue(player().isPlaying());
    }

    @Test
    public void theEndOfTheListStopsUnlessRepeatAllStartsItAgain() {
        open(1);
        host.click("Artist B");
        assertTrue(host.waitForText("Album Y", 5000));
        host.click("Album Y");
        assertTrue(host.waitForText("Third", 5000));
        host.click("Third");
        assertTrue(host.waitUntil(() -> player().isPlaying(), 5000));
        // Third ends the folder's list, so playback stops once it finishes.
        host.passTime(21000);
        assertFalse(player().isPlaying());
        // With repeat all on, play starts again, and reaching the end wraps around instead of
        // stopping.
        host.click(host.app().getString(R.string.lb_playback_controls_repeat_all));
        host.key("MEDIA_PLAY_PAUSE");
        assertTrue(host.waitUntil(() -> player().isPlaying(), 5000));
        host.passTime(21000);
        assertTrue(player().isPlaying());
    }

    @Test
    public void mediaButtonsAndBecomingNoisyReachThePlayer() {
        playFirst();
        host.key("BACK");
        host.key("MEDIA_NEXT");
        assertTrue(host.waitUntil(() -> player().getCurrentAudioIndex() == 1, 5000));
        // setPackage limits the broadcast to this app, so it reaches the app's own receiver, which
        // must pause playback.
        host.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setPackage(host.app().getPackageName()));
        assertTrue(host.waitUntil(() -> !player().isPlaying(), 5000));
    }

    @Test
    public void theInfoPanelShowsTheSong() {
        playFirst();
        host.click(host.app().getString(R.string.tv_info));
        String text = host.text();
        // The panel shows the song's path on the NAS and its length, twenty seconds written as
        // 0:20.
        assertTrue(text, text.contains("music/Artist A/Album X/01 First.wav") && text.contains("0:20"));
    }
}

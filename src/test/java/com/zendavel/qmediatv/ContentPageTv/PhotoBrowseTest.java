/*
 * Drives the app's photo pages through the host helper against a NAS started by NasTestBase,
 * checking what each page shows, which activity it opens and what it stores. Each test reaches the
 * photos through open, which picks a tab under the Share photo entry, or through view, which also
 * opens the first photo. It then clicks, sends keys and waits on the rendered text. Several tests
 * write default shared preferences before the viewer opens, and the slideshow tests pass virtual
 * or real time so that the timers can fire.
 */
package com.zendavel.qmediatv.ContentPageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.SlideShowSettingsActivity;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.TestNas;
import com.zendavel.qmediatv.card.MediaCardView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The photo station pages of the main page, the viewer and the slideshow, against the NAS stand-in. */
public class PhotoBrowseTest extends NasTestBase {
    /**
     * below is handed to TestNas.openPage as the tab under Share photo: the tests use 0 for all
     * photos, 1 for folders and 2 for albums, as their assertions show.
     */
    private void open(int below) {
        TestNas.openPage(host, nas, "Share photo", below);
    }

    /**
     * Counts the MediaCardView instances in the current view tree, which the tests read as the
     * number of photos or folders on the page.
     */
    private int cards() {
        return host.views(MediaCardView.class).size();
    }

    /** Opens the viewer on the first photo of the shared photos (newest first: d, b, a). */
    private void view() {
        open(0);
        host.click(host.views(MediaCardView.class).get(0));
        // describe() is the failure message, so a wrong activity reports what is on screen.
        assertTrue(host.describe(), host.current() instanceof PhotoPlayerActivity);
    }

    @Test
    public void sharePhotosShowsEveryPhotoWithSlideshowAndTimelineButtons() {
        open(0);
        // Three cards: a.png and b.png under Trip plus d.png at the top level.
        assertEquals(3, cards());
        // Title button 3 opens the timeline and title button 2 the slideshow settings; BACK in
        // between returns to the photo page.
        TestNas.titleButton(host, 3);
        assertTrue(host.describe(), host.current() instanceof ContentTimelineActivity);
        host.key("BACK");
        TestNas.titleButton(host, 2);
        assertTrue(host.describe(), host.text().contains(host.app().getString(R.string.photo_slideshow_header_title)));
    }

    @Test
    public void foldersGoDownAndBackUp() {
        open(1);
        assertTrue(host.text().contains("Trip"));
        // At the top level the Trip folder and d.png make two cards.
        assertEquals(2, cards());
        host.click("Trip");
        // Inside Trip its two photos replace them, and the wait also requires that no "Trip," text
        // remains, which shows the page has left the top level.
        assertTrue(host.waitUntil(() -> cards() == 2 && !host.text().contains("Trip,"), 5000));
        host.key("BACK");
        // BACK must bring back the parent level rather than leave the page.
        assertTrue(host.waitForText("Trip", 5000));
    }

    @Test
    public void albumsOpenTheirPhotosAndSmartAlbumsAreEmpty() {
        open(2);
        assertTrue(host.text().contains("Trip"));
        host.click("Trip");
        // The Trip album holds the same two photos as the Trip folder.
        assertTrue(host.describe(), host.waitUntil(() -> cards() == 2, 5000));
        host.key("BACK");
        host.click(host.app().getString(R.string.tv_photo_menu_smart_album));
        // Smart albums have no content here, so the page must show the empty-album string.
        assertTrue(host.describe(), host.waitForText(host.app().getString(R.string.tv_no_alnum_photo), 5000));
    }

    @Test
    public void timelineGroupsThePhotosByDay() throws Exception {
        // Times are set before the page opens so the timeline groups by them; d.png is 86,400,000
        // ms, one day, after the other two.
        assertTrue(new File(media, "photos/Trip/a.png").setLastModified(1577880000000L));     // 2020-01-01
        assertTrue(new File(media, "photos/Trip/b.png").setLastModified(1577880000000L));
        assertTrue(new File(media, "photos/d.png").setLastModified(1577966400000L));          // 2020-01-02
        open(0);
        TestNas.titleButton(host, 3);
        assertTrue(host.describe(), host.waitForText("2020-01-02", 5000));
        String text = host.text();
        // The newer day must come first in the text.
        assertTrue(text, text.indexOf("2020-01-02") < text.indexOf("2020-01-01"));
        host.focus("2020-01-01");
        host.key("DPAD_RIGHT");
        assertEquals(3, cards());
        // TestNas.requests records what the NAS receives while the lambda runs; two real seconds
        // let any further paging request arrive, and none for timeline items may be sent.
        String more = TestNas.requests(nas, () -> host.waitReal(2000));
        assertFalse(more, more.contains("timelineitems"));
    }

    @Test
    public void slideshowSettingsAreStoredAndPlayStartsIt() {
        open(0);
        TestNas.titleButton(host, 2);
        host.click(host.app().getString(R.string.photo_slideshow_effect_title));
        host.click("Fade");
        host.click(host.app().getString(R.string.photo_slideshow_time_title));
        host.click("Fast (2 s)");
        // The choices are stored as the lowercase values fade and fast, not as the labels shown.
        assertEquals("fade", PreferenceManager.getDefaultSharedPreferences(host.app()).getString("prefs_photo_slide_show_effect_key", ""));
        assertEquals("fast", PreferenceManager.getDefaultSharedPreferences(host.app()).getString("prefs_photo_slide_show_time_key", ""));
        host.click(host.app().getString(R.string.play));
        assertTrue(host.describe(), host.current() instanceof PhotoPlayerActivity);
        // 3.5 real seconds is longer than the 2 s fast interval, so the viewer must have left
        // photo 1, whose position text starts with "[1,".
        host.waitReal(3500);
        assertFalse(host.describe(), host.text().startsWith("[1,"));
    }

    @Test
    public void theViewersSlideshowSettingsShowTheNewChoice() {
        view();
        host.click(host.current().findViewById(R.id.photo_player_slideshow_btn));
        assertTrue(host.describe(), host.current() instanceof SlideShowSettingsActivity);
        host.click(host.app().getString(R.string.photo_slideshow_effect_title));
        host.click("Fade");
        // After choosing Fade the summary must show only the new effect, not the previous Slide.
        assertTrue(host.describe(), host.text().contains("Fade") && !host.text().contains("Slide"));
    }

    @Test
    public void theViewerMovesAndTheSlideshowAdvances() {
        view();
        // The position text starts with index, separator and count: photo 1 of 3.
        assertTrue(host.text().startsWith("[1,  / , 3"));
        host.key("DPAD_RIGHT");
        assertTrue(host.text().startsWith("[2,"));
        host.key("DPAD_LEFT");
        assertTrue(host.text().startsWith("[1,"));
        // MEDIA_PLAY starts the slideshow and 10.5 s of passed time moves it to photo 2; after
        // MEDIA_PAUSE the same span must leave it there.
        host.key("MEDIA_PLAY");
        host.passTime(10500);
        assertTrue(host.describe(), host.text().startsWith("[2,"));
        host.key("MEDIA_PAUSE");
        host.passTime(10500);
        assertTrue(host.text().startsWith("[2,"));
    }

    @Test
    public void theSlideshowsDefaultMusicPlaysTheStationsDefaultList() {
        // commit writes at once, so the viewer sees the music choice when it starts.
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putString("prefs_photo_slide_show_music_key", "default").commit();
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer the app builds, so the test can ask
        // whether any of them plays without reaching into the app.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        view();
        host.key("MEDIA_PLAY");
        assertTrue(host.waitUntil(() -> players.stream().anyMatch(MediaPlayer::isPlaying), 5000));
        host.key("MEDIA_PAUSE");
        // Pausing the slideshow must also stop the music.
        assertFalse(players.stream().anyMatch(MediaPlayer::isPlaying));
    }

    @Test
    public void photoQualityChoosesOriginalOrThumbnail() {
        // Quality 1 makes the viewer show the optimized label; the value is changed to 0 while on
        // the photo page, and the next viewer opened must not show the label.
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putInt("pref_photo_quality", 1).commit();
        view();
        assertTrue(host.text().contains(host.app().getString(R.string.photo_quality_optimized)));
        host.key("BACK");
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putInt("pref_photo_quality", 0).commit();
        host.click(host.views(MediaCardView.class).get(0));
        assertFalse(host.text().contains(host.app().getString(R.string.photo_quality_optimized)));
    }

    @Test
    public void theInfoPanelShowsThePhoto() {
        view();
        host.click(host.app().getString(R.string.tv_info));
        // The info panel first opens without the image details; the image section must be chosen
        // to show them.
        assertFalse(host.text().contains("image/png"));
        host.click(host.app().getString(R.string.file_info_image));
        String text = host.text();
        // 4 X 3 is the size of the test PNG, and this photo must have no camera section.
        assertTrue(text, text.contains("4 X 3") && text.contains("image/png"));
        assertFalse(text.contains(host.app().getString(R.string.file_info_camera)));
    }
}

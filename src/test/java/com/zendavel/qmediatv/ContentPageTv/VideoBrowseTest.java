/*
 * Checks the video pages of the main page: the classification, share, folder and collection lists,
 * the movie and TV show detail pages, the year filter, sorting, and paging through a long list.
 * Before each test a second-season episode is added to Show A. Several tests also add MP4 files or
 * set modified times before open logs in, so that the NAS lists them. Tests enter a page through
 * open, use sort and filterByYear for the title-bar buttons, and read the result from the rendered
 * text or from the activity on screen.
 */
package com.zendavel.qmediatv.ContentPageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.TestNas;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

import standin.nas.NasStandIn;

/** The video station pages of the main page, against the NAS stand-in. */
public class VideoBrowseTest extends NasTestBase {

    @Before
    public void secondSeason() throws Exception {
        // S02E01 gives Show A a second season, which the detail, share and collection tests look
        // for.
        TestNas.mp4(new File(media, "videos/TV Shows/Show A/S02E01.mp4"), 60);
    }

    /** True when the first text shows before the second. */
    private boolean order(String first, String second) {
        // Waiting for the second text lets the page load, but the wait's result is not used.
        host.waitForText(second, 5000);
        String text = host.text();
        // If either text is missing the result is false; for example, first at 10 and second at 40
        // gives true.
        return text.indexOf(first) >= 0 && text.indexOf(first) < text.indexOf(second);
    }

    /** The sort page from the title bar: picks an order and a field, then Back reloads the list. */
    private void sort(String order, String field) {
        // Title button 1 opens the sort page.
        TestNas.titleButton(host, 1);
        host.click(host.app().getString(com.zendavel.qmediatv.R.string.sort_order));
        host.click(order);
        host.click(host.app().getString(com.zendavel.qmediatv.R.string.sort_type));
        host.click(field);
        host.key("BACK");
        // 1.5 real seconds let the list reload after BACK.
        host.waitReal(1500);
    }

    /** Focuses a menu entry of the main page and enters its page. */
    private void open(String page) {
        TestNas.login(host, nas);
        host.focus(page);
        host.key("DPAD_RIGHT");
        // A real second lets the entered page load its list.
        host.waitReal(1000);
    }

    @Test
    public void classificationShowsVisibleClassesAndOpensDetailOrPlays() throws Exception {
        // Party.mp4 in Home Videos adds a class shown alongside Movies, TV Shows and
        // Uncategorized, while Karaoke must not be listed.
        TestNas.mp4(new File(media, "videos/Home Videos/Party.mp4"), 10);
        open("Classification");
        String text = host.text();
        assertTrue(text, text.contains("Movies") && text.contains("TV Shows") && text.contains("Uncategorized"));
        assertFalse(text.contains("Karaoke"));
        // A movie opens its detail page, while a Home Videos item starts playing at once.
        host.click("Clip One (2020)");
        assertTrue(host.describe(), host.current() instanceof VideoDetailViewActivity);
        host.key("BACK");
        host.click("Home Videos");
        assertTrue(host.waitForText("Party", 5000));
        host.click("Party");
        assertTrue(host.describe(), host.current() instanceof VideoPlayerActivity);
    }

    @Test
    public void shareVideoShowsEveryVideo() {
        open("Share video");
        String text = host.text();
        // Videos at every folder depth must appear, including the loose top-level one.
        for (String title : new String[]{"Clip One (2020)", "loose", "S01E01", "S01E02", "S02E01"}) {
            assertTrue(title + " in " + text, text.contains(title));
        }
        host.click("loose");
        assertTrue(host.describe(), host.current() instanceof VideoPlayerActivity);
    }

    @Test
    public void foldersGoDownAndBackUp() {
        open("Folder");
        assertTrue(host.text().contains("Movies"));
        host.click("Movies");
        assertTrue(host.waitForText("Clip One (2020)", 5000));
        // Inside Movies the top-level loose video must be gone; BACK restores it within the same
        // MainBrowsePageActivity.
        assertFalse(host.text().contains("loose"));
        host.key("BACK");
        assertTrue(host.waitForText("loose", 5000));
        assertTrue(host.current() instanceof MainBrowsePageActivity);
    }

    @Test
    public void collectionsOpenTheirVideos() {
        open("Collection");
        assertTrue(host.text().contains("TV Shows"));
        host.click("TV Shows");
        assertTrue(host.describe(), host.waitForText("S02E01", 5000));
    }

    @Test
    public void movieDetailShowsItsInfoAndPlays() {
        open("Classification");
        host.click("Clip One (2020)");
        assertTrue(host.current() instanceof VideoDetailViewActivity);
        assertTrue(host.describe(), host.waitForText("Clip One (2020)", 5000));
        assertTrue(host.text().contains("2020,"));
        host.click(host.app().getString(com.zendavel.qmediatv.R.string.play));
        assertTrue(host.describe(), host.current() instanceof VideoPlayerActivity);
    }

    @Test
    public void tvShowDetailListsSeasonsAndEpisodes() {
        open("Classification");
        host.click("TV Shows");
        assertTrue(host.waitForText("Show A", 5000));
        host.click("Show A");
        assertTrue(host.current() instanceof VideoDetailViewActivity);
        // Show A has seasons 1 and 2, and two DPAD_DOWN presses move focus into the episode rows.
        assertTrue(host.describe(), host.waitForText("2 seasons", 5000));
        host.key("DPAD_DOWN");
        host.key("DPAD_DOWN");
        assertTrue(host.describe(), host.waitForText("S01E02", 5000));
        assertTrue(host.text().contains("S02E01"));
    }

    /** The filter orb's year list, once it offers the listed year: picks a year and applies. */
    private void filterByYear(String listed, String year) {
        // Title button 2 opens the filter; waiting for the listed year ensures the newly added
        // file's year is offered before a year is picked.
        TestNas.titleButton(host, 2);
        assertTrue(host.describe(), host.waitForText("Year", 5000));
        host.click("Year");
        assertTrue(host.describe(), host.waitForText(listed, 5000));
        host.click(year);
        host.click(host.app().getString(com.zendavel.qmediatv.R.string.apply));
    }

    @Test
    public void filterByYearShowsTheMatchingMovies() throws Exception {
        // Other (1999) adds a second year, so filtering to 2020 must hide it.
        TestNas.mp4(new File(media, "videos/Movies/Other (1999).mp4"), 10);
        open("Classification");
        assertTrue(host.waitForText("Other (1999)", 5000));
        filterByYear("1999", "2020");
        assertTrue(host.describe(), host.waitForText("Clip One (2020)", 5000));
        assertFalse(host.text().contains("Other (1999)"));
    }

    @Test
    public void filterByYearShowsTheShowsWithAnEpisodeOfThatYear() throws Exception {
        // Show B's episode carries 2019 in its name; filtering to 2019 keeps Show B and drops Show
        // A.
        TestNas.mp4(new File(media, "videos/TV Shows/Show B/Show B (2019) S01E01.mp4"), 10);
        open("Classification");
        host.click("TV Shows");
        assertTrue(host.waitForText("Show B", 5000));
        filterByYear("2019", "2019");
        assertTrue(host.describe(), host.waitForText("Show B", 5000));
        assertFalse(host.text().contains("Show A"));
    }

    @Test
    public void sortByNameAndDateBothWays() throws Exception {
        // loose is 1,000,000 ms older than Clip One, so Date imported ascending puts loose first,
        // while name ascending puts Clip One first and descending reverses it.
        new File(media, "videos/loose.mp4").setLastModified(1000000L);
        new File(media, "videos/Movies/Clip One (2020).mp4").setLastModified(2000000L);
        open("Share video");
        assertTrue(order("Clip One (2020)", "loose"));
        sort("Descending", "Name");
        assertTrue(order("loose", "Clip One (2020)"));
        sort("Ascending", "Date imported");
        assertTrue(host.describe(), order("loose", "Clip One (2020)"));
    }

    @Test
    public void seeAllFromHomePagesThroughALongList() throws Exception {
        // 120 files, clip 000 to clip 119, make the list long enough to need more than one page.
        for (int i = 0; i < 120; i++) {
            TestNas.mp4(new File(media, String.format("videos/Many/clip %03d.mp4", i)), 5);
        }
        TestNas.login(host, nas);
        host.key("DPAD_RIGHT");
        String more = host.app().getString(com.zendavel.qmediatv.R.string.more);
        // Moves right at most 20 times, stopping once the More card is on screen.
        for (int i = 0; i < 20 && !host.text().contains(more); i++) {
            host.key("DPAD_RIGHT");
        }
        host.click(host.app().getString(com.zendavel.qmediatv.R.string.more));
        assertTrue(host.describe(), host.current() instanceof ContentGridActivity);
        androidx.leanback.app.VerticalGridSupportFragment grid = (androidx.leanback.app.VerticalGridSupportFragment)
                ((ContentGridActivity) host.current()).getSupportFragmentManager().findFragmentById(com.zendavel.qmediatv.R.id.grid_fragment);
        // The first load fills 99 entries; selecting the last, index 98, makes the grid fetch the
        // next page, after which it must hold 125.
        assertTrue(host.waitUntil(() -> grid.getAdapter().size() == 99, 5000));
        grid.setSelectedPosition(98);
        assertTrue("pages " + grid.getAdapter().size(), host.waitUntil(() -> grid.getAdapter().size() == 125, 5000));
    }

    @Test
    public void anEmptyVideoFolderShowsTheNoFilePlaceholder() throws Exception {
        // The NAS is restarted on a media root whose videos folder is empty, so the share page
        // must show the no-file string.
        nas.stop();
        File empty = tmp.newFolder("empty");
        new File(empty, "videos").mkdirs();
        nas = TestNas.start(empty);
        open("Share video");
        assertTrue(host.describe(), host.waitForText(host.app().getString(com.zendavel.qmediatv.R.string.tv_no_file_video), 5000));
    }
}

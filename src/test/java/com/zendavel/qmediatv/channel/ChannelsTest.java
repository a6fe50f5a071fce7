/*
 * Tests here cover the TV home screen channels. An ACTION_INITIALIZE_PROGRAMS broadcast, or a
 * login, schedules jobs, and host.runJobs runs them. host.tvHome returns the resulting channels
 * and programs as text. program() pulls each program's id out of that text, and host.openProgram
 * opens it as the system would, so the tests can check which screen each program leads to.
 */
package com.zendavel.qmediatv.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.tv.TvContract;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.TestNas;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The TV home screen's channels, through the receiver, the jobs and AppLinkActivity as the system starts them. */
public class ChannelsTest extends NasTestBase {
    private String str(int id) {
        return host.app().getString(id);
    }

    /** Logs in (which schedules the channel sync) and runs the jobs. */
    private String synced() {
        TestNas.login(host, nas);
        host.runJobs();
        // The tvHome text lists each channel and its programs.
        return host.tvHome();
    }

    private long program(String home, String title) {
        // Programs appear as a line "[id] title". Pattern.quote keeps the parentheses in Clip One
        // (2020) literal, so "[7] Clip One (2020)\n" gives 7.
        Matcher m = Pattern.compile("\\[(\\d+)] " + Pattern.quote(title) + "\n").matcher(home);
        assertTrue(title + " in " + home, m.find());
        return Long.parseLong(m.group(1));
    }

    @Test
    public void theBroadcastCreatesTheChannelsAndWithoutANasTheyGo() {
        TestNas.firstRunDone(host);
        TestNas.save(host, nas, "Home NAS", TestNas.PASSWORD, "1");
        // setPackage makes the broadcast explicit, so it reaches this app's own receiver.
        host.app().sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(host.app().getPackageName()));
        host.runJobs();
        String home = host.tvHome();
        for (int channel : new int[]{R.string.recommendatory_video, R.string.recommendatory_photo, R.string.recommendatory_music}) {
            // Each channel must appear as its own line, "channel <name>".
            assertTrue(home, home.contains("channel " + str(channel) + "\n"));
        }

        // Every saved server is deleted, so the next sync finds no NAS and must remove all
        // channels.
        for (QCL_Server server : QmediaShareResource.getSingletonObject().getServerController(host.app()).getServerList()) {
            QmediaShareResource.getSingletonObject().getServerController(host.app()).deleteServer(server.getUniqueID());
        }
        host.app().sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(host.app().getPackageName()));
        host.runJobs();
        assertEquals("", host.tvHome());
    }

    @Test
    public void eachChannelGetsItsProgramsAndASyncReplacesThem() {
        String home = synced();
        program(home, "Clip One (2020)");
        program(home, "Show A");
        program(home, str(R.string.tv_random_music_100));
        program(home, str(R.string.tv_frequently_play_music));
        // Splitting on '[' gives one piece more than there are programs. An equal count after a
        // second sync shows the programs were replaced, not added again.
        int count = home.split("\\[").length;
        host.app().sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(host.app().getPackageName()));
        host.runJobs();
        assertEquals(count, host.tvHome().split("\\[").length);
    }

    @Test
    public void theKeepAliveJobAsksTheStationsSessionCheck() {
        synced();
        String requests = TestNas.requests(nas,
                () -> assertTrue(host.runJobs().toString().contains("VerifySidJobService")));
        // That job must call the photo utility API with a=lastUpdate on the NAS.
        assertTrue(requests, requests.contains("NAS /photo/api/utility.php {a=lastUpdate"));
    }

    @Test
    public void openingAProgramPlaysOrOpensWhatItIs() {
        String home = synced();
        // Each program is opened with no app screens left, as when the system launches it from the
        // home screen.
        host.closeAll();
        host.openProgram(program(home, "Clip One (2020)"));
        assertTrue(host.describe(), host.waitFor(VideoPlayerActivity.class, 10000));
        host.waitForText("0:01", 6000);     // playing, before the process goes
        host.closeAll();
        host.openProgram(program(home, str(R.string.tv_random_music_100)));
        assertTrue(host.describe(), host.waitFor(MusicPlayerActivity.class, 10000));
        host.closeAll();
        host.openProgram(program(home, "Show A"));
        assertTrue(host.describe(), host.waitFor(VideoDetailViewActivity.class, 10000));
        assertTrue(host.describe(), host.waitForText("Show A", 5000));
        host.closeAll();
        // Trip is the photo folder from TestNas.media, and it opens a non-empty grid.
        host.openProgram(program(home, "Trip"));
        assertTrue(host.describe(), host.waitFor(ContentGridActivity.class, 10000));
        assertFalse(host.describe(), host.text().isEmpty());
    }
}

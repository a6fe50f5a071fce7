package com.zendavel.qmediatv.ContentPageTv;

import static org.junit.Assert.assertTrue;

import com.zendavel.qmediatv.AppHost;
import com.zendavel.qmediatv.TestNas;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.nas.NasStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
public class VideoBrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppHost host = new AppHost();
    private NasStandIn nas;

    @Before
    public void setUp() throws Exception {
        nas = TestNas.start(TestNas.media(tmp.newFolder("media")));
        host.app().getSharedPreferences("qbu_preferences", 0).edit().putBoolean("diagnostic_log_enable_internal_debug_mode", true).commit();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestNas.login(host, nas);
    }

    @After
    public void tearDown() {
        nas.stop();
    }

    @Test
    public void explore() {
        for (String page : new String[]{"Share video", "Folder", "Collection", "Classification"}) {
            try { host.focus(page); } catch (RuntimeException e) { System.out.println("ERR " + e); continue; }
            host.waitReal(1500);
            System.out.println("PAGE " + page + "\n" + host.describe());
            host.key("DPAD_RIGHT");
            host.waitReal(1500);
            System.out.println("RIGHT " + page + "\n" + host.describe());
            host.key("BACK");
            host.waitReal(1000);

            System.out.println("BACK " + page + "\n" + host.describe());
        }
    }
}

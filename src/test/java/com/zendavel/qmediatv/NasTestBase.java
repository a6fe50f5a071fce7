package com.zendavel.qmediatv;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.nas.NasStandIn;

/** Tests against the NAS stand-in, started on free ports over a temp folder of tiny media files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
public abstract class NasTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected final AppHost host = new AppHost();
    protected NasStandIn nas;
    protected File media;

    @Before
    public void startNas() throws Exception {
        media = TestNas.media(tmp.newFolder("media"));
        nas = TestNas.start(media);
    }

    @After
    public void stopNas() {
        nas.stop();
    }
}

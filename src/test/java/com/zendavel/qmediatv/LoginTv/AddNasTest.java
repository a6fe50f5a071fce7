package com.zendavel.qmediatv.LoginTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.zendavel.qmediatv.AppHost;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.R;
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
public class AddNasTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppHost host = new AppHost();
    private NasStandIn nas;

    @Before
    public void setUp() throws Exception {
        nas = TestNas.start(TestNas.media(tmp.newFolder("media")));

        QCL_NewPrivacyUtil.setUserSelect(host.app(), 1);
        QCL_RegionUtil.setCurrentSelectRegionToDB(host.app(), 0);
    }

    @After
    public void tearDown() {
        nas.stop();
    }

    @Test
    public void addNasLogsInAndOpensTheMainPage() {
        host.startLauncher();
        host.waitReal(1500);
        com.lanmetro.debugtools.DebugLog.setEnable(true); org.robolectric.shadows.ShadowLog.stream = System.out;
        host.click("Add NAS manually");
        assertTrue(host.current() instanceof EditNasActivity);
        set(R.id.et_edit_nas_hostip, "127.0.0.1");
        set(R.id.et_edit_nas_user_name, TestNas.USER);
        set(R.id.et_edit_nas_password, TestNas.PASSWORD);
        set(R.id.et_edit_nas_port, String.valueOf(nas.port()));
        host.click("Login");
        for (int i = 0; i < 100 && !(host.current() instanceof MainBrowsePageActivity); i++) {
            host.waitReal(200);
        }
        System.out.println(host.describe());
        assertTrue(host.current() instanceof MainBrowsePageActivity);
    }

    private void set(int id, String text) {
        EditText field = host.current().findViewById(id);
        field.setText(text);
    }
}

/*
 * Covers the NAS list, search, adding, editing and deleting saved NASes, and logging in, against
 * the NasStandIn held in nas. Before each test the first run is marked done; a test then saves
 * servers directly through TestNas or fills in the edit screen, and drives the screens by their
 * visible text. Results are checked on the current activity, on its fields, and on the server list
 * read back from the server controller.
 */
package com.zendavel.qmediatv.LoginTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.TestNas;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

import standin.nas.NasStandIn;

/** Finding, saving, managing and logging in to a NAS, against the NAS stand-in. */
public class NasLoginTest extends NasTestBase {
    /**
     * Twenty seconds, the longest a login is given before the test fails.
     */
    private static final long LOGIN_TIME = 20000;


    @Before
    public void setUp() {
        // Runs before each test, so every test starts past the first run.
        TestNas.firstRunDone(host);
    }

    private QBW_ServerController servers() {
        QBW_ServerController controller = QmediaShareResource.getSingletonObject().getServerController(host.app());
        // Every use calls init before the test reads the saved servers.
        controller.init();
        return controller;
    }

    private QCL_Server save(String name, String password, String remember) {
        return TestNas.save(host, nas, name, password, remember);
    }

    /** Starts the app and waits for the NAS list to show the given card, if any. */
    private void toNasList(String card) {
        host.startLauncher();
        // This wait's result is not asserted; the card check below is what fails when the list
        // never appears.
        host.waitFor(NasListActivity.class, 5000);
        if (card != null) {
            assertTrue(host.waitForText(card, 5000));
        }
    }

    /**
     * Fills the four fields of the screen now showing; the caller presses Login.
     */
    private void fill(String hostIp, String user, String password, String port) {
        ((EditText) host.current().findViewById(R.id.et_edit_nas_hostip)).setText(hostIp);
        ((EditText) host.current().findViewById(R.id.et_edit_nas_user_name)).setText(user);
        ((EditText) host.current().findViewById(R.id.et_edit_nas_password)).setText(password);
        ((EditText) host.current().findViewById(R.id.et_edit_nas_port)).setText(port);
    }

    @Test
    public void nasListShowsFiveSavedNasesAndTheEditCard() {
        // Six are saved, but the list shows five cards plus the Edit NAS card.
        for (int i = 1; i <= 6; i++) {
            save("NAS " + i, TestNas.PASSWORD, "1");
        }
        toNasList("Edit NAS");
        String text = host.text();
        int shown = 0;
        for (int i = 1; i <= 6; i++) {
            // Counts the names that appear; "NAS 1" to "NAS 6" don't contain one another, so each
            // adds at most one.
            shown += text.contains("NAS " + i) ? 1 : 0;
        }
        assertEquals(5, shown);
        assertTrue(text.contains("Edit NAS"));
    }

    @Test
    public void savedNasLogsInToTheMainPage() {
        save("Home NAS", TestNas.PASSWORD, "1");
        toNasList("Home NAS");
        host.click("Home NAS");
        assertTrue(host.waitFor(MainBrowsePageActivity.class, LOGIN_TIME));
        assertTrue(host.waitForText("Video", 5000));
    }

    @Test
    public void wrongPasswordShowsLoginFailedWithAWayToModifyTheNas() {
        // Saved with a wrong password, so the login is refused rather than failing to connect.
        save("Home NAS", "wrong", "1");
        toNasList("Home NAS");
        host.click("Home NAS");
        assertTrue(host.describe(), host.waitForText(host.app().getString(R.string.incorrect_username_or_password), LOGIN_TIME));
        host.click(host.app().getString(R.string.modifynasinfo));
        assertTrue(host.current() instanceof EditNasActivity);
        // Modify opens the edit screen filled with the saved address.
        assertEquals("127.0.0.1", ((EditText) host.current().findViewById(R.id.et_edit_nas_hostip)).getText().toString());
    }

    @Test
    public void stoppedNasShowsConnectionFailed() {
        save("Home NAS", TestNas.PASSWORD, "1");
        // Stopped before the app starts, so the click finds no server to reach.
        nas.stop();
        toNasList("Home NAS");
        host.click("Home NAS");
        assertTrue(host.waitForText(host.app().getString(R.string.connect_fail_recommend_you_use_other_connection), LOGIN_TIME));
    }

    @Test
    public void firmwareBelow430IsRefused() throws Exception {
        nas.stop();
        NasStandIn.Settings old = new NasStandIn.Settings();
        // Below 4.3.0, and the refusal message names that minimum.
        old.firmware = "4.2.0";
        nas = TestNas.start(media, old);
        save("Old NAS", TestNas.PASSWORD, "1");
        toNasList("Old NAS");
        host.click("Old NAS");
        assertTrue(host.waitForText("4.3.0", LOGIN_TIME));
        assertFalse(host.current() instanceof MainBrowsePageActivity);
    }

    @Test
    public void searchFindsTheNasAndOpensTheAddScreenFilledIn() {
        toNasList(null);
        host.click("Search NAS");
        assertTrue(host.current() instanceof SearchNasActivity);
        // Either label passes, each waited for up to 12 seconds.
        assertTrue(host.waitForText("NAS (127.0.0.1)", 12000) || host.waitForText("NAS", 12000));
        host.click(nas.settings().name);
        assertTrue(host.current() instanceof EditNasActivity);
        assertEquals("127.0.0.1", ((EditText) host.current().findViewById(R.id.et_edit_nas_hostip)).getText().toString());
        // Choosing the found NAS fills in its address and port.
        assertEquals(String.valueOf(nas.port()), ((EditText) host.current().findViewById(R.id.et_edit_nas_port)).getText().toString());
    }

    @Test
    public void addNasChecksEmptyFieldsThenSavesAndLogsIn() {
        toNasList(null);
        host.click("Add NAS manually");
        // With an empty password the noPassword message shows and nothing is saved.
        fill("127.0.0.1", TestNas.USER, "", String.valueOf(nas.port()));
        host.click("Login");
        assertTrue(host.text().contains(host.app().getString(R.string.noPassword)));
        assertTrue(servers().getServerList().isEmpty());
        host.click(host.app().getString(R.string.confirm));
        // An 11-digit port is refused with noPort.
        fill("127.0.0.1", TestNas.USER, TestNas.PASSWORD, "99999999999");
        host.click("Login");
        assertTrue(host.text().contains(host.app().getString(R.string.noPort)));
        host.click(host.app().getString(R.string.confirm));

        fill("127.0.0.1", TestNas.USER, TestNas.PASSWORD, String.valueOf(nas.port()));
        host.click("Login");
        assertTrue(host.waitFor(MainBrowsePageActivity.class, LOGIN_TIME));
        // One record, holding the entered user, after the successful login.
        ArrayList<QCL_Server> saved = servers().getServerList();
        assertEquals(1, saved.size());
        assertEquals(TestNas.USER, saved.get(0).getUsername());
    }

    @Test
    public void advancedOptionsReachTheAddScreen() {
        toNasList(null);
        host.click("Add NAS manually");
        host.click("Advanced");
        assertTrue(host.current() instanceof LoginSettingsActivity);
        host.click(host.app().getString(R.string.qbu_region_setting));
        host.click(host.app().getString(R.string.qbu_region_china));
        // Choosing China is stored as region 1.
        assertEquals(1, QCL_RegionUtil.getCurrenttSelectRegionFromDB(host.app()));
        assertTrue(host.text().contains("Remember password"));
        // This click unticks Remember password, which the last assert checks as "0".
        host.click("Remember password");
        host.click("SSL");
        host.key("BACK");
        assertTrue(host.current() instanceof EditNasActivity);
        assertTrue(host.text(), host.text().startsWith("[Add NAS manually"));
        // With SSL ticked, the port field switches to 443.
        assertEquals("443", ((EditText) host.current().findViewById(R.id.et_edit_nas_port)).getText().toString());
        host.click("Advanced");
        // SSL is clicked again here, before the plain port is filled in below.
        host.click("SSL");
        host.key("BACK");
        fill("127.0.0.1", TestNas.USER, TestNas.PASSWORD, String.valueOf(nas.port()));
        host.click("Login");
        assertTrue(host.waitFor(MainBrowsePageActivity.class, LOGIN_TIME));
        // The untick from the first visit lasts through the login.
        assertEquals("0", servers().getServerList().get(0).getDoRememberPassword());
    }

    private void openManage(String name) {
        // Opens the manage list and chooses the given NAS; the caller then presses one of its
        // actions.
        host.click("Edit NAS");
        assertTrue(host.current() instanceof EditNasListActivity);
        assertTrue(host.waitForText(name, 5000));
        host.click(name);
    }

    @Test
    public void manageEditChangesTheSavedNasAndLogsIn() {
        // Saved with the password "old", so only the edit can make the login pass.
        save("Home NAS", "old", "1");
        toNasList("Home NAS");
        openManage("Home NAS");
        host.click("Edit");
        assertTrue(host.current() instanceof EditNasActivity);
        ((EditText) host.current().findViewById(R.id.et_edit_nas_password)).setText(TestNas.PASSWORD);
        host.click("Login");
        assertTrue(host.waitFor(MainBrowsePageActivity.class, LOGIN_TIME));
        ArrayList<QCL_Server> saved = servers().getServerList();
        // Editing changes the one record and adds no second one.
        assertEquals(1, saved.size());
        assertEquals(TestNas.PASSWORD, saved.get(0).getPassword());
    }

    @Test
    public void editingAnHttpsNasShowsItsOwnPort() {
        QCL_Server server = save("Home NAS", TestNas.PASSWORD, "1");
        server.setSSL("1");
        server.setSystemSSLPort("443");
        // The system HTTPS port and the user's port differ, so the field shows which one the edit
        // screen uses: 8443.
        server.setUserInputInternalPort("8443");
        servers().updateServer(server.getUniqueID(), server);
        toNasList("Home NAS");
        openManage("Home NAS");
        host.click("Edit");
        assertEquals("8443", ((EditText) host.current().findViewById(R.id.et_edit_nas_port)).getText().toString());
    }

    @Test
    public void manageDeletesASavedNasAfterConfirming() {
        save("Home NAS", TestNas.PASSWORD, "1");
        toNasList("Home NAS");
        openManage("Home NAS");
        host.click("Delete");
        assertTrue(host.text().contains(host.app().getString(R.string.confirm_to_delete_nas)));
        // After OK the record is gone and the list is back; the card gets up to 5 seconds to leave
        // the screen.
        host.click("OK");
        assertTrue(servers().getServerList().isEmpty());
        assertTrue(host.current() instanceof NasListActivity);
        assertTrue(host.describe(), host.waitUntil(() -> !host.text().contains("Home NAS"), 5000));
    }
}

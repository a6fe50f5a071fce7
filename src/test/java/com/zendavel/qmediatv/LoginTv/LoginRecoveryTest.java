/*
 * Drives logins that stop for an extra step, each against a NasStandIn restarted with the settings
 * the test needs: an untrusted certificate, forced HTTPS, two-step verification by code, mail or
 * security question, stations to install or enable, and the Multimedia Console switched off. A
 * test first calls nas() to restart the server, then clickNas() to save the NAS and press its
 * card, then answers the prompt and waits for the main page or the screen it expects. The saved
 * server record and the server's settings are read back to check what the login changed.
 */
package com.zendavel.qmediatv.LoginTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.LoginTv.InstallEnable.InstallEnableActivity;
import com.zendavel.qmediatv.LoginTv.MmcErrorHandle.MmcErrorHandleActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasTestBase;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.TestNas;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.nas.NasStandIn;

/** Logging in when the NAS asks for more: its certificate, HTTPS, a second step, stations, the Multimedia Console. */
public class LoginRecoveryTest extends NasTestBase {
    private String str(int id) {
        return host.app().getString(id);
    }

    /** Restarts the stand-in with these settings changed. */
    private void nas(java.util.function.Consumer<NasStandIn.Settings> change) throws Exception {
        // Stops the running server before starting one with fresh Settings; the change is applied
        // last, so it can override sslPort and keystore too.
        nas.stop();
        NasStandIn.Settings settings = new NasStandIn.Settings();
        settings.sslPort = 0;
        settings.keystore = new java.io.File(tmp.getRoot(), "nas.p12");
        change.accept(settings);
        nas = TestNas.start(media, settings);
    }

    private void clickNas(boolean ssl) {
        // Remembers the password by default, so the card logs in directly.
        clickNas(ssl, "1");
    }

    /** Starts the app with the NAS saved (over HTTPS when asked, password remembered or not) and clicks its card. */
    private void clickNas(boolean ssl, String remember) {
        TestNas.firstRunDone(host);
        QCL_Server server = TestNas.save(host, nas, "Home NAS", TestNas.PASSWORD, remember);
        if (ssl) {
            // For HTTPS the record's SSL flag and all three of its port fields point at the
            // server's HTTPS port, and updateServer stores the change before the card is clicked.
            server.setSSL("1");
            server.setPort(String.valueOf(nas.sslPort()));
            server.setSystemSSLPort(String.valueOf(nas.sslPort()));
            server.setUserInputInternalPort(String.valueOf(nas.sslPort()));
            QmediaShareResource.getSingletonObject().getServerController(host.app()).updateServer(server.getUniqueID(), server);
        }
        TestNas.clickNas(host, "Home NAS");
        if (remember.equals("0")) {     // the card opens the NAS's page, to log in from
            assertTrue(host.describe(), host.waitFor(EditNasActivity.class, 5000));
            host.click(str(R.string.login));
        }
    }

    private boolean loggedIn() {
        // Waits up to 20 seconds for the main browse page, the sign that a login finished.
        return host.waitFor(MainBrowsePageActivity.class, 20000);
    }

    private QCL_Server saved() {
        return QmediaShareResource.getSingletonObject().getServerController(host.app()).getServerList().get(0);
    }

    @Test
    public void anUntrustedCertificateIsAcceptedOrRefused() throws Exception {
        nas(s -> { });
        clickNas(true);
        assertTrue(host.describe(), host.waitForText(str(R.string.cannot_confirm_address_is_secure), 20000));
        // Cancelling must leave the app off the main page even after a second of real time.
        host.click(str(R.string.cancel));
        host.waitReal(1000);
        assertFalse(host.current() instanceof MainBrowsePageActivity);

        // Nothing was accepted, so the next try must ask again.
        host.click("Home NAS");
        assertTrue(host.describe(), host.waitForText(str(R.string.cannot_confirm_address_is_secure), 20000));
        host.click(str(R.string.confirm));
        assertTrue(host.describe(), loggedIn());
        // The confirmation is recorded on the saved server.
        assertTrue(saved().isSslCertificatePass());
    }

    @Test
    public void forcedHttpsSwitchesTheNasToItsHttpsPort() throws Exception {
        nas(s -> s.forceSsl = true);
        // The NAS is saved over plain HTTP; the app must find out that HTTPS is forced and still
        // ask about the certificate on the HTTPS port.
        clickNas(false);
        assertTrue(host.describe(), host.waitForText(str(R.string.https_is_enable_on_your_nas), 20000));
        host.click(str(R.string.confirm));
        assertTrue(host.describe(), host.waitForText(str(R.string.cannot_confirm_address_is_secure), 20000));
        host.click(str(R.string.confirm));
        assertTrue(host.describe(), loggedIn());
        // The switch is stored: SSL on and the port moved to the HTTPS port.
        assertEquals("1", saved().getSSL());
        assertEquals(String.valueOf(nas.sslPort()), saved().getPort());
    }

    private void enterCode(String code) {
        // Fills the security-code field of the open dialog and presses its login button.
        EditText field = host.dialog().findViewById(R.id.edittext_SecurityCodeInput);
        field.setText(code);
        host.click(host.dialog().findViewById(R.id.button_Login));
    }

    @Test
    public void twoStepRefusesAWrongCodeAndTakesTheMailedOne() throws Exception {
        nas(s -> s.twoStep = true);
        clickNas(false, "0");     // the logins after the second step then carry no qtoken
        assertTrue(host.describe(), host.waitForText(str(R.string.two_step_verification), 20000));
        // Enters a code other than the mailed one: if the mail holds 000000, 111111 is entered,
        // otherwise 000000.
        enterCode("000000".equals(code()) ? "111111" : "000000");
        assertTrue(host.describe(), host.waitForText(str(R.string.incorrect_security_code_please_try_again), 10000));
        host.click(str(R.string.confirm));
        // After the error is confirmed, the mailed code must be accepted.
        enterCode(code());
        assertTrue(host.describe(), loggedIn());     // the login goes on to the main page
    }

    @Test
    public void twoStepThenListsTheStationsToInstall() throws Exception {
        nas(s -> {
            s.twoStep = true;
            s.installed = new LinkedHashSet<>(Arrays.asList("video"));
        });
        clickNas(false);
        assertTrue(host.describe(), host.waitForText(str(R.string.two_step_verification), 20000));
        enterCode(code());
        // After verification the missing stations are offered; only video is installed, so Music
        // Station is listed.
        assertTrue(host.describe(), host.waitFor(InstallEnableActivity.class, 20000));
        assertTrue(host.describe(), host.waitForText(str(R.string.music_station), 5000));
    }

    private String code() {
        // The code is the first run of six digits in the server's last mail; when there is none,
        // the assert fails and shows the mail text.
        Matcher m = Pattern.compile("(\\d{6})").matcher(nas.lastMail());
        assertTrue(nas.lastMail(), m.find());
        return m.group(1);
    }

    @Test
    public void twoStepMailsANewCodeOnRequest() throws Exception {
        nas(s -> {
            s.twoStep = true;
            s.twoStepRecovery = "mail";
        });
        clickNas(false);
        assertTrue(host.describe(), host.waitForText(str(R.string.two_step_verification), 20000));
        // Keeps the mail from before the request, to tell a new one apart from it.
        String first = nas.lastMail();
        host.click(host.dialog().findViewById(R.id.button_VerifyAnotherWay));
        host.click(str(R.string.confirm));
        // Success means a different last mail within 10 seconds.
        assertTrue(host.describe(), host.waitUntil(() -> !nas.lastMail().equals(first), 10000));
    }

    @Test
    public void twoStepTakesTheSecurityAnswerInstead() throws Exception {
        nas(s -> s.twoStep = true);
        clickNas(false, "0");
        assertTrue(host.describe(), host.waitForText(str(R.string.two_step_verification), 20000));
        host.click(host.dialog().findViewById(R.id.button_VerifyAnotherWay));
        // Verify another way switches the dialog to the security question.
        assertTrue(host.describe(), host.waitUntil(() -> host.dialog() != null
                && host.dialog().findViewById(R.id.edittext_SecurityAnswerInput) != null, 10000));
        // The answer typed next must be one the server accepts for this question.
        assertTrue(host.describe(), host.text().contains("Name of your first pet?"));
        ((EditText) host.dialog().findViewById(R.id.edittext_SecurityAnswerInput)).setText("Rex");
        host.click(host.dialog().findViewById(R.id.button_Login));
        assertTrue(host.describe(), loggedIn());     // the login goes on to the main page
    }

    @Test
    public void stationsNotInstalledOrEnabledAreInstalledWithProgressAndLoginFollows() throws Exception {
        nas(s -> {
            // Video is installed but not enabled, music is not installed, and photo is neither.
            s.installed = new LinkedHashSet<>(Arrays.asList("video"));
            s.enabled = new LinkedHashSet<>();
        });
        clickNas(false);
        assertTrue(host.describe(), host.waitFor(InstallEnableActivity.class, 20000));
        assertTrue(host.describe(), host.waitForText(str(R.string.music_station), 5000));
        // Selects video and music, then Continue; photo is left out, so it must stay uninstalled.
        for (int station : new int[]{R.string.video_station, R.string.music_station, R.string.str_continue}) {
            host.focus(str(station));
            host.key("DPAD_CENTER");
        }
        assertTrue(host.describe(), host.waitForText(str(R.string.installing_enabling), 5000));
        assertTrue(host.describe(), loggedIn());
        // Selecting video enabled it and selecting music installed it.
        assertTrue(nas.settings().installed.contains("music") && nas.settings().enabled.contains("video"));
        assertFalse(nas.settings().installed.contains("photo"));
    }

    @Test
    public void theMultimediaConsoleNoticeOpensWhenItIsOff() throws Exception {
        nas(s -> s.mmc = false);
        clickNas(false);
        assertTrue(host.describe(), host.waitFor(MmcErrorHandleActivity.class, 20000));
        // The console is switched on in the running server's settings before Continue, so the
        // retried login can pass.
        nas.settings().mmc = true;
        host.click(str(R.string.str_continue));
        assertTrue(host.describe(), loggedIn());
    }

    @Test
    public void aStationPageInstallsItsStation() throws Exception {
        // Music Station is missing, so the music page offers Install.
        nas(s -> s.installed = new LinkedHashSet<>(Arrays.asList("video", "photo")));
        clickNas(false);
        assertTrue(host.describe(), loggedIn());
        // Moving right from My music enters its page, and a second of real time lets it draw.
        host.focus("My music");
        host.key("DPAD_RIGHT");
        host.waitReal(1000);
        assertTrue(host.describe(), host.text().toString().contains(str(R.string.install)));
        host.click(str(R.string.install));
        assertTrue(host.describe(), host.waitUntil(() -> nas.settings().installed.contains("music"), 20000));
    }

    @Test
    public void afterLoginTheSavedNasGetsTheAddressesTheNasReports() throws Exception {
        nas(s -> { });
        TestNas.login(host, nas);
        // The saved record's internal HTTPS port is filled in from what the server reports after
        // login, within 10 seconds.
        assertTrue(host.waitUntil(() -> nas.sslPort() == saved().getInternalHttpsPort(), 10000));
    }
}

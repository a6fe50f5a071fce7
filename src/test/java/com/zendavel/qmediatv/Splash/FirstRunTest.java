/*
 * Tests here follow the app from launch through its first-run screens: splash, privacy policy,
 * region choice and the NAS list. They check each step with host.current() and the stored consent
 * and region. toPrivacy starts the launcher and waits 1.5 s of real time, past the splash, which
 * is where most tests begin. After the region is applied, a second launch goes straight to the NAS
 * list.
 */
package com.zendavel.qmediatv.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.zendavel.qmediatv.AppHost;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.LoginTv.PrivacyPolicyActivity;
import com.zendavel.qmediatv.LoginTv.RegionInitActivity;
import com.zendavel.qmediatv.QmediaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.Security;
import java.util.List;

/** App start and the first-run steps: splash, privacy policy, region, NAS list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
public class FirstRunTest {
    private final AppHost host = new AppHost();

    @Test
    public void appInitPutsConscryptFirst() {
        assertTrue(host.app() instanceof QmediaApplication);
        // The first entry of Security.getProviders() has the highest priority, so app init must
        // have inserted Conscrypt at the front.
        assertEquals("Conscrypt", Security.getProviders()[0].getName());
    }

    @Test
    public void splashShowsForAboutTwoSecondsThenPrivacyOnFirstStart() {
        host.startLauncher();
        assertTrue(host.current() instanceof SplashActivity);
        host.waitReal(1500);
        // After 1.5 s of real time, the splash must have given way to the privacy screen.
        assertTrue(host.current() instanceof PrivacyPolicyActivity);
        assertTrue(host.text().contains("https://www.example.com/eula"));
        assertTrue(host.text().contains("https://www.example.com/privacy"));
    }

    @Test
    public void acceptStoresConsentAndOpensRegionChoice() {
        toPrivacy();
        host.key("DPAD_CENTER");     // focus starts on Accept
        assertTrue(QCL_NewPrivacyUtil.isUserAccept(host.app()));
        assertTrue(host.current() instanceof RegionInitActivity);
    }

    @Test
    public void notNowAndBackLeaveToTheHomeScreenWithoutConsent() {
        toPrivacy();
        host.click("Not now");
        // Not now and BACK must each lead to exactly one HOME intent sent out of the app.
        assertHome(host.outside());
        host.key("BACK");
        assertHome(host.outside());
        assertFalse(QCL_NewPrivacyUtil.isUserAccept(host.app()));
        // No consent is stored, and the privacy screen is still the current one.
        assertTrue(host.current() instanceof PrivacyPolicyActivity);
    }

    @Test
    public void applyStoresTheRegionAndTheNextStartGoesStraightToTheNasList() {
        toPrivacy();
        host.click("Accept");
        host.click("China");
        host.click("Apply");
        // Choosing China stores region 1.
        assertEquals(1, QCL_RegionUtil.getCurrenttSelectRegionFromDB(host.app()));
        assertTrue(host.current() instanceof NasListActivity);

        host.closeAll();
        host.startLauncher();
        // Consent and region are now stored, so this launch must skip privacy and region and open
        // the NAS list.
        host.waitReal(1500);
        assertTrue(host.current() instanceof NasListActivity);
    }

    @Test
    public void nasListOpensEmptyWithItsTwoButtons() {
        toPrivacy();
        host.click("Accept");
        host.click("Apply");
        // Applying without choosing stores region 0.
        assertEquals(0, QCL_RegionUtil.getCurrenttSelectRegionFromDB(host.app()));
        // With no saved servers, the list's text holds only its two buttons.
        assertEquals("[Search NAS, Add NAS manually]", host.text());
    }

    private void toPrivacy() {
        host.startLauncher();
        host.waitReal(1500);
    }

    private static void assertHome(List<Intent> outside) {
        assertEquals(1, outside.size());
        assertTrue(outside.get(0).hasCategory(Intent.CATEGORY_HOME));
    }
}

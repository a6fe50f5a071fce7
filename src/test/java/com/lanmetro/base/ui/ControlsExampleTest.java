/*
 * Drives ControlsExample on a TV configuration through AppHost, which starts it as one of the
 * app's activities, clicks its views and answers its permission prompts. JUnit makes a new
 * instance for each test, so each test gets a fresh AppHost that clears the app's singletons, and
 * start() runs before each one. Each test then checks the status line and the library's windows,
 * and the assertions pass host.describe() as their message so that a failure prints the screen.
 */
package com.lanmetro.base.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.zendavel.qmediatv.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The library's three controls, through the example that hosts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
public class ControlsExampleTest {
    private final AppHost host = new AppHost();

    @Before
    public void start() {
        host.startOwn(ControlsExample.class);
    }

    /**
     * True only if every given text occurs in the top screen's visible text, and true when no text
     * is given. host.text() is a list printed as a string, so a match is by substring.
     */
    private boolean shows(String... texts) {
        for (String text : texts) {
            if (!host.text().contains(text)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void passcodeOkNeedsADigitInEachFieldAndCancelCloses() {
        host.click("Passcode");
        AlertDialog dialog = (AlertDialog) host.dialog();
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        int[] fields = {R.id.passcode_1, R.id.passcode_2, R.id.passcode_3, R.id.passcode_4};
        // Each field is checked before it is filled: OK stays disabled through three digits and
        // turns on only with the fourth. The digits 1 to 4 make the code "1234".
        for (int i = 0; i < fields.length; i++) {
            assertFalse(ok.isEnabled());
            ((EditText) dialog.findViewById(fields[i])).setText(String.valueOf(i + 1));
        }
        assertTrue(ok.isEnabled());
        host.click(ok);
        assertTrue(host.describe(), shows("passcode 1234"));
        assertNull(host.dialog());

        host.click("Passcode");
        // Cancel is found by the app's own string, so this step follows that resource's text.
        host.click(host.app().getString(R.string.cancel));
        assertTrue(host.describe(), shows("passcode cancelled"));
        assertNull(host.dialog());
    }

    @Test
    public void thePagerShowsItsPagesAndTheSelectedDotFollows() {
        // The first page shows at start, before any input.
        assertTrue(host.describe(), shows("Find", "Step 1", "Find your NAS"));
        ViewPager pager = host.current().findViewById(R.id.qbu_pagerTutorial);
        // A height above 0 shows the pager was laid out with its page content.
        assertTrue("pager height " + pager.getHeight(), pager.getHeight() > 0);
        // Only visible image buttons in the top window are collected, so the three found are the
        // dots.
        List<ImageButton> dots = host.views(ImageButton.class);
        assertEquals(3, dots.size());
        // Clicking the second dot selects page two; the chosen dot then uses svg_ic_dot_a and the
        // others svg_ic_dot_n.
        host.click(dots.get(1));
        assertTrue(host.describe(), shows("Log in", "Step 2", "Log in to it"));
        assertEquals(R.drawable.svg_ic_dot_a, shadowOf(dots.get(1).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.svg_ic_dot_n, shadowOf(dots.get(0).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, host.current().findViewById(R.id.button_setup_container).getVisibility());

        // Keys go to the focused view, so the pager takes focus first; DPAD_RIGHT from item 1
        // moves to item 2, the last page.
        pager.requestFocus();
        host.key("DPAD_RIGHT");
        assertEquals(2, pager.getCurrentItem());
        assertTrue(host.text().contains("Play your media"));
        assertEquals(R.drawable.svg_ic_dot_a, shadowOf(dots.get(2).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.button_setup_container).getVisibility());
    }

    @Test
    public void aGrantedPermissionReachesTheCallback() {
        host.click("Microphone");
        // The library turns the type code 160 into this single permission string.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, host.permissionRequest());
        host.answerPermissions(true);
        assertTrue(host.describe(), shows("microphone granted"));
        // Once the permission is granted, a second click asks nothing, and the status stays the
        // same.
        host.click("Microphone");
        assertNull(host.permissionRequest());
        assertTrue(host.describe(), shows("microphone granted"));
    }

    @Test
    public void deniedTwiceThePermissionLeadsToTheSettingsPage() {
        host.click("Microphone");
        // AppHost's first denial turns the rationale flag on, and the library shows no dialog at
        // this point.
        host.answerPermissions(false);
        assertTrue(host.describe(), shows("denied [160]"));
        assertNull(host.dialog());

        // With the rationale flag now on, the second click brings up the library's dialog before
        // the system request.
        host.click("Microphone");
        host.click(host.app().getString(android.R.string.ok));     // the app explains first
        // After this second denial AppHost turns the rationale flag off, and the library answers
        // with its dialog that points to the settings page.
        host.answerPermissions(false);
        assertEquals(host.app().getString(R.string.qbu_permission_denied_direct_to_setting_title),
                shadowOf((AlertDialog) host.dialog()).getTitle());
        host.click(host.app().getString(android.R.string.ok));
        // The settings screen belongs to another app, so AppHost records its intent in outside()
        // instead of starting it.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.outside().get(0).getAction());
        // The status still reads "denied [160]" after the second denial.
        assertTrue(host.describe(), shows("denied [160]"));
    }
}

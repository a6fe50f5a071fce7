/*
 * Stand-in for androidx.leanback.preference's LeanbackPreferenceFragment (not served by Maven
 * Central): one preference screen whose clicks on sub-screens and fragments go to the settings
 * fragment that hosts it.
 */
package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}

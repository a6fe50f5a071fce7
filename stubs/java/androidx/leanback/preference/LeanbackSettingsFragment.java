/*
 * Stand-in for androidx.leanback.preference's LeanbackSettingsFragment (not served by Maven
 * Central): a framework fragment that shows one preference screen at a time, under the tag that the
 * library gives it. Opening another screen, or a list preference's choices, stacks it; Back returns
 * to the previous one before it reaches the activity.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback, PreferenceFragment.OnPreferenceStartScreenCallback,
        PreferenceFragment.OnPreferenceDisplayDialogCallback {
    private static final String PREFERENCE_FRAGMENT_TAG = "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";
    private final int mContainerId = View.generateViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the screens go in a child, as a <fragment> tag gives the root view the tag's id
        FrameLayout root = new RootView(inflater.getContext());
        FrameLayout screens = new FrameLayout(inflater.getContext());
        screens.setId(mContainerId);
        root.addView(screens);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public abstract void onPreferenceStartInitialScreen();

    public void startPreferenceFragment(Fragment fragment) {
        android.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentById(mContainerId) != null) {
            transaction.addToBackStack(null).replace(mContainerId, fragment, PREFERENCE_FRAGMENT_TAG);
        } else {
            transaction.add(mContainerId, fragment, PREFERENCE_FRAGMENT_TAG);
        }
        transaction.commit();
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragment caller, Preference pref) {
        if (!(pref instanceof ListPreference)) {
            return false;
        }
        Fragment choices = LeanbackListPreferenceDialogFragment.newInstanceSingle(pref.getKey());
        choices.setTargetFragment(caller, 0);
        startPreferenceFragment(choices);
        return true;
    }

    private class RootView extends FrameLayout {
        RootView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (super.dispatchKeyEvent(event)) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isAdded()
                    && getChildFragmentManager().getBackStackEntryCount() > 0) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    getChildFragmentManager().popBackStack();
                }
                return true;
            }
            return false;
        }
    }
}

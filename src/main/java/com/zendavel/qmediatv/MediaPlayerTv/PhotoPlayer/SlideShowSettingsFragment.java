/*
 * Leanback settings screen for slideshow options, built from the prefs_slideshow_settings
 * resource. Each PrefFragment gets the resource id and an optional root key in its arguments.
 * Through a Bridge, it pushes itself onto the parent's stack when attached and pops off when
 * detached, so findPreference searches the most recently attached page. When started, a page shows
 * each list's chosen entry as its summary, and choosing the play item sets result 2 and finishes
 * the activity.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.zendavel.qmediatv.R;

import java.util.Stack;

public class SlideShowSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment{
    /**
     * The result code the caller receives when the user chooses to start the slideshow.
     */
    public static final int RESULT_START_SLIDE_SHOW                = 2;
    /**
     * The top entry is the page that findPreference searches; peek on an empty stack throws
     * EmptyStackException, so at least one page must be attached.
     */
    private final Stack<Fragment> fragments = new Stack<>();
    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root makes the page load the whole resource.
        PreferenceFragment fragment =
                buildPreferenceFragment(R.xml.prefs_slideshow_settings, null);
        startPreferenceFragment(fragment);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment pf, PreferenceScreen ps) {
        // A nested screen reuses the same resource rooted at the screen's key; returning true
        // marks the navigation as handled.
        PreferenceFragment fragment =
                buildPreferenceFragment(R.xml.prefs_slideshow_settings, ps.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return ((PreferenceFragment) fragments.peek()).findPreference(key);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Returning false leaves fragment-type preferences unhandled by this container.
        return false;
    }

    /**
     * An inner class, so the static PrefFragment can reach the outer fragment's stack through an
     * instance of it.
     */
    private class Bridge {
        public void push(Fragment fragment) {
            if (fragments != null){
                fragments.push(fragment);
            }
        }

        public void pop() {
            if (fragments != null){
                fragments.pop();
            }
        }
    }


    /**
     * Passes its values through arguments rather than fields so the page can read them back in
     * onCreatePreferences.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        ((PrefFragment)fragment).setBridge(new Bridge());
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }




    public static class PrefFragment extends LeanbackPreferenceFragment {
        private Bridge m_Bridge = null;

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");
            // Without a root the full resource is added; with one, only the subtree under that key
            // is set.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
            scrollToPreference("pref_play_btn");
        }

        @Override
        public void onStart() {
            super.onStart();

            // The casts assume these keys exist as ListPreference entries; each summary then shows
            // the label for the currently stored value.
            ListPreference slideShowEffectPref = (ListPreference)findPreference("prefs_photo_slide_show_effect_key");
            ListPreference slideShowTimePref = (ListPreference)findPreference("prefs_photo_slide_show_time_key");
            ListPreference slideShowMusicPref = (ListPreference)findPreference("prefs_photo_slide_show_music_key");

            slideShowEffectPref.setSummary(slideShowEffectPref.getEntry());
            slideShowTimePref.setSummary(slideShowTimePref.getEntry());
            slideShowMusicPref.setSummary(slideShowMusicPref.getEntry());
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            //play
            if(preference.getKey().equals("pref_play_btn")){
                getActivity().setResult(RESULT_START_SLIDE_SHOW);
                getActivity().finish();
                return true;
            }
            return super.onPreferenceTreeClick(preference);
        }


        @Override
        public void onAttach(Context context) {
            // Pushes before calling super, so the page is on the stack by the time the framework
            // continues attaching it.
            bridge().push(PrefFragment.this);
            super.onAttach(context);
        }

        @Override
        public void onAttach(Activity activity) {
            // The version check means this method pushes only below M, while onAttach(Context)
            // pushes on M and later, so one attach on those versions is not counted twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                bridge().push(PrefFragment.this);
            }

            super.onAttach(activity);
        }

        @Override
        public void onDetach() {

            // Pops the entry pushed on attach, so the stack top stays on the most recently
            // attached page.
            m_Bridge.pop();
            super.onDetach();
        }

        public void setBridge(Bridge bridge) {
            m_Bridge = bridge;
        }

        /**
         * If no bridge was set, one is built from the parent when that parent is a
         * SlideShowSettingsFragment; otherwise this returns null.
         */
        private Bridge bridge() {
            if (m_Bridge == null && getParentFragment() instanceof SlideShowSettingsFragment) {
                m_Bridge = ((SlideShowSettingsFragment) getParentFragment()).new Bridge();
            }
            return m_Bridge;
        }
    }
}

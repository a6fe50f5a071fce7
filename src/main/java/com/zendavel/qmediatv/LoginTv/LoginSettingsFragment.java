/*
 * Leanback settings host for the login options: SSL, remember password and a region choice. Each
 * visible page is a PrefFragment inflated from one XML resource, optionally rooted at a nested
 * screen. Every page gets a Bridge bound to this outer instance, so all pages read and write the
 * same two flag fields and the same region list. Pages push themselves onto a shared stack when
 * attached and pop when detached. findPreference looks preferences up on the page at the top of
 * that stack. A region pick is stored through QCL_RegionUtil and is followed by a synthetic Back
 * key that leaves the region page.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.RadioPreference;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.util.ArrayList;
import java.util.Stack;

public class LoginSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment{
    private static final String PREF_LOGIN_REMEMBER_PASSWORD = "prefs_login_remember_password";
    private static final String PREF_LOGIN_SSL = "prefs_login_ssl";
    private static final String PREF_LOGIN_REGION = "pref_login_region";
    /**
     * Both flags are overwritten by setData from the host activity. Pages read them when their
     * preferences are created.
     */
    private boolean mIsSslOn = false;
    private boolean mIsRememberPassword = true;
    /**
     * Shared by every page through the bridge. It is cleared and refilled whenever a region screen
     * is built, so a radio entry's position equals its index in the pref_region array.
     */
    private ArrayList<RadioPreference> mRegionPrefList = new ArrayList<RadioPreference>();
    /**
     * Holds the attached pages in attach order, so the top is the page attached most recently.
     */
    private final Stack<Fragment> fragments = new Stack<>();

    /**
     * One settings page. m_Bridge must be set, by setBridge or ensureBridge in onAttach, before
     * onCreatePreferences runs, because that method reads the flags through it.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        private Bridge m_Bridge = null;
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            String root = null;
            if (getArguments() != null){
                root = getArguments().getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", null);
            }
            // A null root means the page shows the whole top-level hierarchy.
            // buildPreferenceFragment() with no arguments sets no arguments at all. Otherwise only
            // the subtree under the given key is shown.
            if (root == null) {
                addPreferencesFromResource(R.xml.prefs_login_settings);
            } else {
                setPreferencesFromResource(R.xml.prefs_login_settings, root);
            }

            CheckBoxPreference ssl_CheckBoxPreference = (CheckBoxPreference) findPreference(PREF_LOGIN_SSL);
            if (ssl_CheckBoxPreference != null){
                ssl_CheckBoxPreference.setChecked(m_Bridge.getIsSslOn());
            }

            CheckBoxPreference rememberPassWordPreference = (CheckBoxPreference) findPreference(PREF_LOGIN_REMEMBER_PASSWORD);
            if (rememberPassWordPreference != null){
                rememberPassWordPreference.setChecked(m_Bridge.getIsRememberPassword());
            }

            // Where the region screen is present, it is filled in code with a description and one
            // radio entry per region.
            PreferenceScreen regionPreferenceScreen = (PreferenceScreen) findPreference(PREF_LOGIN_REGION);
            if (regionPreferenceScreen != null) {
                initRegionPreferenceScreen(regionPreferenceScreen, QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity()));
            }
        }


        private class DescriptionPreference extends Preference{
            public DescriptionPreference(Context context){
                super(context);
            }

            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);
                int textColor=0;
                // The getColor overload that takes a Theme exists only from API 23. Older versions
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textColor = holder.itemView.getContext().getResources().getColor(R.color.text_login_page_content, null);
                } else {
                    textColor = holder.itemView.getContext().getResources().getColor(R.color.text_login_page_content);
                }
                TextView titleTextView = (TextView) holder.findViewById(android.R.id.title);
                // Lets the long region description wrap onto up to five lines instead of being cut
                // to one.
                titleTextView.setMaxLines(5);
                titleTextView.setSingleLine(false);
                titleTextView.setTextColor(textColor);

            }

        }

        /**
         * Adds a non-selectable description, then one radio entry per pref_region string, checking
         * the one at the stored index. A negative stored index is treated as 0: with -1, the first
         * entry is checked and shown as the summary. An index at or past the array length sets no
         * summary and checks no entry.
         */
        private PreferenceScreen initRegionPreferenceScreen(PreferenceScreen preferenceScreen, int currentSelectRegionIndex){
            String[] regionArray = getResources().getStringArray(R.array.pref_region);
            String regionDescription = getResources().getString(R.string.qbu_region_description);
            Preference descriptionPreference = new DescriptionPreference(getActivity());
            descriptionPreference.setTitle(regionDescription);
            descriptionPreference.setSelectable(false);
            preferenceScreen.addPreference(descriptionPreference);
            int currentIndex = 0;
            if(currentSelectRegionIndex < 0){
                currentIndex = 0;
            }else{
                currentIndex = currentSelectRegionIndex;
            }
            if(currentIndex < regionArray.length && currentIndex > -1){
                preferenceScreen.setSummary(regionArray[currentIndex]);
            }
            // Clearing first keeps list positions equal to region indices, which
            // onPreferenceTreeClick relies on when it saves a selection.
            m_Bridge.getRegionPrefList().clear();
            for(int i = 0; i < regionArray.length; i++){
                RadioPreference radioPreference = new RadioPreference(getActivity());
                radioPreference.setTitle( regionArray[i]);
                radioPreference.setLayoutResource(R.layout.leanback_list_preference_item_single);
                radioPreference.setChecked(i == currentIndex);
                preferenceScreen.addPreference(radioPreference);
                m_Bridge.getRegionPrefList().add(radioPreference);
            }
            return preferenceScreen;
        }


        @Override
        public boolean onPreferenceTreeClick(final Preference preference) {
            // Radio entries built in code have no key, so a null key marks a region choice. Its
            // position in the shared list is the region index saved; clicking the third entry
            // stores 2. A Back key-up is then dispatched to leave the region page.
            if (preference.getKey() == null){
                if(m_Bridge.getRegionPrefList().contains(preference)){
                    int currentSelectIndex = m_Bridge.getRegionPrefList().indexOf(preference);
                    QCL_RegionUtil.setCurrentSelectRegionToDB(getActivity(),currentSelectIndex);
                    KeyEvent backEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK );
                    getActivity().dispatchKeyEvent(backEvent);
                }
            }
            else if (preference.getKey().equals(PREF_LOGIN_SSL)) {
                // The checkbox's current state is written through the bridge into the outer
                // fields, which the activity returns on Back.
                m_Bridge.setIsSslOn(((CheckBoxPreference) findPreference(PREF_LOGIN_SSL)).isChecked());
            }
            else if (preference.getKey().equals(PREF_LOGIN_REMEMBER_PASSWORD)) {
                m_Bridge.setIsRememberPassword(((CheckBoxPreference) findPreference(PREF_LOGIN_REMEMBER_PASSWORD)).isChecked());
            }

            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onAttach(Context context) {
            ensureBridge();
            m_Bridge.push(this);
            super.onAttach(context);
        }

        // Before API 23 only onAttach(Activity) is called
        @Override
        public void onAttach(Activity activity) {
            // From API 23 onward, onAttach(Context) has already pushed this page. The version
            // check keeps it from being pushed a second time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ensureBridge();
                m_Bridge.push(this);
            }
            super.onAttach(activity);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Refreshes the region summary on return from the region page, because a new region
            // may have been stored there. A negative stored value again shows the first region.
            PreferenceScreen regionPreferenceScreen = (PreferenceScreen) findPreference(PREF_LOGIN_REGION);
            if (regionPreferenceScreen != null){
                int currenttSelectRegionIndex = QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity());
                String[] regionArray = getResources().getStringArray(R.array.pref_region);
                if ( currenttSelectRegionIndex < 0){
                    currenttSelectRegionIndex = 0;
                }
                if(currenttSelectRegionIndex > -1  && currenttSelectRegionIndex < regionArray.length){
                    regionPreferenceScreen.setSummary(regionArray[currenttSelectRegionIndex]);
                }

            }

        }


        @Override
        public void onDetach() {
            // Pairs with the push in onAttach so the stack holds only attached pages.
            m_Bridge.pop();
            super.onDetach();
        }

        public void setBridge(Bridge bridge){
            m_Bridge = bridge;
        }

        // A fragment recreated by the system has no bridge yet, so one is taken from the host.
        private void ensureBridge() {
            if (m_Bridge == null) {
                m_Bridge = ((LoginSettingsFragment) getParentFragment()).new Bridge();
            }
        }
    }
    /**
     * Delegates to the page on top of the stack. If no page is attached, Stack.peek throws
     * EmptyStackException.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        return ((PreferenceFragment) fragments.peek()).findPreference(key);
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // The first page is built without a root key, so it shows the full settings hierarchy.
        final PreferenceFragment preferenceFragment = buildPreferenceFragment();
        startPreferenceFragment(preferenceFragment);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false leaves fragment-type preferences to the default handling.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller,
                                           PreferenceScreen pref) {
        // The clicked screen's key becomes the new page's root, so the page shows only that
        // screen's children. Returning true marks the event as handled.
        final PreferenceFragment preferenceFragment = buildPreferenceFragment(pref.getKey());
        startPreferenceFragment(preferenceFragment);

        return true;
    }

    private PreferenceFragment buildPreferenceFragment(final String root) {
        PrefFragment prefFragment= new PrefFragment();
        final Bridge promoter = new Bridge();
        prefFragment.setBridge(promoter);
        Bundle b = new Bundle();
        b.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", root);
        prefFragment.setArguments(b);
        return prefFragment;
    }

    /**
     * The activity calls this when the fragment attaches. Any page created afterwards starts from
     * these values.
     */
    public void setData(boolean isSslOn, boolean isRememberPassword){
        mIsSslOn = isSslOn;
        mIsRememberPassword = isRememberPassword;
    }
    public boolean getUseSSL(){
        return mIsSslOn;
    }
    public boolean getRememberPassword(){
        return  mIsRememberPassword;
    }

    private PreferenceFragment buildPreferenceFragment() {
        final PrefFragment prefFragment = new PrefFragment();
        final Bridge promoter = new Bridge();
        prefFragment.setBridge(promoter);
        return prefFragment;
    }

    /**
     * Holds no state of its own. Every bridge created from one outer instance reads and writes the
     * same fields, list and stack, so a change made on any page is seen by all pages and by
     * getUseSSL and getRememberPassword.
     */
    private class Bridge {


        public void setIsSslOn(boolean isSslOn){
            mIsSslOn = isSslOn;
        }

        public boolean getIsSslOn(){
            return mIsSslOn;
        }

        public void setIsRememberPassword(boolean isRememberPassword){
            mIsRememberPassword = isRememberPassword;
        }

        public boolean getIsRememberPassword(){
            return mIsRememberPassword;
        }



        public ArrayList<RadioPreference> getRegionPrefList(){
            return mRegionPrefList;
        }

        public void push(Fragment fragment) {
            if (fragments != null) {
                fragments.push(fragment);
            }
        }

        public void pop() {
            if (fragments != null) {
                fragments.pop();
            }
        }


    }
}

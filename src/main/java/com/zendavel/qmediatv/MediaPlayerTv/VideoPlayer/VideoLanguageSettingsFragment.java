/*
 * A Leanback settings screen for one video's subtitle, audio track, subtitle font size, text
 * color, charset and time shift. The host fragment holds the shared state: the subtitle list, the
 * media entry, and the font size and color seen when the screen opened. Child preference pages
 * reach that state through the inner Bridge. The pages write their choices to default
 * SharedPreferences and to extras on the hosting activity's intent. On back from the root page,
 * dispatchKeyEvent turns those extras into the activity result. setVideoMedia and setSubtitleList
 * must run before any page is built, because buildPreferenceFragment and onCreatePreferences read
 * their values at that point.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.RadioPreference;
import com.zendavel.qmediatv.Widget.TimeShiftPreference;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * Host for the settings pages. As a DialogPreference.TargetFragment, it resolves dialog preference
 * keys through findPreference against the page on top of mFragments.
 */
public class VideoLanguageSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {
    /**
     * Tag used to look up the currently shown preference page in the child fragment manager; both
     * isSameFragment and the DPAD time-shift handling depend on it.
     */
    private final String LEANBACK_PREFERENCE_FRAGMENT_TAG =
            "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";
    /**
     * findPreference peeks at the top of this stack, so the page that answers key lookups is
     * always the last one pushed.
     */
    private final Stack<Fragment> mFragments =
            new Stack<Fragment>();
    /**
     * Shared, mutable subtitle list. VideoPrefFragment builds its radio items from it, and
     * DownloadSearchSubtitleTask clears and refills this same list object in place.
     */
    private ArrayList<SubtitleEntry> mSubtitleEntryList = null;
    private Bridge mBridge = new Bridge();
    /**
     * Supplies the media id that buildPreferenceFragment puts into every page's arguments. It is
     * also the video passed to the VideoStationAPI search and download calls.
     */
    private VSMediaEntry mVideoEntry = null;
    /**
     * Font size and color values from when the screen first opened. The defaults equal the
     * defaults used when reading the preferences, so an unset preference counts as unchanged.
     */
    private String mOriFontSizeValue = "16";
    private String mOriTextColorValue = "16777215";
    /**
     * Guard flags that make the Bridge record each original value only once, even though every
     * page re-reads the preferences when it is created.
     */
    private boolean mOriFontSizeRecorded = false;
    private boolean mOriTextColorRecorded = false;

    // preference id/key name
    static private final String KEY_MEDIA_ID = "MediaId";
    /**
     * Argument key for the XML resource that a page inflates.
     */
    static private final String KEY_PREFERENCE_RES = "preferenceResource";
    /**
     * Intent extra keys that pass a newly chosen label from a sub-page back to its parent. The
     * parent applies the label in onResume and then removes the extra.
     */
    static private final String KEY_NEW_SUBTITLE_SUMMARY = "newSubtitleSummary";
    static private final String KEY_NEW_TEXT_COLOR_SUMMARY = "newTextColorSummary";

    /**
     * Prefixes that get the media id appended, so each video keeps its own subtitle, audio and
     * charset choice. When the station supplies no subtitle encoding, the charset prefix is used
     * alone as one shared key.
     */
    public static final String VIDEO_SUBTITLE_PREF = "VideoSubtitlePref-";
    public static final String VIDEO_AUDIO_PREF = "VideoAudioPref-";
    public static final String VIDEO_CHARSET_PREF = "VideoCharsetPref-";
    /**
     * Global keys with no media id; checkIfNeedRestartVlc compares these two preferences against
     * the recorded originals.
     */
    public static final String VIDEO_TEXT_COLOR_PREF = "subtitles_color";
    public static final String VIDEO_FONT_SIZE_PREF = "subtitles_size";

    /**
     * Used as-is as the key of the time-shift screen; initTimeShiftPreferenceScreen sets exactly
     * this key, and onResume looks it up.
     */
    public static final String VIDEO_TIME_SHIFT_PREF = "VideoTimeShiftPref-";

    /**
     * Key of the single TimeShiftPreference inside the time-shift screen; dispatchKeyEvent finds
     * it by this key to press its plus or minus button.
     */
    private static final String VIDEO_TIME_SHIFT_SUB_PREF = "VideoTimeShiftSubPref";

    /**
     * Builds the root page with a null root, so the page inflates the whole prefs_video_language
     * resource instead of a subtree.
     */
    public void onPreferenceStartInitialScreen() {
        VideoPrefFragment videoPrefFragment = new VideoPrefFragment();
        videoPrefFragment.setBridge(mBridge);
        startPreferenceFragment(buildPreferenceFragment(videoPrefFragment, R.xml.prefs_video_language, null));
    }

    /**
     * No preference here names a fragment class, so returning false leaves such clicks to the
     * default handling.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        return false;
    }

    /**
     * Opens a sub-screen as a new VideoPrefFragment page of the same XML, rooted at that screen.
     * The root passed is the screen's key in the XML, such as R.string.tv_subtitle. The new page
     * inflates fresh, and the per-media or fixed key is only assigned afterwards in
     * onCreatePreferences. The match is made on the renamed keys because those are the keys the
     * current page holds. Returning true for every key, matched or not, skips the base class
     * navigation.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {

        if(pref.getKey().startsWith(VIDEO_SUBTITLE_PREF)) {
            VideoPrefFragment videoPrefFragment = new VideoPrefFragment();
            videoPrefFragment.setBridge(mBridge);
            startPreferenceFragment(buildPreferenceFragment(videoPrefFragment, R.xml.prefs_video_language,getResources().getString(R.string.tv_subtitle)));
        }
        else if(pref.getKey().equals(getActivity().getString(R.string.subtitle_name_online_search))) {

            // The online-search item is a nested screen whose key is its own label (see
            // initSubtitlePreferenceScreen). It opens a search page backed by a different XML
            // resource.
            SearchSubtitlePrefFragment searchSubtitlePrefFragment = new SearchSubtitlePrefFragment();
            searchSubtitlePrefFragment.setBridge(mBridge);
            startPreferenceFragment(buildPreferenceFragment(searchSubtitlePrefFragment, R.xml.prefs_video_search_subtitle,getActivity().getString(R.string.subtitle_name_online_search)));
        }
        else if(pref.getKey().startsWith(VIDEO_TEXT_COLOR_PREF)) {
            VideoPrefFragment videoPrefFragment = new VideoPrefFragment();
            videoPrefFragment.setBridge(mBridge);
            startPreferenceFragment(buildPreferenceFragment(videoPrefFragment, R.xml.prefs_video_language,getResources().getString(R.string.text_color)));
        } else if(pref.getKey().startsWith(VIDEO_TIME_SHIFT_PREF)) {
            VideoPrefFragment videoPrefFragment = new VideoPrefFragment();
            videoPrefFragment.setBridge(mBridge);
            startPreferenceFragment(buildPreferenceFragment(videoPrefFragment, R.xml.prefs_video_language,getResources().getString(R.string.time_shift)));
        }
        return true;
    }

    /**
     * Target lookup for dialog preferences: it searches only the page on top of mFragments.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        PreferenceFragment preferenceFragment = (PreferenceFragment) mFragments.peek();
        return preferenceFragment.findPreference(key);
    }

    /**
     * Puts three values into the page's arguments: the root key under the PreferenceFragmentCompat
     * root name, the media id (empty when no video entry is set), and the XML resource id. The
     * child onCreatePreferences methods read them back under the same names.
     */
    private PreferenceFragment buildPreferenceFragment(PreferenceFragment fragment, int preferenceResId, String root) {
        String mediaId = mVideoEntry!=null?mVideoEntry.getMediaId():"";
        Bundle args = new Bundle();
        String key = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
        args.putString(key, root);
        args.putString(KEY_MEDIA_ID, mediaId);
        args.putInt(KEY_PREFERENCE_RES, preferenceResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only when the visible page is a VideoPrefFragment and its root argument equals
     * root. Two nulls also count as equal, so isSameFragment(null) means the root settings page is
     * showing.
     */
    private boolean isSameFragment(String root) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment f = fragmentManager.findFragmentByTag(LEANBACK_PREFERENCE_FRAGMENT_TAG);
        String names = null;
        if (f != null && f.getArguments() != null) {
            names = f.getArguments().getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
            boolean isVideoPrefFragment = (f instanceof VideoPrefFragment)==true?true:false;
            DebugLog.log("root:"+names+", isVideoPrefFragment:"+isVideoPrefFragment);
            if(names==null && root==null && isVideoPrefFragment) {
                return true;
            } else if(names!=null && names.equals(root) && isVideoPrefFragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when it consumes the event. A back key release on the root page ends the
     * activity with a result. On any other page it returns false, so normal back handling pops
     * that page. DPAD left or right on the time-shift page steps the shift value.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            if(isSameFragment(null)==true) {

                // The activity's own intent serves as a scratch store shared by all pages. The
                // time shift and the restart flag written there are copied into a fresh result
                // intent here.
                Intent dataIntent = getActivity().getIntent();
                Intent resultIntent = new Intent();
                float timeShiftValue = dataIntent.getFloatExtra("time_shift_value", 0f);

                resultIntent.putExtra("time_shift_value", timeShiftValue);
                // A restart flag set by checkIfNeedRestartVlc selects result code 100 instead of
                // RESULT_OK; the time shift value is returned either way.
                if(dataIntent!=null && dataIntent.getBooleanExtra("is_need_restart",false)) {
                    getActivity().setResult(100, resultIntent);
                } else {
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                }
                getActivity().finish();
                return true;
            }

        } else if(event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT||event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {

            // Each press moves the shift by 0.1. For example, 0.0 becomes 0.1 after one right
            // press and -0.1 after one left press. Repeated float additions can drift slightly,
            // but the "%.1f" format rounds the shown title to one decimal.
            String root = getResources().getString(R.string.time_shift);
            if(isSameFragment(root)==true) {
                PreferenceFragment preferenceFragment = (PreferenceFragment)getChildFragmentManager().findFragmentByTag(LEANBACK_PREFERENCE_FRAGMENT_TAG);
                TimeShiftPreference timeShiftPreference = (TimeShiftPreference)preferenceFragment.findPreference(VIDEO_TIME_SHIFT_SUB_PREF);
                Intent resultIntent = getActivity().getIntent();
                float timeShiftValue = resultIntent.getFloatExtra("time_shift_value", 0f);
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        timeShiftValue-=0.1f;
                        timeShiftPreference.clickMinusButton();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        timeShiftValue+=0.1f;
                        timeShiftPreference.clickPlusButton();
                        break;
                }
                if(timeShiftPreference!=null) {
                    timeShiftPreference.setTitle(String.format("%.1f", timeShiftValue));
                }
                // Writing the new value back to the activity intent lets later presses continue
                // from it. It also lets the parent page's onResume show it, and the back handler
                // return it.
                resultIntent.putExtra("time_shift_value", timeShiftValue);
                getActivity().setIntent(resultIntent);

                return true;
            }
        }

        return false;
    }

    /**
     * Non-static inner class, so the static page fragments can reach the host's fields and
     * methods. Each page gets one through setBridge before it is started.
     */
    private class Bridge {

        public ArrayList<SubtitleEntry> getSubtitleEntryList() {
            return mSubtitleEntryList;
        }
        public VSMediaEntry getVideoEntry() {
            return mVideoEntry;
        }
        public FragmentManager getChildFragmentManager() { return VideoLanguageSettingsFragment.this.getChildFragmentManager(); }
        /**
         * Only the first value offered is kept. Later page creations therefore cannot overwrite
         * the original, even after the user has changed the preference.
         */
        public void setOriFontSizeValue(String value) {
            if (!mOriFontSizeRecorded) { mOriFontSizeValue = value; mOriFontSizeRecorded = true; }
        }
        public void setOriTextColor(String value) {
            if (!mOriTextColorRecorded) { mOriTextColorValue = value; mOriTextColorRecorded = true; }
        }
        public void updateSelectedSubtitleIndex(Activity activity,String mediaId, SubtitleEntry entry, int index){
            VideoLanguageSettingsFragment.this.updateSelectedSubtitleIndex(activity,mediaId,entry, index);
        };
        public void updateSelectedTextColorIndex(Activity activity, int index){
            VideoLanguageSettingsFragment.this.updateSelectedTextColorIndex(activity,index);
        };
        public void checkIfNeedRestartVlc(){
            VideoLanguageSettingsFragment.this.checkIfNeedRestartVlc();
        }
    }

    /**
     * One class serves the root page and every sub-page. onCreatePreferences sets up only the
     * sections whose preferences exist in the inflated subtree, because findPreference returns
     * null for the others.
     */
    public static class VideoPrefFragment extends LeanbackPreferenceFragment {
        private Bridge m_Bridge = null;
        private VideoLanguageSettingsActivity m_Activity = null;
        private int m_SelSubtitleEntryIndex = 0;
        private ArrayList<SubtitleEntry> m_SubtitleEntryList;
        private ArrayList<VideoEmbeddedAudioEntry> m_AudioTrackList = new ArrayList<>();
        private ArrayList<RadioPreference> m_SubtitlePrefList = new ArrayList<>();
        private ArrayList<RadioPreference> m_TextColorPrefList = new ArrayList<>();
        private String m_MediaId = "";
        private float m_CrtTimeShiftValue;
        /**
         * Sets the summary to the label whose entry value equals the new value; with duplicate
         * values, the last match wins. The font size is set explicitly before
         * checkIfNeedRestartVlc runs. The listener runs before the preference stores the value,
         * and the restart check reads SharedPreferences, so without this it would see the old
         * size. Returning true lets the change be stored.
         */
        private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(preference instanceof ListPreference) {
                    ListPreference plistPreference = (ListPreference)preference;
                    if(plistPreference.getEntryValues()!=null) {
                        for(int i=0; i<plistPreference.getEntryValues().length; i++) {
                            if(plistPreference.getEntryValues()[i].equals(newValue)) {
                                preference.setSummary(plistPreference.getEntries()[i]);
                            }
                        }
                    }

                    if(plistPreference.getKey().equals(VIDEO_FONT_SIZE_PREF)) {
                        plistPreference.setValue((String)newValue);
                        m_Bridge.checkIfNeedRestartVlc();
                    }
                }

                return true;
            }
        };

        public VideoPrefFragment() {

        }

        /**
         * Both onAttach variants capture the activity. Platforms below API 23 call only
         * onAttach(Activity), so the second override covers them.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            m_Activity = (VideoLanguageSettingsActivity)getActivity();
        }

        @Override
        public void onAttach(Activity activity) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                m_Activity = (VideoLanguageSettingsActivity)getActivity();
            }
            super.onAttach(activity);
        }

        /**
         * Inflates the whole resource or only the subtree named by the root argument. It then
         * initialises each section it finds. m_Bridge and the activity intent must already be in
         * place.
         */
        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            m_MediaId = getArguments().getString(KEY_MEDIA_ID,"");
            String key = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
            String root = getArguments().getString(key, null);
            String prefKey = null;
            int resourceId = getArguments().getInt(KEY_PREFERENCE_RES);
            if (root == null) {
                addPreferencesFromResource(resourceId);
            } else {
                setPreferencesFromResource(resourceId, root);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Activity);
            Intent intent = m_Activity.getIntent();
            // The subtitle screen is still found by its XML key here. initSubtitlePreferenceScreen
            // renames it to the per-media key afterwards.
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(m_Activity.getString(R.string.tv_subtitle));

            // The checked subtitle radio is chosen by list position from this intent extra, which
            // updateSelectedSubtitleIndex keeps current.
            m_SelSubtitleEntryIndex = intent.getIntExtra("selected_subtitle_index", 0);
            m_SubtitleEntryList = m_Bridge.getSubtitleEntryList();
            if ((m_SubtitleEntryList==null) || m_SubtitleEntryList.isEmpty()) {
                DebugLog.log("VideoLanguage - m_SubtitleEntryList should not be empty");
            }
            else if( preferenceScreen != null) {
                // Labels and values are parallel arrays sized to the entry list. The values are
                // position strings "0", "1", …, so the selected index is matched as a string.
                String[] subtitleStrings = new String[m_SubtitleEntryList.size()];
                String[] subtitleValueStrings = new String[m_SubtitleEntryList.size()];
                initSubtitleList(m_SubtitleEntryList, subtitleStrings, subtitleValueStrings);
                prefKey = VIDEO_SUBTITLE_PREF + m_MediaId;
                initSubtitlePreferenceScreen(preferenceScreen, prefKey, subtitleStrings, subtitleValueStrings, Integer.toString(m_SelSubtitleEntryIndex));
            }

            // Each audio track's label is its name, and its stored value is its id, e.g. tracks
            // with ids 2 and 5 give values "2" and "5". With no tracks, one default entry with
            // value "-1" is offered, matching the default read from preferences.
            ListPreference audioTrackListPreference = (ListPreference)findPreference(m_Activity.getString(R.string.tv_audio_track));
            if (audioTrackListPreference != null) {
                String[] audioTrackStrings = null;
                String[] audioTrackValueStrings = null;
                m_AudioTrackList = intent.getParcelableArrayListExtra("audio_list");
                if ((m_AudioTrackList != null) && (!m_AudioTrackList.isEmpty())) {
                    audioTrackStrings = new String[m_AudioTrackList.size()];
                    audioTrackValueStrings = new String[m_AudioTrackList.size()];
                    for (int i = 0; i < m_AudioTrackList.size(); i++) {
                        audioTrackStrings[i] = m_AudioTrackList.get(i).getName();
                        audioTrackValueStrings[i] = Integer.toString(m_AudioTrackList.get(i).getId());
                    }
                } else {
                    audioTrackStrings = new String[]{m_Activity.getString(R.string.default_str)};
                    audioTrackValueStrings = new String[]{"-1"};
                }

                prefKey = VIDEO_AUDIO_PREF + m_MediaId;
                initListPreference(audioTrackListPreference,prefKey, audioTrackStrings, audioTrackValueStrings, prefs.getString(prefKey, "-1"));
            }

            // Records the font size the screen opened with before building the list; later changes
            // are judged against it.
            ListPreference fontSizeListPreference = (ListPreference)findPreference(m_Activity.getString(R.string.font_size));
            if( fontSizeListPreference != null) {
                String[] fontSizeStrings = getResources().getStringArray(R.array.pref_font_size);
                String[] fontSizeValueStrings = getResources().getStringArray(R.array.pref_font_size_value);
                String fontSizeValue = prefs.getString(VIDEO_FONT_SIZE_PREF, "16");
                m_Bridge.setOriFontSizeValue(fontSizeValue);
                initListPreference(fontSizeListPreference,VIDEO_FONT_SIZE_PREF, fontSizeStrings, fontSizeValueStrings, fontSizeValue);
            }

            // Records the color the screen opened with, then builds one radio item per color.
            PreferenceScreen textColorPreferenceScreen = (PreferenceScreen)findPreference(m_Activity.getString(R.string.text_color));
            if( textColorPreferenceScreen != null) {
                String textColorValue = prefs.getString(VIDEO_TEXT_COLOR_PREF, "16777215");

                m_Bridge.setOriTextColor(textColorValue);
                initTextColorPreferenceScreen(textColorPreferenceScreen, textColorValue);
            }

            // The raw charset names are passed as entry values and the composed full names as
            // labels, so the preference stores the raw name (default "UTF-8").
            ListPreference charsetListPreference = (ListPreference)findPreference(m_Activity.getString(R.string.charset));
            if ( charsetListPreference != null ) {
                String[] charSetStrings = new String[]{};
                String[] charSetValueStrings;
                if( intent.getBooleanExtra( "has_station_subtitle_encoding", false) == true ) {
                    key = VIDEO_CHARSET_PREF + m_MediaId;
                } else {
                    key = VIDEO_CHARSET_PREF;
                }

                // Passing a zero-length array makes toArray allocate one of the list's exact size.
                charSetStrings = VideoCommonResource.getCharSetList().toArray(charSetStrings);
                charSetValueStrings = new String[charSetStrings.length];
                for( int i = 0; i < charSetStrings.length; ++i ) {
                    charSetValueStrings[i] = VideoCommonResource.composeFullCharSetName(m_Activity, charSetStrings[i]);
                }
                initListPreference(charsetListPreference, key, charSetValueStrings, charSetStrings, prefs.getString(key, "UTF-8"));

            }

            // The time shift is shown from the activity intent, not from SharedPreferences;
            // dispatchKeyEvent keeps that intent current.
            PreferenceScreen timeShiftPreferenceScreen = (PreferenceScreen)findPreference(m_Activity.getString(R.string.time_shift));
            if( timeShiftPreferenceScreen != null) {
                m_CrtTimeShiftValue = intent.getFloatExtra( "time_shift_value", 0f);
                initTimeShiftPreferenceScreen(timeShiftPreferenceScreen, m_CrtTimeShiftValue);
            }

        }

        /**
         * Runs when a sub-page closes and this page returns. It applies the label left by the
         * sub-page's selection and removes the extra, so each label is applied once. The
         * time-shift summary is refreshed from the intent on every resume, so DPAD changes show on
         * the parent.
         */
        @Override
        public void onResume() {
            super.onResume();

            Intent intent = m_Activity.getIntent();
            PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference(VIDEO_SUBTITLE_PREF + m_MediaId);
            String summary = intent.getStringExtra(KEY_NEW_SUBTITLE_SUMMARY);
            if(preferenceScreen!=null && summary!=null) {
                preferenceScreen.setSummary(summary);
                m_Activity.getIntent().removeExtra(KEY_NEW_SUBTITLE_SUMMARY);
            }

            preferenceScreen = (PreferenceScreen)findPreference(VIDEO_TEXT_COLOR_PREF);
            summary = intent.getStringExtra(KEY_NEW_TEXT_COLOR_SUMMARY);
            if(preferenceScreen!=null && summary!=null) {
                preferenceScreen.setSummary(summary);
                m_Activity.getIntent().removeExtra(KEY_NEW_TEXT_COLOR_SUMMARY);
            }

            PreferenceScreen timeShiftPreference = (PreferenceScreen)findPreference(VIDEO_TIME_SHIFT_PREF);
            float timeShift = intent.getFloatExtra( "time_shift_value", 0f);
            if(timeShiftPreference != null) {
                timeShiftPreference.setSummary(String.format( "%.1f", timeShift ));

            }
        }

        /**
         * Keyed screens listed here are consumed without calling the base class. The radio items
         * are created without keys, so their clicks fall through to the list checks below.
         */
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {

            if(preference.getKey()!=null) {
                if(preference.getKey().startsWith(VIDEO_SUBTITLE_PREF) 
                        || preference.getKey().equals(m_Activity.getString(R.string.subtitle_name_online_search))
                        || preference.getKey().equals("Audio_Pref_Key")) {
                    return true;
                }
            } else if (m_SubtitlePrefList.contains(preference)) {
                // Unchecks every other radio. The radio position is used as the index into
                // m_SubtitleEntryList. The two only line up while the online-search entry, which
                // gets no radio item, comes after every selectable entry.
                int Index = m_SubtitlePrefList.indexOf(preference);
                for(int i = 0;i<m_SubtitlePrefList.size();i++){
                    if(i != Index){
                        m_SubtitlePrefList.get(i).setChecked(false);
                    }
                }
                SubtitleEntry subtitleEntry = m_SubtitleEntryList.get(Index);
                // Persists the choice, leaves the label for the parent's onResume, and then goes
                // back so the parent page shows it.
                m_Bridge.updateSelectedSubtitleIndex(m_Activity,m_MediaId, subtitleEntry, Index);
                if(m_Activity != null) {
                    String newSummary = m_SubtitlePrefList.get(Index).getTitle().toString();
                    m_Activity.getIntent().putExtra(KEY_NEW_SUBTITLE_SUMMARY,newSummary);
                    m_Activity.dispatchBackEvent();
                }

            } else if (m_TextColorPrefList.contains(preference)) {
                // The color radio position indexes the pref_text_color_values array in
                // updateSelectedTextColorIndex, so the radio order must follow that array.
                int Index = m_TextColorPrefList.indexOf(preference);
                for(int i = 0;i<m_TextColorPrefList.size();i++){
                    if(i != Index){
                        m_TextColorPrefList.get(i).setChecked(false);
                    }
                }
                m_Bridge.updateSelectedTextColorIndex(m_Activity, Index);
                if(m_Activity != null) {
                    String newSummary = m_TextColorPrefList.get(Index).getTitle().toString();
                    m_Activity.getIntent().putExtra(KEY_NEW_TEXT_COLOR_SUMMARY,newSummary);
                    m_Activity.dispatchBackEvent();
                }

            }

            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Must be called before the page creates its preferences, because onCreatePreferences and
         * the listeners use m_Bridge.
         */
        public void setBridge(Bridge bridge) {
            m_Bridge = bridge;
        }

        private PreferenceScreen initSubtitlePreferenceList(PreferenceScreen mPref, String mKey, String[] preferenceStrings, String[] preferenceValueStrings, String mCurrentValue ) {
            for(int i=0;i<preferenceStrings.length-1;i++){
                Preference subtitlePreference = new Preference(m_Activity);
                subtitlePreference.setTitle(preferenceStrings[i]);
                mPref.addPreference(subtitlePreference);
            }
            return mPref;
        }

        /**
         * Renames the screen to the per-media key, then sets its summary to the label whose value
         * equals currentValue. For example, currentValue "2" with values "0".."3" selects label 2.
         * A value that is not found gives -1, so the first label is shown and the first radio is
         * checked. An entry labelled with the online-search string becomes a nested screen with a
         * loading placeholder instead of a radio item.
         */
        private PreferenceScreen initSubtitlePreferenceScreen(PreferenceScreen preference, String key, String[] preferenceStrings, String[] preferenceValueStrings, String currentValue ) {
            int selIndex = 0;

            preference.setKey(key);
            if ((preferenceStrings != null) && (preferenceStrings.length > 0)) {
                String value = preferenceStrings[0];
                if ((preferenceValueStrings != null) && (currentValue != null)) {
                    selIndex = Arrays.asList(preferenceValueStrings).indexOf(currentValue);
                    if(selIndex != -1 && selIndex < preferenceStrings.length){
                        value = preferenceStrings[selIndex];
                    }
                }
                preference.setSummary(value);
            }

            // Cleared so the list holds only the radio items added to this screen. Positions then
            // start at 0 for the click handler.
            m_SubtitlePrefList.clear();
            if(selIndex < 0){
                selIndex = 0;
            }
            for (int i=0; i<preferenceStrings.length; i++) {
                if(preferenceStrings[i].equals(m_Activity.getString(R.string.subtitle_name_online_search))) {
                    PreferenceScreen categoryPrefScreen = getPreferenceManager().createPreferenceScreen(m_Activity);
                    categoryPrefScreen.setTitle(preferenceStrings[i]);
                    categoryPrefScreen.setKey(preferenceStrings[i]);
                    categoryPrefScreen.setLayoutResource(R.layout.leanback_preference_qmedia);
                    preference.addPreference(categoryPrefScreen);
                    Preference loadPreference = new Preference(m_Activity);
                    loadPreference.setTitle(m_Activity.getString(R.string.str_loading));
                    loadPreference.setLayoutResource(R.layout.leanback_preference_qmedia);
                    categoryPrefScreen.addPreference(loadPreference);

                } else {
                    RadioPreference subtitlePreference = new RadioPreference(m_Activity);
                    subtitlePreference.setTitle(preferenceStrings[i]);
                    subtitlePreference.setLayoutResource(R.layout.leanback_list_preference_item_single);
                    subtitlePreference.setChecked(i == selIndex ? true : false);
                    preference.addPreference(subtitlePreference);
                    m_SubtitlePrefList.add(subtitlePreference);
                }

            }
            return preference;
        }

        /**
         * Labels, values and icons come from three parallel arrays read at the same position.
         * getResourceId returns -1 when an icon entry is missing. The summary and checked radio
         * follow the value equal to currentValue, falling back to the first color.
         */
        private PreferenceScreen initTextColorPreferenceScreen(PreferenceScreen preference, String currentValue ) {
            int selIndex = 0;
            String[] preferenceStrings = getResources().getStringArray(R.array.pref_text_color);
            String[] preferenceValueStrings = getResources().getStringArray(R.array.pref_text_color_values);
            TypedArray iconArray = getResources().obtainTypedArray(R.array.pref_text_color_icon);
            preference.setKey(VIDEO_TEXT_COLOR_PREF);
            if ((preferenceStrings != null) && (preferenceStrings.length > 0)) {
                String value = preferenceStrings[0];
                if ((preferenceValueStrings != null) && (currentValue != null)) {
                    selIndex = Arrays.asList(preferenceValueStrings).indexOf(currentValue);
                    if(selIndex != -1 && selIndex < preferenceStrings.length){
                        value = preferenceStrings[selIndex];
                    }
                }
                preference.setSummary(value);
            }

            m_TextColorPrefList.clear();
            if(selIndex < 0){
                selIndex = 0;
            }
            for (int i=0; i<preferenceStrings.length; i++) {
                RadioPreference subtitlePreference = new RadioPreference(m_Activity);
                subtitlePreference.setTitle(preferenceStrings[i]);
                subtitlePreference.setLayoutResource(R.layout.leanback_list_preference_item_single_with_icon);
                subtitlePreference.setChecked(i == selIndex ? true : false);
                if (iconArray != null)
                    subtitlePreference.setIcon(iconArray.getResourceId(i,-1));
                preference.addPreference(subtitlePreference);
                m_TextColorPrefList.add(subtitlePreference);

            }
            return preference;
        }

        /**
         * The summary and the inner TimeShiftPreference title both show the value with one
         * decimal, e.g. 0.5f gives "0.5". String.format uses the default locale, so the decimal
         * separator follows the device locale.
         */
        private PreferenceScreen initTimeShiftPreferenceScreen(PreferenceScreen preference, float value ) {

            preference.setKey(VIDEO_TIME_SHIFT_PREF);
            String timeShiftValue = String.format( "%.1f", value );
            preference.setSummary(timeShiftValue);
            TimeShiftPreference subtitlePreference = new TimeShiftPreference(m_Activity);
            subtitlePreference.setKey(VIDEO_TIME_SHIFT_SUB_PREF);

            subtitlePreference.setTitle(timeShiftValue);
            subtitlePreference.setLayoutResource(R.layout.preference_widget_time_shift);
            preference.addPreference(subtitlePreference);

            return preference;
        }

        /**
         * The key is set before setValue so that the value is stored and read under this key. A
         * null currentValue selects the first value. The summary is the label matching
         * currentValue, or the first label when there is no match. For example, font size "16"
         * shows the label at the position of "16" in pref_font_size_value.
         */
        private ListPreference initListPreference(ListPreference preference, String key, String[] preferenceStrings, String[] preferenceValueStrings, String currentValue ) {
            preference.setKey(key);
            preference.setEntries(preferenceStrings);
            preference.setEntryValues(preferenceValueStrings);

            if (currentValue != null) {
                preference.setValue(currentValue);
            } else {
                if ((preferenceValueStrings != null) && (preferenceValueStrings.length > 0)) {
                    preference.setValue(preferenceValueStrings[0]);
                }
            }
            if ((preferenceStrings != null) && (preferenceStrings.length > 0)) {
                String value = preferenceStrings[0];
                if ((preferenceValueStrings != null) && (currentValue != null)) {
                    int selIndex = Arrays.asList(preferenceValueStrings).indexOf(currentValue);
                    if(selIndex != -1 && selIndex < preferenceStrings.length){
                        value = preferenceStrings[selIndex];
                    }
                }
                preference.setSummary(value);
            }
            preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
            return preference;
        }

        /**
         * Fills the caller's arrays, which must be as long as entryList. Each label is picked by
         * the entry's option code: its own name for code 0 and unknown codes, a fixed string for
         * codes 1, 2 and 3, and the track string plus embedded id and language for code 7. Each
         * value is the entry's position.
         */
        private void initSubtitleList(ArrayList<SubtitleEntry> entryList, String[] subtitleStrings, String[] subtitleValueStrings) {
            if( (entryList==null) || entryList.isEmpty() ) {
                return;
            }

            if( ( subtitleStrings == null ) || ( subtitleValueStrings == null ) ) {
                DebugLog.log( "VideoLanguage - subtitleStrings and subtitleValueStrings must be initialed" );
                return;
            }

            for (int i =0; i<entryList.size(); i++) {
                SubtitleEntry entry = entryList.get(i);
                if(entry.getSubtitleOption() == 0) {
                    subtitleStrings[i] = entry.getSubtitleName();

                }else if(entry.getSubtitleOption() == 2){
                    subtitleStrings[i] = getResources().getString(R.string.subtitle_name_from_imported);

                }else if(entry.getSubtitleOption() == 1){
                    subtitleStrings[i] = getResources().getString(R.string.subtitle_name_from_online);

                }else if(entry.getSubtitleOption() == 3) {
                    subtitleStrings[i] = getResources().getString(R.string.subtitle_name_from_local);

                }else if(entry.getSubtitleOption() == 7) {
                    subtitleStrings[i] = m_Activity.getString(R.string.subtitle_track) + entry.getEmbeddedId() + " " + entry.getLanguage();
                } else {
                    subtitleStrings[i] = entry.getSubtitleName();
                }

                subtitleValueStrings[i] = Integer.toString(i);
            }

        }

    }

    /**
     * Page that searches online subtitles when created and lists one item per result, keyed by its
     * position. Choosing a result downloads it, rebuilds the shared subtitle list, selects the
     * downloaded entry and returns to the root page.
     */
    public static class SearchSubtitlePrefFragment extends LeanbackPreferenceFragment {
        private Bridge m_Bridge;
        private String m_MediaId = "";
        private VideoLanguageSettingsActivity m_Activity = null;
        /**
         * Filled on the background thread by SearchSubtitleTask, then read on the UI thread in
         * onPostExecute and in click handling.
         */
        private ArrayList<SubtitleEntry> m_OnlineSubtitleEntryList = new ArrayList<>();
        private SubtitleEntry m_ChoseSubtitleEntry = null;
        private PreferenceScreen m_RootPrefScreen= null;
        private VideoStationAPI m_VideoStationAPI = null;

        public SearchSubtitlePrefFragment() {

        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {

            m_Activity = (VideoLanguageSettingsActivity)getActivity();
            m_MediaId = getArguments().getString(KEY_MEDIA_ID,"");
            String key = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
            String root = getArguments().getString(key, null);
            int resourceId = getArguments().getInt(KEY_PREFERENCE_RES);
            if (root == null) {
                addPreferencesFromResource(resourceId);
            } else {
                setPreferencesFromResource(resourceId, root);
            }
            // This page's root screen. Its children, the placeholder included, are replaced
            // wholesale when results arrive.
            m_RootPrefScreen = (PreferenceScreen) findPreference(root);
            m_VideoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(m_Activity.getApplicationContext()).getVideoStationAPI();

            new SearchSubtitleTask().execute();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {

            try {

                // Result items use their position as key. Any other key, such as the result
                // placeholder's, fails to parse and is ignored.
                int index = Integer.parseInt(preference.getKey());
                m_ChoseSubtitleEntry = m_OnlineSubtitleEntryList.get(index);
                if(m_ChoseSubtitleEntry != null ){

                    new DownloadSearchSubtitleTask().execute();
                }

            } catch(NumberFormatException nfe) {
                // keys that are not result indexes are ignored
            }

            return super.onPreferenceTreeClick(preference);
        }

        public void setBridge(Bridge bridge) {
            m_Bridge = bridge;
        }

        /**
         * Shows the loading indicator, asks the station for matches with an empty path, and
         * converts each match into an option-1 SubtitleEntry carrying its URL. It returns false
         * only when no API is available. The result list is replaced only when the response holds
         * at least one entry.
         */
        private class SearchSubtitleTask extends AsyncTask<String,Void,Boolean> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(m_Activity!=null)
                    m_Activity.setLoadingVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... strings) {

                if(m_VideoStationAPI != null) {
                    String path = "";
                    QtsHttpCancelController QtsHttpCancelController = new QtsHttpCancelController();
                    ArrayList<VSSearchSubtitleEntry> SearchSubtitleEntryList = m_VideoStationAPI.getSearchSubtitleInfoList(m_Bridge.getVideoEntry(), path, QtsHttpCancelController);
                    if((SearchSubtitleEntryList != null ) && SearchSubtitleEntryList.size() != 0){
                        m_OnlineSubtitleEntryList.clear();
                        for(int i =0;i<SearchSubtitleEntryList.size();i++){
                            SubtitleEntry Entry = new SubtitleEntry(SearchSubtitleEntryList.get(i).getFileName(),1,SearchSubtitleEntryList.get(i).getLanguage(),SearchSubtitleEntryList.get(i).getSites(),SearchSubtitleEntryList.get(i).getUrl());
                            m_OnlineSubtitleEntryList.add(Entry);
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // A loading indicator that was already hidden before the task finished is taken as
                // a cancel: the placeholder shows the canceled text and the results are not
                // listed.
                if(m_Activity.getLoadingVisibility() == View.GONE){
                    Preference preference = (Preference)findPreference("online_search_subtitle_result");
                    preference.setTitle(m_Activity.getString(R.string.str_canceled));
                    return;
                }else if(m_OnlineSubtitleEntryList == null || m_OnlineSubtitleEntryList.isEmpty()){
                    Preference preference = (Preference)findPreference("online_search_subtitle_result");
                    preference.setTitle(m_Activity.getString(R.string.subtitle_name_online_search_no_result));
                }else {

                    // Replaces the placeholder with one item per result; the item key is the
                    // result's position, which onPreferenceTreeClick parses back.
                    m_RootPrefScreen.removeAll();
                    for(int i =0;i<m_OnlineSubtitleEntryList.size();i++){
                        Preference preference = new Preference(m_Activity.getApplicationContext());
                        preference.setKey(Integer.toString(i));
                        preference.setLayoutResource(R.layout.leanback_preference_qmedia);
                        preference.setTitle(m_OnlineSubtitleEntryList.get(i).getSubtitleName());
                        m_RootPrefScreen.addPreference(preference);
                    }
                }
                if(m_Activity!=null)
                    m_Activity.setLoadingVisibility(View.GONE);
            }
        }

        /**
         * Downloads the chosen subtitle, then refetches the station's subtitle list and rebuilds
         * the shared list in place. The new order is a "disable" entry at position 0 (option -2),
         * then the server entries, then the previous option-6 entries, then the online-search
         * entry last. Server entries whose mapped type is -1 are skipped. Type-7 entries are kept
         * only for text codecs when the quality index exceeds 4096. If the server returns nothing,
         * the shared list is left unchanged.
         */
        private class DownloadSearchSubtitleTask extends AsyncTask<String,Void,Boolean> {
            private ArrayList<SubtitleEntry> subtitleEntryList = null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(m_Activity!=null)
                    m_Activity.setLoadingVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                VSSearchSubtitleEntry searchSubtitleEntry = new VSSearchSubtitleEntry();
                String Url = m_ChoseSubtitleEntry.getUrl();
                searchSubtitleEntry.setUrl(Url);
                m_VideoStationAPI.downloadSearchSubtitle(m_Bridge.getVideoEntry(), searchSubtitleEntry, new QtsHttpCancelController());
                // This is the host's own list object, so clearing and refilling it here changes
                // what the host and every later page see.
                subtitleEntryList = m_Bridge.getSubtitleEntryList();

                ArrayList<VSSubtitleEntry> subtitleEntryArrayList = m_VideoStationAPI.getSubtitleInfoList(m_Bridge.getVideoEntry(), new QtsHttpCancelController());
                if( subtitleEntryArrayList != null && subtitleEntryArrayList.size() > 0){
                    ArrayList<SubtitleEntry> subtitleEmbeddedEntryList = new ArrayList<>();

                    for(int i=0; i<subtitleEntryList.size(); i++) {
                        // Option-6 entries are not in the refetched server list, so they are saved
                        // before the clear and appended after the server entries.
                        if(subtitleEntryList.get(i).getSubtitleOption() == 6) {
                            subtitleEmbeddedEntryList.add(subtitleEntryList.get(i));
                        }
                    }
                    subtitleEntryList.clear();
                    SubtitleEntry dummyItem = new SubtitleEntry(m_Activity.getString(R.string.disable), -2, -1);
                    subtitleEntryList.add(0, dummyItem);
                    if(subtitleEntryArrayList != null && subtitleEntryArrayList.size() != 0 ){

                        for(int i = 0;i<subtitleEntryArrayList.size();i++){
                            VSSubtitleEntry subtitleEntry = subtitleEntryArrayList.get(i);
                            int subtitleEntryType = VideoCommonResource.transferToSubtitleEntryType(subtitleEntry.getType());
                            if(subtitleEntryType != -1){
                                if( subtitleEntryType == 7) {
                                    if( subtitleEntry.getTrackCodec().equals("text") && (VideoCommonResource.getCrtQualityIndex(getActivity()) > 4096) ) {
                                        subtitleEntryList.add(new SubtitleEntry(subtitleEntry.getFileName(), subtitleEntryType, subtitleEntry.getTrackLang(),"","", subtitleEntry.geTtrackId(), subtitleEntry.getSubtitleStatus()));
                                    }
                                } else {
                                    subtitleEntryList.add(new SubtitleEntry(subtitleEntry.getFileName(),subtitleEntryType, subtitleEntry.getTrackLang(),"","", subtitleEntry.geTtrackId(), subtitleEntry.getSubtitleStatus()));
                                }
                            }
                        }
                    }

                    subtitleEntryList.addAll(subtitleEmbeddedEntryList);

                    SubtitleEntry subtitleEntry = new SubtitleEntry(m_Activity.getString(R.string.subtitle_name_online_search),5);
                    subtitleEntryList.add(subtitleEntry);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                if(m_Activity.getLoadingVisibility() == View.GONE || m_Activity==null){
                    return;
                }else {
                    for(int i =0;i<subtitleEntryList.size();i++){
                        if(subtitleEntryList.get(i).getSubtitleOption() == 1) {
                            m_Bridge.updateSelectedSubtitleIndex(m_Activity,m_MediaId, subtitleEntryList.get(i),i);
                            String newSummary = m_Activity.getString(R.string.subtitle_name_from_online);
                            m_Activity.getIntent().putExtra(KEY_NEW_SUBTITLE_SUMMARY,newSummary);
                            break;
                        }
                    }
                    m_Activity.setLoadingVisibility(View.GONE);
                    FragmentManager fragmentManager = m_Bridge.getChildFragmentManager();
                    if (fragmentManager != null) {
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            FragmentManager.BackStackEntry bse = fragmentManager.getBackStackEntryAt(0);
                            fragmentManager.popBackStackImmediate(bse.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }

                }
            }
        }

    }

    /**
     * Must be set before the first page is built; buildPreferenceFragment reads the media id at
     * that moment.
     */
    public void setVideoMedia(VSMediaEntry mediaEntry) {
        mVideoEntry = mediaEntry;
    }

    /**
     * The list is shared by reference, not copied; pages read it and the download task rewrites
     * it.
     */
    public void setSubtitleList(ArrayList<SubtitleEntry> subtitleEntryList) {
        mSubtitleEntryList = subtitleEntryList;
    }

    /**
     * Stores the choice under the per-media subtitle key. A normal entry stores its list position,
     * e.g. index 3 gives "3". An option-6 entry with embedded id 2 gives "102". The intent extra
     * always receives the list position, so a reopened page checks the right radio. commit writes
     * synchronously before the page closes.
     */
    public void updateSelectedSubtitleIndex(Activity activity,String mediaId, SubtitleEntry entry, int index) {
        String key = VIDEO_SUBTITLE_PREF + mediaId;

        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        if(entry.getSubtitleOption() == 6) {
            // embedded subtitles are stored with an offset of 100 on their track id
            prefs.putString(key, Integer.toString(entry.getEmbeddedId() + 100));
        } else {
            prefs.putString(key, Integer.toString(index));
        }
        prefs.commit();
        Intent intent = activity.getIntent();
        if( intent != null) {
            intent.putExtra("selected_subtitle_index", index);
        }
    }

    /**
     * Stores the color value at the given radio position. An out-of-range index changes nothing.
     * The restart check runs after the commit so it reads the new color.
     */
    public void updateSelectedTextColorIndex(Activity activity,int index){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        String[] textColorValueStrings = getResources().getStringArray(R.array.pref_text_color_values);
        if(index<textColorValueStrings.length) {
            prefs.putString(VIDEO_TEXT_COLOR_PREF, textColorValueStrings[index]);
            prefs.commit();
            checkIfNeedRestartVlc();
        }
    }

    /**
     * Compares the current font size and color preferences with the recorded originals and sets or
     * removes the restart flag on the activity intent. For example, an original "16" changed to
     * "20" sets the flag, and changing it back to "16" removes it. dispatchKeyEvent reads the flag
     * to choose the result code.
     */
    private void checkIfNeedRestartVlc(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String fontSizeValue = prefs.getString(VIDEO_FONT_SIZE_PREF, "16");
        String textColorValue = prefs.getString(VIDEO_TEXT_COLOR_PREF, "16777215");
        boolean isNeedRestart = (mOriFontSizeValue.equals(fontSizeValue) && mOriTextColorValue.equals(textColorValue))?false:true;

        Intent resultData = getActivity().getIntent();
        if(isNeedRestart){
            resultData.putExtra("is_need_restart", isNeedRestart);
        }else{
            resultData.removeExtra("is_need_restart");
        }
    }
}

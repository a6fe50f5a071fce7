/*
 * Shows the bookmarks saved for one video on a Leanback settings screen and hands the chosen
 * bookmark's position back to the calling activity. The outer settings fragment reads the "media"
 * entry from the host intent and starts a VideoPrefFragment built from the bookmark preference
 * XML, rooted at the tv_bookmark key. VideoPrefFragment inflates that screen, then starts
 * GetBookmarkListTask, which fetches the list from the video station API on a worker thread. Back
 * on the main thread, the task replaces the screen's items with one preference per bookmark, keyed
 * by its list index. A click parses that key back to an index, puts the bookmark position in the
 * result intent and finishes the activity with RESULT_OK.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSBookmarkEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaDisplayHelper.VideoDisplay.VideoDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.RadioPreference;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Stack;

public class VideoBookmarkFragment extends LeanbackSettingsFragment implements  DialogPreference.TargetFragment {

    /**
     * Argument key for the preference XML resource id; buildPreferenceFragment writes it and
     * onCreatePreferences reads it back.
     */
    private static final String KEY_PREFERENCE_RES = "preferenceResource";
    /**
     * Result extra holding the chosen bookmark's getPosition() value, the same value that is
     * multiplied by 1000 for the millisecond summary text.
     */
    public static final String RETURN_KEY_POSITION = "position";

    private VideoBookmarkActivity mActivity = null;
    /**
     * findPreference delegates to whatever fragment is on top of this stack.
     */
    private final Stack<Fragment> fragments = new Stack<>();
    private VSMediaEntry mVideoEntry = null;

    //-------- Override Methods Area -----------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onPreferenceStartInitialScreen() {
        // The cast requires the host to be a VideoBookmarkActivity, otherwise it throws
        // ClassCastException.
        mActivity = (VideoBookmarkActivity) this.getActivity();
        mVideoEntry = (VSMediaEntry) mActivity.getIntent().getParcelableExtra("media");
        startPreferenceFragment(buildPreferenceFragment(new VideoPrefFragment(), R.xml.prefs_video_bookmark, this.getActivity().getString(R.string.tv_bookmark)));
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        // Only a screen whose key equals the tv_bookmark string opens a new fragment; any other
        // screen is still reported as handled because true is returned.
        if(preferenceScreen.getKey().equals(this.getActivity().getString(R.string.tv_bookmark))){
            startPreferenceFragment(buildPreferenceFragment(new VideoPrefFragment(), R.xml.prefs_video_bookmark, this.getActivity().getString(R.string.tv_bookmark)));
        }

        return true;
    }

    @Override
    public Preference findPreference(CharSequence charSequence) {
        return ((PreferenceFragment) fragments.peek()).findPreference(charSequence);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Returning false leaves fragment navigation to the default handling.
        return false;
    }

    //-------- Private Member Methods Area  ---------------------------------------------------------------------------------------------------------------------

    private PreferenceFragment buildPreferenceFragment(PreferenceFragment preferenceFragment, int preferenceResId, String root) {
        // Packs the root key and the XML resource id into the fragment's arguments, which
        // VideoPrefFragment reads in onCreatePreferences, and returns the same instance it was
        // given.
        Bundle args = new Bundle();
        args.putString(PreferenceFragment.ARG_PREFERENCE_ROOT, root);
        args.putInt(KEY_PREFERENCE_RES, preferenceResId);
        preferenceFragment.setArguments(args);
        return preferenceFragment;
    }


    /**
     * Lists the bookmarks as radio-style preferences and turns a click into the activity result;
     * it keeps its own copies of the host activity and media entry.
     */
    public static class VideoPrefFragment extends LeanbackPreferenceFragment{

        private PreferenceScreen m_RootPrefScreen = null;
        private ArrayList<VSBookmarkEntry> m_BookmarkList = null;
        private VideoBookmarkActivity m_Activity = null;
        private VSMediaEntry m_VideoEntry = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Both fields are set before super.onCreate because the preference base class calls
            // onCreatePreferences from there, and the task started in that method uses them.
            m_Activity = (VideoBookmarkActivity) this.getActivity();
            m_VideoEntry = (VSMediaEntry) m_Activity.getIntent().getParcelableExtra("media");
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            String root = getArguments().getString(PreferenceFragment.ARG_PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(KEY_PREFERENCE_RES);
            // A null root adds the whole resource; otherwise only the subtree under that key is
            // shown.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            // The root screen is the container the task later clears and fills with bookmark
            // entries.
            m_RootPrefScreen = (PreferenceScreen) findPreference(root);
            // The fetch is asynchronous, so m_BookmarkList stays null until onPostExecute runs.
            new GetBookmarkListTask().execute();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            try {
                // Keys are list indexes set in onPostExecute, so key "2" selects the third
                // bookmark; a non-numeric key such as "bookmark_result" throws
                // NumberFormatException and falls through to the default handling.
                int bookmarkIndex = Integer.parseInt(preference.getKey());

                // An index at or past the list size also falls through to the default handling.
                if (bookmarkIndex < m_BookmarkList.size()) {
                    VSBookmarkEntry bookmarkEntry = m_BookmarkList.get(bookmarkIndex);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(RETURN_KEY_POSITION, bookmarkEntry.getPosition());
                    m_Activity.setResult(Activity.RESULT_OK, returnIntent);
                    m_Activity.finish();
                    return true;
                }
            }catch (NumberFormatException e){}

            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Loads the bookmark list off the main thread while the host's loading overlay is shown.
         */
        private class GetBookmarkListTask extends AsyncTask<String, Void, ArrayList<VSBookmarkEntry>> {

            /**
             * Passed to getBookmarkList along with the media entry.
             */
            private QtsHttpCancelController cancelController = new QtsHttpCancelController();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(m_Activity != null){
                    m_Activity.setLoadingVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<VSBookmarkEntry> doInBackground(String... strings) {
                // Runs on the worker thread; the API instance comes from the shared singleton
                // using the application context.
                VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(m_Activity.getApplicationContext()).getVideoStationAPI();
                ArrayList<VSBookmarkEntry> bookmarkList = null;

                if(videoStationAPI != null){
                    try {
                        bookmarkList = videoStationAPI.getBookmarkList(m_VideoEntry, cancelController);
                    }catch (Exception e) {
                        DebugLog.log("VideoBookmarkFragment - " + e.toString() );
                    }
                }

                return bookmarkList;
            }

            @Override
            protected void onPostExecute(ArrayList<VSBookmarkEntry> bookmarks) {
                super.onPostExecute(bookmarks);
                m_BookmarkList = bookmarks;
                if(m_BookmarkList != null && !m_BookmarkList.isEmpty()) {
                    // Clearing the screen also removes the placeholder item from the XML.
                    m_RootPrefScreen.removeAll();

                    for (int i = 0; i < m_BookmarkList.size(); i++) {
                        // The position is scaled by 1000 to milliseconds and truncated, so 90.5
                        // becomes 90500 before being formatted.
                        String summary = VideoDisplayHelper.millisToText(null, ((Float)(m_BookmarkList.get(i).getPosition() * 1000.0F)).longValue());

                        RadioPreference bookmarkPref = new RadioPreference(m_Activity.getApplicationContext());
                        // The index key is what onPreferenceTreeClick parses to find this entry.
                        bookmarkPref.setKey(String.valueOf(i));
                        bookmarkPref.setTitle(m_BookmarkList.get(i).getMarkName());
                        bookmarkPref.setSummary(summary);
                        bookmarkPref.setLayoutResource(R.layout.leanback_preference_qmedia_with_radio);
                        // Every entry is created checked.
                        bookmarkPref.setChecked(true);

                        m_RootPrefScreen.addPreference(bookmarkPref);
                    }
                }else{
                    // With no bookmarks, the XML's "bookmark_result" item is kept and retitled
                    // with the no-bookmark text.
                    Preference emptyPref = findPreference("bookmark_result");
                    emptyPref.setTitle(m_Activity.getString(R.string.no_bookmark));
                }

                // The overlay is hidden in both the filled and the empty case.
                if(m_Activity != null){
                    m_Activity.setLoadingVisibility(View.GONE);
                }
            }
        }
    }
}

/*
 * Hosts the video language and subtitle settings fragment together with a loading overlay. The
 * subtitle list travels through a static field that callers fill with setSubtitleList before
 * launching; when the fragment attaches, it receives that list along with the media entry from the
 * intent. A static active flag is read through isActive and set through setActiveStatus, and
 * onStop clears it. While the overlay is visible every key is consumed, and releasing Back hides
 * it.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;

import java.util.ArrayList;

public class VideoLanguageSettingsActivity extends BaseActivity {

    /**
     * Intent extra keys; only KEY_MEDIA is read in this class.
     */
    public static final String KEY_MEDIA = "media";
    public static final String KEY_AUDIO_LIST = "audio_list";
    public static final String KEY_SUBTITLE_LIST = "subtitle_list";
    public static final String KEY_SELECTED_SUBTITLE_INDEX = "selected_subtitle_index";
    public static final String KEY_TIME_SHIFT_VALUE = "time_shift_value";
    public static final String KEY_HAS_STATION_SUBTITLE_ENCODING = "has_station_subtitle_encoding";
    public static final String KEY_IS_NEED_RESTART = "is_need_restart";

    /**
     * Result code the caller can check for a player restart.
     */
    public static final int RESULT_NEED_RESTART_VLC = 100;

    /**
     * Static, so the value is shared by every instance and stays null until setSubtitleList is
     * called.
     */
    private static ArrayList<SubtitleEntry> mSubtitleList = null;
    private static boolean mIsActive = false;
    private LoadingLinearLayout mLoadingLinearLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is already finishing after the base setup, the layout and overlay
        // lookup are skipped.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_settings_language);
        mLoadingLinearLayout = (LoadingLinearLayout) findViewById(R.id.linearLayout_loading);
    }

    @Override
    protected void onStop() {
        super.onStop();

        mIsActive = false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof VideoLanguageSettingsFragment) {
            VSMediaEntry videoItem = getIntent().getParcelableExtra(KEY_MEDIA);
            // Without a media extra the fragment gets neither the media entry nor the subtitle
            // list.
            if (videoItem != null) {
                VideoLanguageSettingsFragment languageSettingsFragment = (VideoLanguageSettingsFragment) fragment;
                languageSettingsFragment.setVideoMedia(videoItem);
                languageSettingsFragment.setSubtitleList(mSubtitleList);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While loading, all keys are swallowed so the settings below cannot be used; only a Back
        // release acts, hiding the overlay.
        if(mLoadingLinearLayout.getVisibility() == View.VISIBLE) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                setLoadingVisibility(View.GONE);
                return true;
            }
            return true;
        }
        VideoLanguageSettingsFragment fragment = (VideoLanguageSettingsFragment) getFragmentManager().findFragmentById(R.id.fragment_language);
        // The fragment gets the key first, and the default handling runs only if it returns false.
        boolean ret = (fragment == null) ? false : fragment.dispatchKeyEvent(event);
        if(ret)
            return true;
        else
            return super.dispatchKeyEvent(event);
    }

    public static void setActiveStatus(boolean active) {
        mIsActive = active;
    }

    public static boolean isActive() {
        return mIsActive;
    }

    public static void setSubtitleList(ArrayList<SubtitleEntry> subtitleList) {
        mSubtitleList = subtitleList;
    }

    public int getLoadingVisibility() {
        return mLoadingLinearLayout.getVisibility();
    }

    public void setLoadingVisibility(int visibility){
        if(mLoadingLinearLayout!=null){
            mLoadingLinearLayout.setVisibility(visibility);
        }
    }

    public void dispatchBackEvent() {
        // A synthetic Back release: it hides the overlay if one is shown, otherwise it goes to the
        // fragment and then to the default handling.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        dispatchKeyEvent(event);
    }
}

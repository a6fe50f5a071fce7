/*
 * Hosts the option screens. The intent's "option_index" extra picks which guided step is added as
 * the root; a missing or unknown index adds nothing and leaves only the background. The activity
 * tracks the last attached fragment and hands SortFragment the intent. It routes back presses so
 * that steps pushed on top (logout, region, license list) use normal back handling, and everything
 * else ends the activity.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.ContentPageTv.Options.license.LicenseListFragment;

public class OptionsActivity extends BaseActivity {

    /**
     * Accepted values for KEY_OPTION_INDEX. UNKNOWN_OPTION_INDEX is the default used when the
     * extra is missing.
     */
    public static final int OPTION_SORT_INDEX = 0;
    public static final int OPTION_SLIDE_SHOW_INDEX = 1;
    public static final int OPTION_FILTER_INDEX = 2;
    public static final int OPTION_LOGIN_INDEX = 3;
    public static final int OPTION_VIDEO_INDEX = 4;
    public static final int OPTION_PHOTO_INDEX = 5;
    public static final int OPTION_MUSIC_INDEX = 6;
    public static final int OPTION_REGION_INDEX = 7;
    public static final int UNKNOWN_OPTION_INDEX = -1;
    public static final String KEY_OPTION_INDEX = "option_index";
    private Fragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; returning here avoids adding a
        // fragment to it.
        if (isFinishing()){
            return;
        }
        // Sets a solid window background that shows behind the guided steps.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        GuidedStepFragment fragment = null;
        switch (getIntent().getIntExtra(KEY_OPTION_INDEX, UNKNOWN_OPTION_INDEX)) {
            case OPTION_SORT_INDEX:
                fragment = new SortFragment();
                break;
            case OPTION_SLIDE_SHOW_INDEX:
                fragment = new SlideShowFragment();
                break;
            case OPTION_FILTER_INDEX:
                fragment = new FilterFragment();
                break;
            case OPTION_LOGIN_INDEX:
                fragment = new LoginSettingsFragment();
                break;
            case OPTION_VIDEO_INDEX:
                fragment = new VideoSettingsFragment();
                break;
            case OPTION_PHOTO_INDEX:
                fragment = new PhotoSettingsFragment();
                break;
            case OPTION_MUSIC_INDEX:
                fragment = new MusicSettingsFragment();
                break;
            case OPTION_REGION_INDEX:
                fragment = new RegionFragment();
                break;
            default:
                break;
        }
        if(fragment != null) {
            GuidedStepFragment.addAsRoot(this, fragment, android.R.id.content);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Holds the most recently attached fragment, which may be a step pushed later rather than
        // the root.
        mCurrentFragment = fragment;

        if(fragment instanceof SortFragment){
            ((SortFragment)fragment).setIntent(getIntent());
        }
    }

    @Override
    public void onBackPressed() {
        // After SortFragment handles the back press, finish() below still runs, so the activity
        // closes as well.
        if(mCurrentFragment instanceof SortFragment) {
            ((SortFragment) mCurrentFragment).onBackPressed();
        } else {
            GuidedStepFragment guidedStep = GuidedStepFragment.getCurrentGuidedStepFragment(getFragmentManager());
            // Only these step types use the default back handling; any other current step falls
            // through to finish().
            if(guidedStep instanceof LogoutSettingsFragment
                || guidedStep instanceof RegionFragment
                || guidedStep instanceof LicenseListFragment){
                super.onBackPressed();
                return;
            }
        }
        finish();
    }
}

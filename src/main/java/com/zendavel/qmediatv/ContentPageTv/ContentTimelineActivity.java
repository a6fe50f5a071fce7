/*
 * Timeline activity that sets one fixed layout. When its timeline fragment attaches, the activity
 * passes it the api index, title and link id from the intent extras. Back presses go to that
 * fragment first.
 */
package com.zendavel.qmediatv.ContentPageTv;

import android.app.Fragment;
import android.os.Bundle;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseTimelineFragment;
import com.zendavel.qmediatv.R;

public class ContentTimelineActivity extends BaseActivity {

    public static final int STATION_UNKNOWN_INDEX = -1;
    public static final int STATION_VIDEO_INDEX = 0;
    public static final int STATION_PHOTO_INDEX = 1;
    public static final int STATION_MUSIC_INDEX = 2;

    /**
     * Extra names read from the launching intent. They are the same strings that
     * ContentGridActivity reads as literals.
     */
    public static final String KEY_STATION = "key_station";
    public static final String KEY_TITLE = "key_title_res";
    public static final String KEY_API_INDEX = "key_api_index";
    public static final String KEY_LINK_ID = "key_link_id";


    private BaseTimelineFragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips layout setup when BaseActivity has already finished because login failed.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_timeline);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseTimelineFragment) {
            mFragment = (BaseTimelineFragment) fragment;
        }
        if (mFragment != null && getIntent() != null) {
            // The api index defaults to -1 when the extra is missing, and the title and link id
            // default to null.
            int apiIndex = getIntent().getIntExtra(KEY_API_INDEX, -1);
            String title = getIntent().getStringExtra(KEY_TITLE);
            mFragment.setData(apiIndex, title);
            String linkId = getIntent().getStringExtra(KEY_LINK_ID);
            mFragment.setLinkId(linkId);
        }

    }

    @Override
    public void onBackPressed() {
        // When the fragment returns true the back press is fully handled here. Otherwise, or with
        // no fragment, the default back action runs.
        boolean isHandled = false;
        if (mFragment != null) {
            isHandled = mFragment.onBackPressed();
        }
        if (isHandled) {
            return;
        }
        super.onBackPressed();
    }
}

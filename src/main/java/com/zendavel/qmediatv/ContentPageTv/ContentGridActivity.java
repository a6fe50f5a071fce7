/*
 * Grid activity that chooses one of four layouts from the "key_station" extra and finishes on any
 * other value. When a grid fragment attaches, it receives a TabInfo built from "key_api_index" and
 * "key_api_subdata", the title from "key_title_res" and the link id from "key_link_id". Every
 * onStart calls clearMemory on the device icon loading helper.
 */
package com.zendavel.qmediatv.ContentPageTv;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.DeviceIconLoadingHelper;
import com.lanmetro.debugtools.DebugLog;

public class ContentGridActivity extends BaseActivity {

    /**
     * Values for the "key_station" extra. -1 is the default when the extra is missing, and it
     * leads to finish().
     */
    public static final int STATION_UNKNOWN_INDEX = -1;
    public static final int STATION_VIDEO_INDEX = 0;
    public static final int STATION_PHOTO_INDEX = 1;
    public static final int STATION_MUSIC_INDEX = 2;
    public static final int STATION_VIDEO_FILTER_INDEX = 3;

    private BaseGridFragment mFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity may already have finished because login failed. Returning here skips
        // setting any layout.
        if (isFinishing()) {
            return;
        }

        // Exceptions raised while choosing or inflating the layout are only printed, which can
        // leave the activity without a layout.
        try {

            int stationIndex = getIntent().getIntExtra("key_station", STATION_UNKNOWN_INDEX);

            switch (stationIndex) {
                case STATION_VIDEO_INDEX:
                    setContentView(R.layout.activity_grid_video);
                    break;
                case STATION_PHOTO_INDEX:
                    setContentView(R.layout.activity_grid_photo);
                    break;
                case STATION_MUSIC_INDEX:
                    setContentView(R.layout.activity_grid_music);
                    break;
                case STATION_VIDEO_FILTER_INDEX:
                    setContentView(R.layout.activity_grid_video_filter);
                    break;
                // An unknown index is logged and the activity finishes without setting a layout.
                default:
                    DebugLog.log("StationPageActivity - Unknown Station Index");
                    finish();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DeviceIconLoadingHelper.get(this).clearMemory();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only a grid fragment is stored. Another fragment attaching later still passes the check
        // below if a grid fragment was stored earlier, so its data is set again.
        if (fragment instanceof BaseGridFragment) {
            mFragment = (BaseGridFragment) fragment;
        }
        try {
            if (mFragment != null && getIntent() != null) {
                // A missing api index gives -1, and missing string extras give null. Both are
                // passed to the fragment unchanged.
                int apiIndex = getIntent().getIntExtra("key_api_index", -1);
                String subData = getIntent().getStringExtra("key_api_subdata");
                TabInfo tabInfo = new TabInfo(apiIndex, subData);
                String title = getIntent().getStringExtra("key_title_res");
                mFragment.setData(tabInfo, title);
                String linkId = getIntent().getStringExtra("key_link_id");
                mFragment.setLinkId(linkId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

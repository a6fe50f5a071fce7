/*
 * Shows the saved NAS list in a fragment, with buttons to search for a NAS or add one manually.
 * Each button opens its activity with a scene transition. The list fragment is created only on
 * first launch and is picked up again after recreation, and activity results are forwarded to it.
 * refreshNasListUi hides the list area when it is empty, or sizes its frame to fit a given number
 * of cards, always on the UI thread.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.leanback.widget.ScaleFrameLayout;

import com.zendavel.qmediatv.R;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;

public class NasListActivity extends Activity {
    /**
     * Replaced in onCreate by the fragment the FragmentManager restored, so that results go to the
     * instance actually on screen.
     */
    private Fragment mMainFragment = new NasListFragment();
    private ScaleFrameLayout mScaleFrameLayout;
    private LinearLayout mMainNasListLayout = null;
    private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.button_search_nas:
                    intent.setClass(NasListActivity.this, SearchNasActivity.class);
                    break;
                case R.id.button_add_nas_manually:
                    intent.setClass(NasListActivity.this, EditNasActivity.class);
                    intent.putExtra("isFirstAdd" , true);
                    break;
                // Clicks from any other view start nothing.
                default:
                    return;
            }
            // An empty Pair array gives a scene transition with no shared elements.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(NasListActivity.this, new Pair[0]).toBundle();
            NasListActivity.this.startActivity(intent, bundle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TutkTunnelWrapper.acquireSingletonObject();
        setContentView(R.layout.activity_nas_list);
        findViewById(R.id.button_search_nas).setOnClickListener(mOnButtonClickListener);
        findViewById(R.id.button_add_nas_manually).setOnClickListener(mOnButtonClickListener);
        // After recreation the FragmentManager restores the fragment itself. Adding a new one here
        // would place a second list in the same container.
        if (getFragmentManager().findFragmentById(R.id.scale_frame_nas_list) == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (mMainFragment != null)
                fragmentTransaction.replace(R.id.scale_frame_nas_list, mMainFragment);
            fragmentTransaction.commit();
        } else {
            mMainFragment = getFragmentManager().findFragmentById(R.id.scale_frame_nas_list);
        }
        mScaleFrameLayout = findViewById(R.id.scale_frame_nas_list);
        mMainNasListLayout = findViewById(R.id.layout_main_nas_list);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded by hand so the list fragment sees results of activities started from this
        // activity.
        if (mMainFragment != null){
            mMainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An itemNum of 0 hides the list area. Any other value resizes the scale frame to fit that
     * many cards plus extra width.
     */
    public void refreshNasListUi(int itemNum){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (itemNum == 0){
                    mMainNasListLayout.setVisibility(View.GONE);
                }else{
                    mMainNasListLayout.setVisibility(View.VISIBLE);
                    float cardHeight = getResources().getDimension(R.dimen.icon_card_square_width_height);
                    double widthMultiple = 0.6;
                    int itemInterval = (int) getResources().getDimension (R.dimen.lb_browse_item_horizontal_spacing);
                    // The width is itemNum cards plus 0.6 of a card, plus spacing between cards.
                    // For example, a 100px card, 10px spacing and 3 items give (int)(100 × 3.6) +
                    // 10 × 2 = 380.
                    int linearLayoutWidth = (int)(cardHeight*(itemNum+widthMultiple))+itemInterval*(itemNum-1);
                    int linearLayoutHeight = (int)getResources().getDimension (R.dimen.lb_basic_card_main_height);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(linearLayoutWidth,linearLayoutHeight);
                    mScaleFrameLayout.setLayoutParams(layoutParams);
                }
            }
        };
        // Views may be touched only on the main thread. When called there the update runs at once;
        // otherwise it is posted with runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            runOnUiThread(r);
        }

    }
}

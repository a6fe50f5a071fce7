/*
 * Hosts the main browse fragment for the server passed in the intent. It gives that server to the
 * fragment, then asks VideoCommonResource for the classification list and rebuilds the fragment's
 * rows when the list answers. Back presses go to the fragment first. On destroy it clears video
 * resources, logs out through QmediaConnectionHelper and resets the audio player.
 */
package com.zendavel.qmediatv.MainPageTv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class MainBrowsePageActivity  extends BaseActivity {
    private QCL_Server mServer = null;
    private BaseBrowsePageFragment mMainPageFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.onCreate may already have finished the activity; in that case the layout
        // and server setup are skipped.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main_page);
        mServer = getIntent().getParcelableExtra("server");

        // set current server information in mainpage fragment
        mMainPageFragment = (MainBrowsePageFragment)getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        mMainPageFragment.setServer(mServer);
        VideoCommonResource.getClassificationList(getApplicationContext(), true, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // arg1 equal to -1 rebuilds the rows without classification; any other value
                // includes it.
                updateSlideMenu((msg.arg1 == -1) ? false : true);
                return false;
            }
        });
        QmediaShareResource.initPicasso(getApplicationContext());
    }

    private void updateSlideMenu(final boolean isShowClassification) {
        // The callback can arrive after destruction, so the update is dropped then. runOnUiThread
        // keeps the adapter change on the UI thread.
        if (this.isDestroyed() == false) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMainPageFragment != null) {
                        mMainPageFragment.updateData(isShowClassification);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoCommonResource.clear();
        // A new result controller is made just to receive this logout call's outcome.
        QBW_CommandResultController result = new QBW_CommandResultController();
        QmediaConnectionHelper.getSingletonObject().doLogout(result);
        AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
        if (audioPlayerManager != null) audioPlayerManager.resetAll();
    }

    @Override
    public void onBackPressed() {
        // If the fragment consumes back, by showing the logout prompt or through its current
        // content fragment, the default finish is skipped.
        if (mMainPageFragment != null &&
                mMainPageFragment.processBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

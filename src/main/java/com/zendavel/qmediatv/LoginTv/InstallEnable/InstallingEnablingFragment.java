/*
 * Performs the actual install and enable work once the step is shown. After the actions exist,
 * startInstallEnable runs a background thread that walks stations 0 to 2, calls the station API
 * according to each controller's error code, writes the new status into that row's Intent and
 * posts a row refresh to the main thread. mInstallStatusHandler also receives progress messages
 * from installStation, with msg.what as the station index. When the loop ends, the thread either
 * finishes the activity with the completed result or posts a switch to the mixed-result or
 * all-failed step.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaStationApiWrapper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class InstallingEnablingFragment extends BaseInstallEnableFragment {

    /**
     * Built with the looper of the thread that constructs the fragment, so progress messages and
     * the runnables posted below all run on that thread.
     */
    private Handler mInstallStatusHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The sender puts the station index in msg.what, which is also the row id set in
            // onCreateActions.
            int stationID = msg.what;
            if ( mEnableInstallMap.containsKey(stationID) ) {
                QBW_CommandResultController commandResultController = mEnableInstallMap.get(stationID);
                GuidedAction action = findActionById(stationID);
                int position = findActionPositionById(stationID);
                Intent intent = action.getIntent();
                // Install status 5 means installing and 3 means downloading, each with its own
                // progress value, while 4 means the download completed; other values leave the
                // Intent as it was, though the row is still rebound.
                switch (commandResultController.getStationInstallStatus()) {
                    case 5:
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_INSTALLING);
                        intent.putExtra(KEY_INSTALL_PROGRESS, commandResultController.getStationInstallingProgress());
                        break;
                    case 3:
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_DOWNLOADING);
                        intent.putExtra(KEY_INSTALL_PROGRESS, commandResultController.getStationDownloadingProgress());
                        break;
                    case 4:
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_DOWNLOAD_COMPLETED);
                        break;
                }
                notifyActionChanged(position);
            }
        }
    };

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.installing_enabling);
        String description = getString(R.string.installing_enabling_page_description);
        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        // Each creation of this fragment starts a new worker thread, once the step has set these
        // actions, which the thread looks up by id.
        mInstallStatusHandler.post(this::startInstallEnable);
    }

    /** The worker thread's row updates run on the main thread, which owns the list's views. */
    private void notifyActionChangedOnUi(final int position) {
        // Posting the refresh makes the row rebind on the handler's thread instead of the worker
        // thread.
        mInstallStatusHandler.post(() -> notifyActionChanged(position));
    }

    private void startInstallEnable() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Gets one entry per station that reaches a handled case, true for success and
                // false for failure; stations with unlisted codes add nothing and do not affect
                // the outcome.
                List<Boolean> resultList = new ArrayList<>();
                QmediaStationApiWrapper qmsApi = QmediaShareResource.getSingletonObject().getQMediaAPI(mActivity);
                QBW_CommandResultController commandResultController;
                GuidedAction action;
                int position;
                boolean isSuccess;
                try {
                    for (int i = 0; i <= 2; i++) { //0(Video Station), 1(Photo Station), 2(Music Station)
                        if ( mEnableInstallMap.containsKey(i) ) {
                            commandResultController = mEnableInstallMap.get(i);
                            action = findActionById(i);
                            position = findActionPositionById(i);
                            // The error code picks the work: 115 installs, 112 enables, 368 and
                            // 371 count as already done, and 6 and 82 count as failures.
                            switch ( commandResultController.getErrorCode() ) {
                                // Counted as a failure with no API call and no change to the row,
                                // which keeps its status from onCreateActions.
                                case 6:
                                case 82:
                                    resultList.add(false);
                                    break;
                                case 115: // need to install first
                                    isSuccess = false;
                                    // installStation runs only when the station status is not 5;
                                    // with status 5, isSuccess stays false and the row is marked
                                    // install failed.
                                    if (commandResultController.getStationStatus() != 5) {
                                        // The handler is passed so the install can report download
                                        // and install progress back as messages.
                                        isSuccess = qmsApi.installStation(i, "", commandResultController, mInstallStatusHandler);
                                    }
                                    if ( !isSuccess ) {
                                        // Stores 118 so the later steps show the row as install
                                        // failed and Try again can turn it back into 115.
                                        commandResultController.setErrorCode(118);
                                        action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_INSTALL_FAIL);
                                        notifyActionChangedOnUi(position);
                                    } else {
                                        action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_COMPLETE);
                                        notifyActionChangedOnUi(position);
                                    }
                                    resultList.add(isSuccess);
                                    break;
                                case 112:
                                    action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_ENABLING);
                                    notifyActionChangedOnUi(position);
                                    // The server comes from the host activity's launch Intent and
                                    // is only used for the extra music station check.
                                    QCL_Server server = (mActivity.getIntent() != null) ? (QCL_Server) mActivity.getIntent().getParcelableExtra("server") : null;
                                    isSuccess = qmsApi.enableStation(i, commandResultController, null);
                                    // The music station (index 2) is treated as enabled only when
                                    // both the enable call and this follow-up check succeed.
                                    if (isSuccess && i == 2) {  //Music station
                                        isSuccess = qmsApi.checkMusicStationSuccessEnabled(server, commandResultController);
                                    }
                                    if ( !isSuccess ) {
                                        // Stores 119 so the later steps show enable failed and Try
                                        // again can turn it back into 112.
                                        commandResultController.setErrorCode(119);
                                        action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_ENABLE_FAIL);
                                    } else {
                                        action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_COMPLETE);
                                    }
                                    notifyActionChangedOnUi(position);
                                    resultList.add(isSuccess);
                                    break;
                                case 368:
                                case 371:
                                    action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_COMPLETE);
                                    notifyActionChangedOnUi(position);
                                    resultList.add(true);
                                    break;
                                default:
                                    DebugLog.log("Unhandling Error case:"+commandResultController.getErrorCode());
                                    break;
                            }
                        }
                    }
                } catch ( Exception ex) {
                    DebugLog.log(ex.toString());
                }

                // Example outcomes: [true, true] finishes with the completed result, [true, false]
                // opens the result step, and [false, false] opens the failed step.
                if ( !resultList.contains(false) ) {
                    mActivity.setResult(InstallEnableActivity.RESULT_CODE_INSTALL_ENABLE_COMPLETED, mActivity.getIntent());
                    mActivity.finish();
                } else {
                    BaseInstallEnableFragment fragment;
                    if ( resultList.contains(true) ) { //InstallEnableResultFragment
                        fragment = new InstallEnableResultFragment();
                    } else { //All failed
                        fragment = new InstallEnableFailedFragment();
                    }
                    // The fragment change is posted to the handler's thread, and it is skipped
                    // when the fragment no longer has a fragment manager.
                    mInstallStatusHandler.post(() -> {
                        if (getFragmentManager() == null) {
                            return;
                        }
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // The new step gets the same map, with failed stations now holding 118 or
                        // 119, so its rows show the outcomes.
                        fragment.setEnableInstallMap(mEnableInstallMap);
                        fragment.setUiStyle(UI_STYLE_REPLACE);
                        // commitAllowingStateLoss lets the replacement go through even if the
                        // activity has already saved its state.
                        ft.replace(android.R.id.content, fragment, "leanBackGuidedStepFragment").commitAllowingStateLoss();
                    });
                }
            }
        };
        thread.start();
    }
}

/*
 * Searches the local network for NAS servers over UDP and lists them as leanback guided actions.
 * onActivityCreated calls startSearchThread, which clears old results and posts a start message;
 * the main-thread handler then spawns a worker that, under mSearchLock, creates the search
 * controller and schedules a stop after the timeout. The controller is given the same handler, and
 * lists arriving as update messages are converted into mServerList and rebuilt into actions.
 * mSearchGeneration, bumped by every stop, keeps a late worker from restarting a cancelled search.
 * Clicking a row opens the edit screen unless the firmware is too old, and icon-loader updates
 * rebuild the rows.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.DeviceIconLoadingHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpSearchController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search LAN NAS server.
 */
public class SearchNasFragment extends GuidedStepFragment implements DeviceIconLoadingHelper.UpdateListener {
    protected final String TAG = "SearchNasFragment";
    /**
     * Added to an action id to mark a disabled row; ids below this value are enabled rows and the
     * remainder recovers the server index.
     */
    private final int ACTION_VIEW_TYPE_MASK_DISABLE = 1000;
    private static final int MSG_UPDATE_SERVER_LIST = 0;
    private static final int MSG_STOP_TO_SEARCH_SERVER = 1;
    private static final int MSG_THREAD_START_TO_SEARCH_SERVER = 2;
    /**
     * Delay in milliseconds (10 s) between starting a search and the scheduled stop message.
     */
    protected int TIMEOUT_SEATCH_SERVER = 10000;
    /**
     * Read from the leanback dimens in onCreate; if a lookup throws, the field keeps its default
     * 0f.
     */
    private float mDisabledTextAlpha;
    private float mDisabledDescriptionAlpha;
    private Activity mActivity = null;

    private QtsUdpSearchController mSearchController = null;
    /**
     * Guards starting and stopping the controller, and the generation check, across the worker
     * thread and the main thread.
     */
    private final Object mSearchLock = new Object();
    /**
     * Incremented on every stop; a worker captured with an older value skips starting the search.
     */
    private int mSearchGeneration = 0;

    // Search results
    private ArrayList<QCL_Server> mServerList;

    private final Map<String, BitmapDrawable> mIconMap = new HashMap<>();
    private final Map<String, Boolean> mLoaderTaskMap = new HashMap<>();
    private DisplayImageOptions mOption = QmediaShareResource.NasIconOption;

    private Handler delayUpdateHandler;

    public static final int REQUEST_CODE_EDIT_NAS_ACTIVITY = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        try {
            TypedValue value = new TypedValue();
            // The resolve flag follows references, so the float comes from the resolved dimen
            // value.
            mActivity.getResources().getValue(R.dimen.lb_guidedactions_item_disabled_text_alpha, value, true);
            mDisabledTextAlpha = value.getFloat();
            TypedValue value1 = new TypedValue();
            mActivity.getResources().getValue(R.dimen.lb_guidedactions_item_disabled_description_text_alpha, value1, true);
            mDisabledDescriptionAlpha = value1.getFloat();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        delayUpdateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startSearchThread();
    }

    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.tv_search_nas);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        //get position from action id;
        if (mServerList != null) {
            // Ids hold the index in mServerList, not the row position, because servers without an
            // icon are left out of the rows. Example: a disabled server at index 2 has id 1002,
            // and 1002 % 1000 gives 2.
            int position = (int) action.getId() % ACTION_VIEW_TYPE_MASK_DISABLE;
            if (position < mServerList.size()) {
                QCL_Server server = mServerList.get(position);
                // Disabled rows can still be clicked, so the firmware check is repeated here and
                // only shows a toast.
                if (isInvalidFwVersion(server.getFWversion())) {
                    String fwRequirementMsg = mActivity.getResources().getString(R.string.only_support_nas_firmware_version_and_above, "4.3.0");
                    QCL_HelperUtil.toastMessage(mActivity, fwRequirementMsg, Toast.LENGTH_LONG);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mActivity, EditNasActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("isFirstAdd", true);
                startActivityForResult(intent, REQUEST_CODE_EDIT_NAS_ACTIVITY);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the edit screen closes the host activity; any other result keeps the
        // list open.
        if (requestCode == REQUEST_CODE_EDIT_NAS_ACTIVITY && resultCode == Activity.RESULT_OK) {
            mActivity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The false argument skips rebuilding the actions while the view is being torn down.
        stopToSearchServer(false);
    }

    private boolean isInvalidFwVersion(String fwVersion) {
        // An empty version counts as valid, so servers that report no firmware stay enabled.
        return !fwVersion.isEmpty() && !QCL_FirmwareParserUtil.validNASFWversion("4.3.0", fwVersion);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new GuidedActionsStylist() {
            @Override
            public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
                super.onBindViewHolder(vh, action);
                // Greys out rows whose id carries the disable offset, using the alphas read in
                // onCreate.
                if (action.getId() >= ACTION_VIEW_TYPE_MASK_DISABLE) {
                    vh.getTitleView().setAlpha(mDisabledTextAlpha);
                    vh.getDescriptionView().setAlpha(mDisabledDescriptionAlpha);
                }
            }
        };
    }

    private List<GuidedAction> createActionsByServerList(List<QCL_Server> serverList) {
        List<GuidedAction> actions = new ArrayList<>();
        if(serverList != null) {
            for (int index = 0; index < serverList.size(); index++) {
                QCL_Server server = serverList.get(index);
                // The lowercased display model is the key for the icon helper.
                String model = server.getDisplayModelName().toLowerCase();
                BitmapDrawable bitmapDrawable = DeviceIconLoadingHelper.get(getActivity()).getIconDrawable(model);
                // Servers whose icon is not loaded yet get no row; onUpdate rebuilds the list once
                // the helper reports new icons.
                if (bitmapDrawable != null) {
                    int disable = 0;
                    if (isInvalidFwVersion(server.getFWversion())) {
                        disable = ACTION_VIEW_TYPE_MASK_DISABLE;
                    }
                    GuidedAction.Builder builder = new GuidedAction.Builder(mActivity);
                    // Example: index 3 with old firmware gets id 1003, and with valid firmware id
                    // 3.
                    builder.id(disable + index)
                            .title(server.getName())
                            .description(server.getHost())
                            .editable(false)
                            .icon(bitmapDrawable);
                    actions.add(builder.build());
                }
            }
        }
        return actions;
    }

    private Handler mMsgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_TO_SEARCH_SERVER:
                    stopToSearchServer(true);
                    break;

                case MSG_THREAD_START_TO_SEARCH_SERVER:
                    // Captured on the main thread before the worker runs, so a stop that happens
                    // before the worker takes the lock makes the comparison fail.
                    final int generation = mSearchGeneration;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (mSearchLock) {
                                    if (generation == mSearchGeneration) {
                                        startToSearchServer();
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                                // A worker failure still schedules the usual stop after the
                                // timeout.
                                mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER, TIMEOUT_SEATCH_SERVER);
                            }
                        }
                    }).start();
                    break;

                case MSG_UPDATE_SERVER_LIST:
                    // Drops update messages still queued behind this one, so a burst of results is
                    // shown once; results sent later are still handled.
                    mMsgHandler.removeMessages(MSG_UPDATE_SERVER_LIST);
                    if (msg.obj != null && msg.obj instanceof ArrayList) {
                        updateServerList((ArrayList<QtsUdpRemoteNAS>) msg.obj);
                    }
                    break;
            }
            return true;
        }
    });

    private void startSearchThread() {
        Log.i(TAG, "onRefreshClicked");
        // Cancels a start still pending and stops any running search before a fresh one, without
        // rebuilding the rows.
        mMsgHandler.removeMessages(MSG_THREAD_START_TO_SEARCH_SERVER);
        stopToSearchServer(false);
        if (mServerList != null && mServerList.size() > 0) {
            synchronized (mServerList) {
                mServerList.clear();
            }
        }
        mMsgHandler.sendEmptyMessage(MSG_THREAD_START_TO_SEARCH_SERVER);
    }

    /**
     * Runs on the worker thread while holding mSearchLock.
     */
    protected void startToSearchServer() {
        Log.i(TAG, "startToSearchServer");
        try {
            // Stop sets the controller to null, so each search after a stop builds a new
            // controller.
            if (mSearchController == null) {
                mSearchController = new QtsUdpSearchController(mActivity, 3, mMsgHandler);
            }
            mSearchController.startSearchNAS();
            // This delayed stop ends the search and triggers the final rebuild of the list.
            mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER, TIMEOUT_SEATCH_SERVER);
            // Registered only while searching; stopToSearchServer removes it.
            DeviceIconLoadingHelper.get(getActivity()).addListener(this);
        } catch (Exception e) {
            DebugLog.log(e);
            // On failure the search is stopped right away, which also rebuilds the rows from the
            // current list.
            mMsgHandler.sendEmptyMessage(MSG_STOP_TO_SEARCH_SERVER);
        }
    }

    protected void stopToSearchServer(boolean isupdateListView) {
        DebugLog.log("stopToSearchServer");
        synchronized (mSearchLock) {
            // Bumped first, under the lock, so any worker still waiting on the lock sees a stale
            // generation and does nothing.
            mSearchGeneration++;
            DeviceIconLoadingHelper.get(getActivity()).removeListener(this);
            mMsgHandler.removeMessages(MSG_UPDATE_SERVER_LIST);
            mMsgHandler.removeMessages(MSG_STOP_TO_SEARCH_SERVER);
            if (mSearchController != null) {
                mSearchController.stopSearchNAS();
                mSearchController = null;
            }
        }
        // True only from the timeout stop; restart and view teardown pass false.
        if (isupdateListView) {
            setActions(createActionsByServerList(mServerList));
        }
    }

    protected void updateServerList(ArrayList<QtsUdpRemoteNAS> nasList) {
        Log.i(TAG, "updateServerList");
        // A null or empty result keeps the previous servers, but the rows are still rebuilt.
        if (nasList != null && nasList.size() > 0) {
            if (mServerList != null) {
                mServerList.clear();
            } else {
                mServerList = new ArrayList<>();
            }
            for (int i = 0; i < nasList.size(); i++) {
                QCL_Server mServerInfo = QCL_HelperUtil.convertServerInfo(nasList.get(i));
                // Mark QGenie devices
                if (mSearchController != null && mSearchController.GetRemoteNASType(nasList.get(i)) == QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE) {
                    mServerInfo.setIsQGenie(true);
                }
                mServerList.add(mServerInfo);
            }
        }
        setActions(createActionsByServerList(mServerList));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also removed here, not only in stopToSearchServer.
        DeviceIconLoadingHelper.get(getActivity()).removeListener(this);
    }

    @Override
    public void onUpdate() {
        DebugLog.log("onUpdate() called");
        setActions(createActionsByServerList(mServerList));
    }
}

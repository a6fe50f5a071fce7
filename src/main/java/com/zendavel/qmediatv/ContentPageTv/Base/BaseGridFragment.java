/*
 * Base for Leanback vertical-grid pages that show media cards, with a row of title buttons, a
 * loading overlay and three empty-state panels (not logged in, no files, no source path). onCreate
 * builds the grid presenter and card adapter. onCreateView overlays the shared layout, and
 * onViewCreated fills the panels, builds the title buttons and, on first creation, asks the
 * subclass for a content provider and starts loading. The provider reports progress through
 * mLoadingDialogHandler, whose hide message re-evaluates which panel is visible. The
 * install/enable button runs InstallEnableTask, which reads the command result controller selected
 * by getResultControllerIndex, installs or enables the station, logs in, and on success reloads
 * the data.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.Search.SearchMediaActivity;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoClassificationFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.CustomVerticalGridPresenter;
import com.zendavel.qmediatv.ContentPageTv.componet.FragmentCallback;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.QmediaStationApiWrapper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements MainFragmentAdapterProvider so a BrowseSupportFragment can host it as a main
 * fragment, and implements View.OnClickListener so every title orb can route its clicks through
 * onClick.
 */
public abstract class BaseGridFragment extends VerticalGridSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider, FragmentCallback, View.OnClickListener {

    /**
     * Created lazily by getMainFragmentAdapter on first request and reused after that.
     */
    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter;
    /**
     * Built in setupRowAdapter; the selection listener turns selected items back into positions
     * with indexOf on this adapter.
     */
    protected ArrayObjectAdapter mAdapter;
    protected Activity mActivity = null;
    protected View mRootView = null;
    protected LinearLayout mButtonLayout = null;
    /**
     * Passed to CustomVerticalGridPresenter as its zoom factor.
     */
    private static final int ZOOM_FACTOR = 2;
    /**
     * Intent extra read by initBrowseTitleButton; when the extra is absent the default is true, so
     * the sort button appears.
     */
    public static final String KEY_SHOW_SORTING = "show_sorting";

    /**
     * Stays null until createRows succeeds; most checks below treat a null provider as "no session
     * and no content".
     */
    protected CardRowListContentProvider mContentProvider = null;
    /**
     * Placeholder that setData keeps when it is passed a null TabInfo, so mApiIndex and mSubType
     * still get values (-1 and "").
     */
    protected TabInfo mTabinfo = new TabInfo(-1, "");
    protected int mApiIndex = -1;
    protected String mSubType = "";
    /**
     * Updated by the selection listener. onViewCreated hides the title when this position is past
     * the first grid row, e.g. with 3 columns position 4 is in row two, so the title goes
     * invisible.
     */
    protected int mSelectedCardPos = -1;
    /**
     * Default of 3, replaced in setupRowAdapter by getDefaultColumnNum before the presenter is
     * configured.
     */
    protected int mColumnNum = 3;
    protected String mTitle = null;
    protected String mLinkId = null;
    /**
     * These indexes are the values stored in mTitleButtonIdMap. onClick handles search and refresh
     * itself; every other index goes to onTitleButtonClickedEvent after the session and content
     * checks pass.
     */
    public final int TITLE_BUTTON_SEARCH_INDEX = 0;
    public final int TITLE_BUTTON_REFRESH_INDEX = 1;
    public final int TITLE_BUTTON_SORT_INDEX = 2;
    public final int TITLE_BUTTON_PLAY_INDEX = 3;
    public final int TITLE_BUTTON_TIMELINE_INDEX = 4;
    public final int TITLE_BUTTON_FILTER_INDEX = 5;
    /**
     * Maps a title button's view id to its TITLE_BUTTON_*_INDEX; cleared and refilled in
     * initBrowseTitleButton.
     */
    protected Map<Integer, Integer> mTitleButtonIdMap = new HashMap<Integer, Integer>();


    /**
     * Passed to the two-step verification dialog. Messages 113 and 116 restart the install/enable
     * flow; every other message goes to the base login error handling.
     */
    private class GridPageLoginHandler extends QmediaConnectionHelper.LoginErrorHanlder {

        public GridPageLoginHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 113:
                case 116:
                    // The listener ignores its view argument, so passing null is enough to cancel
                    // any running task and start a new InstallEnableTask.
                    mEnableInstallBtnClickListener.onClick(null);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    /**
     * Background flow: decide from the controller's error code whether to install, enable or log
     * in directly, then acquire a session for the controller index and report one of the RESULT_*
     * codes to onPostExecute, which picks the UI reaction.
     */
    protected class InstallEnableTask extends AsyncTask<Void, String, Integer> {
        /**
         * Local result codes; onPostExecute has no branch for RESULT_CANCEL, so a cancelled task
         * only hides the loading dialog.
         */
        private final int RESULT_CANCEL = -1;
        private final int RESULT_OK = 0;
        private final int RESULT_FAIL_NO_FILE_SOURCE = 1;
        private final int RESULT_FAIL_ENABLE_INSTALL = 2;
        private final int RESULT_FAIL_LOGIN = 3;
        private final int RESULT_FAIL_NEED_2_STEP_VERIFICATION = 4;
        private final String SHOW_TOAST = "show_toast";
        /**
         * Set only when the enable/install status check runs. It is kept so that onPostExecute can
         * pass it to the two-step verification dialog.
         */
        private QBW_CommandResultController systemLoginCrc;
        private Handler loadingDialogHandler;
        private InstallStatusHandler installStatusHandler;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show loading
            loadingDialogHandler = QmediaShareResource.getLoadingDialogHandler(mActivity);
            // Message 1 shows the shared loading dialog; onPostExecute sends 2 to hide it. This
            // handler is separate from the fragment's own mLoadingDialogHandler.
            loadingDialogHandler.sendEmptyMessage(1);
            // Created in onPreExecute, which runs on the main thread, so the handler is bound to
            // the main looper and can safely post dialog updates from install callbacks.
            installStatusHandler = new InstallStatusHandler();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            publishProgress(mActivity.getString(R.string.preparing));
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            HashMap<Integer, QBW_CommandResultController> crcMap
                    = helper.getControllerMap();
            // The subclass picks which controller in the singleton map this page depends on; the
            // login switch below knows indexes 0, 1 and 2.
            int command_ctrl_index = getResultControllerIndex();
            Intent intent = mActivity.getIntent();
            // The server is read from the hosting activity's intent extra "server"; the same extra
            // is read again for the two-step dialog.
            QCL_Server server = intent.getParcelableExtra("server");
            // The controller is used directly below, so an entry must exist for this index before
            // the task runs.
            QBW_CommandResultController resultController = crcMap.get(command_ctrl_index);
            // Stays the result unless the login phase succeeds, so every path that leaves
            // continue_to_do false ends as RESULT_FAIL_ENABLE_INSTALL.
            int result = RESULT_FAIL_ENABLE_INSTALL;


            // The status check is skipped when the code is already 112 or 115. Otherwise it runs,
            // and error 86 on its controller ends the task early with the two-step verification
            // result.
            if (resultController.getErrorCode() != 112
                    && resultController.getErrorCode() != 115) {
                systemLoginCrc = helper.checkEnableInstallStatus(server, crcMap);

                if (systemLoginCrc.getErrorCode() == 86)
                    return RESULT_FAIL_NEED_2_STEP_VERIFICATION;
            }

            QmediaStationApiWrapper stationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mActivity);

            boolean continue_to_do = false;
            // Chooses whether to go on to login. Codes 6 and 82 stop here. 115 installs, 112
            // enables, 113 returns a login failure immediately, and 368, 371 and 372 go straight
            // to login. Any other code stops and is logged.
            switch (resultController.getErrorCode()) {
                case 6:
                case 82:
                    break;
                case 115:
                    // The status handler needs the controller before installStation starts
                    // posting; without it the handler logs and drops each message.
                    installStatusHandler.setResultController(resultController);
                    // A station status of 5 skips the install call and is treated as an install
                    // failure.
                    if (resultController.getStationStatus() == 5) {
                        continue_to_do = false;
                    } else {
                        continue_to_do = stationAPI.installStation(command_ctrl_index, "", resultController, installStatusHandler);
                    }

                    if (!continue_to_do) {
                        // Rewrites the shared controller's code. Later,
                        // refreshNoFileViewVisibility and getNotLoginString do not list 118, so
                        // the install button is hidden and the default not-installed text is
                        // shown.
                        resultController.setErrorCode(118);
                        publishProgress(mActivity.getString(R.string.install_failed), SHOW_TOAST);
                    } else {
                        publishProgress(mActivity.getString(R.string.completed));
                    }
                    break;
                case 112:
                    publishProgress(mActivity.getString(R.string.enabling));
                    continue_to_do = stationAPI.enableStation(command_ctrl_index, resultController, null);

                    // Index 2 needs an extra confirmation that the enable actually took effect
                    // before login is attempted.
                    if (continue_to_do && command_ctrl_index == 2) {
                        continue_to_do = stationAPI.checkMusicStationSuccessEnabled(server, resultController);
                    }

                    if (!continue_to_do) {
                        // As with 118 above, 119 is outside the button's show list, so a failed
                        // enable hides the install button.
                        resultController.setErrorCode(119);
                        publishProgress(mActivity.getString(R.string.enable_failed), SHOW_TOAST);
                    } else {
                        publishProgress(mActivity.getString(R.string.completed));
                    }
                    break;
                case 113:
                    return RESULT_FAIL_LOGIN;

                case 368:
                case 371:
                case 372:
                    continue_to_do = true;
                    break;
                default:
                    DebugLog.log("Unhandling Error case:" + resultController.getErrorCode());
                    continue_to_do = false;

            }
            // Cancellation is checked only here, between the install/enable phase and the login
            // phase.
            if (isCancelled())
                return RESULT_CANCEL;

            if (continue_to_do) {
                // Starts true and becomes false only when a session with a non-empty sid has an
                // empty share string, which leads to RESULT_FAIL_NO_FILE_SOURCE.
                boolean has_shares = true;

                QCL_Session session = null;
                publishProgress(mActivity.getString(R.string.logging_in));
                switch (command_ctrl_index) {
                    case 0:
                        session = helper.acquireVideoSession(server, resultController);
                        if (session != null && !TextUtils.isEmpty(session.getSid()))
                            has_shares = !TextUtils.isEmpty(session.getVideoShares());
                        break;
                    case 1:
                        session = helper.acquirePhotoSession(server, resultController);
                        if (session != null && !TextUtils.isEmpty(session.getSid()))
                            has_shares = !TextUtils.isEmpty(session.getPhotoShares());
                        break;
                    case 2:
                        session = helper.acquireMusicSession(server, resultController);
                        if (session != null && !TextUtils.isEmpty(session.getSid()))
                            has_shares = !TextUtils.isEmpty(session.getPhotoShares());
                        break;
                    default:
                        // An unknown index leaves session null, so the check below returns
                        // RESULT_FAIL_LOGIN before this flag is read.
                        continue_to_do = false;
                        break;
                }//Switch end

                // A null session or an empty sid means login failed; the toast is shown through
                // onProgressUpdate on the main thread.
                if (session == null || session.getSid().isEmpty()) {
                    publishProgress(mActivity.getString(R.string.login_failed), SHOW_TOAST);
                    return RESULT_FAIL_LOGIN;
                }
                // Video classification pages also refresh the shared classification list while
                // still on the background thread, before onPostExecute refreshes their tabs.
                if (BaseGridFragment.this instanceof VideoClassificationFragment) {
                    VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject()
                            .getQMediaAPI(mActivity).getVideoStationAPI();
                    if (videoStationAPI != null) {
                        VideoCommonResource.setClassificationList(
                                videoStationAPI.getClassificationList(new QtsHttpCancelController()));
                    }
                }

                // The provider's session is updated even when no shares were found, so a later
                // reload uses the new login.
                if (continue_to_do) {
                    if (has_shares) {
                        result = RESULT_OK;
                    } else {
                        if (mContentProvider != null)
                            mContentProvider.updateSession();
                        result = RESULT_FAIL_NO_FILE_SOURCE;
                    }
                }

            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // A single value retitles the loading dialog. A second value equal to SHOW_TOAST shows
            // a toast instead, e.g. publishProgress(install_failed, SHOW_TOAST) produces a short
            // toast.
            if (values.length > 1 && SHOW_TOAST.equals(values[1])) {
                Toast.makeText(mActivity, values[0], Toast.LENGTH_SHORT).show();
            } else {
                // Uses the same message code 1 as "show", carrying the new title in the
                // "loading_dialog_title" bundle key.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("loading_dialog_title", values[0]);
                msg.what = 1;
                msg.setData(data);
                loadingDialogHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Cleared first so the next button press does not try to cancel a task that has
            // already finished.
            mInstallEnableTask = null;
            loadingDialogHandler.sendEmptyMessage(2);
            //hide loading dialog
            if (result == RESULT_OK) {
                // Video classification pages rebuild their tabs instead of reloading the provider,
                // because the classification list was just replaced.
                if (BaseGridFragment.this instanceof VideoClassificationFragment) {
                    ((VideoClassificationFragment) BaseGridFragment.this).refreshBrowseTitleTabs();
                } else {
                    if (mContentProvider != null)
                        mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
                }
            } else if (result == RESULT_FAIL_ENABLE_INSTALL) {
                QmediaShareResource.showAlertDialog(mActivity,
                        mActivity.getString(R.string.installing_enabling_failed),
                        "", Dialog.BUTTON_POSITIVE,
                        mActivity.getString(R.string.qbu_ok),
                        QmediaShareResource.getEmptyDialogClickListener(), null, null);
            } else if (result == RESULT_FAIL_NEED_2_STEP_VERIFICATION){
                // The verification dialog needs the controller from the status check; the login
                // handler given to it can restart this task.
                if (systemLoginCrc != null) {
                    Intent intent = mActivity.getIntent();
                    QCL_Server server = intent.getParcelableExtra("server");
                    QmediaConnectionHelper.getSingletonObject().show2StepVerificationDlg(mActivity, server, new GridPageLoginHandler(mActivity), systemLoginCrc);
                }
            } else if (result == RESULT_FAIL_LOGIN) {
                // A login failure or a missing file source only re-evaluates the empty-state
                // panels, which then read the updated controller and provider.
                refreshNoFileViewVisibility();
            } else if (result == RESULT_FAIL_NO_FILE_SOURCE) {
                refreshNoFileViewVisibility();
            }
        }

        /**
         * Receives install progress callbacks from installStation and turns the controller's
         * install status into dialog text. Status 4 shows the processing text, and statuses 3 and
         * 5 format a percentage into installing_status_downloading.
         */
        private class InstallStatusHandler extends Handler {
            private QBW_CommandResultController resultController;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (resultController == null) {
                    DebugLog.log("InstallStatusHandler must have resultController");
                    return;
                }
                String message = null;
                switch (resultController.getStationInstallStatus()) {
                    case 4:
                        message = mActivity.getString(R.string.dialogProcessing);

                        break;
                    case 3:
                        int percent = resultController.getStationDownloadingProgress();
                        message = mActivity.getString(R.string.installing_status_downloading, percent);

                        break;
                    case 5:
                        int progress = resultController.getStationInstallingProgress();
                        message = mActivity.getString(R.string.installing_status_downloading, progress);
                        break;

                }
                // Any other status leaves message null, so nothing is posted and the dialog keeps
                // its previous title.
                if (message != null) {
                    Message msg2 = new Message();
                    msg2.what = 1;
                    Bundle data = new Bundle();
                    data.putString("loading_dialog_title", message);
                    msg2.setData(data);
                    loadingDialogHandler.sendMessage(msg2);
                }
            }

            public void setResultController(QBW_CommandResultController crc) {
                this.resultController = crc;
            }
        }
    }

    /**
     * mTitle must already be set through setData, since the title is applied here. The built-in
     * progress bar is disabled because loading is shown with the layout overlay instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        setTitle(mTitle);
        getProgressBarManager().disableProgressBar();
        // The adapter survives view re-creation, so it is only built once per fragment instance.
        if (mAdapter == null)
            setupRowAdapter();
        // Shows the loading overlay only when no provider exists yet, i.e. before the first data
        // load.
        if (mContentProvider == null)
            mLoadingDialogHandler.sendEmptyMessage(1);

    }

    /**
     * Adds the shared grid overlay (title buttons, loading layout and empty-state panels) on top
     * of the framework's grid view. It is only added when the root is a FrameLayout.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rtView = super.onCreateView(inflater, container, savedInstanceState);
        if (rtView instanceof FrameLayout) {
            View mainView = inflater.inflate(R.layout.include_base_grid, null);
            ((FrameLayout) rtView).addView(mainView);
        }
        return rtView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The background is applied before super.onViewCreated; onDestroyView recycles it again.
        QmediaShareResource.setBackgroundImage(mActivity, view, getBackgroundResource());
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        initNoFileView();
        initNotLoginView();
        initNoSourcePathView();

        // The title button row is optional; if it is missing, mButtonLayout stays null and
        // initButtonLayout stops after showing the search orb.
        View buttons = mRootView.findViewById(R.id.title_button_layout);
        if (buttons instanceof LinearLayout) {
            mButtonLayout = (LinearLayout) buttons;
        }
        initButtonLayout(mRootView);
        // An existing provider means the view is being re-created, so no reload is triggered.
        if (mContentProvider == null)
            initData();

        if (mSelectedCardPos >= mColumnNum)
            getTitleView().setVisibility(View.INVISIBLE);


    }


    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {

        // Created once, then returned on every later call so the host always sees the same
        // adapter.
        if (mMainFragmentAdapter == null) {

            mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter(this);
        }

        return mMainFragmentAdapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QCL_QNAPCommonResource.recycleBackground(mRootView);
    }

    /**
     * ArrayObjectAdapter.indexOf returns -1 for an item it does not hold, and that value is
     * forwarded to the provider as it is.
     */
    protected OnItemViewSelectedListener mItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            mSelectedCardPos = mAdapter.indexOf(item);
            if (mContentProvider != null)
                mContentProvider.onItemSelected(mSelectedCardPos);
        }
    };



    @Override
    public void onClick(View v) {
        DebugLog.log("onClick > v.getId() + " + v.getId());
        // Only ids registered in initBrowseTitleButton are handled; any other clicked view is just
        // logged.
        if (mTitleButtonIdMap.containsKey(v.getId())) {
            int index = mTitleButtonIdMap.get(v.getId());
            switch (index) {
                case TITLE_BUTTON_REFRESH_INDEX:
                    // A missing network only triggers a toast; the refresh is still attempted.
                    if (!QCL_NetworkCheck.checkNetwork())
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();

                    // Without a provider, refresh falls back to createRows, which builds one and
                    // loads.
                    if (mContentProvider != null)
                        mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
                    else
                        createRows();

                    break;

                case TITLE_BUTTON_SEARCH_INDEX:
                    Intent browseIntent = new Intent(mActivity, SearchMediaActivity.class);
                    startActivity(browseIntent);

                    break;

                default:
                    // The checks short-circuit, so at most one toast is shown: no session first,
                    // then no network, then empty content. Only when all pass does the subclass
                    // get the index.
                    if (!checkSessionEmptyAndShow() && !checkContentEmptyAndShow())
                        onTitleButtonClickedEvent(index);
                    break;
            }
        } else {
            DebugLog.log("BaseGridFragment - mTitleButtonIdMap doesn't have that TitleButtonViewId. It should create a ViewId and then put into mTitleButtonIdMap with defined INDEX");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches startSortActivity. Missing extras default to order 0 and type
        // 100, and the data reloads only when one of the two values changed, saving the preference
        // first.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int sortId = data.getIntExtra("current_sort_order", 0);
                int currentSortType = data.getIntExtra("current_sort_type", 100);
                if (mContentProvider.getSortOrderId() != sortId || mContentProvider.getSortTypeId() != currentSortType) {
                    saveSortPreference(sortId, currentSortType);
                    mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH, sortId, currentSortType);
                }
            }
        }
    }

    public void setData(TabInfo tabInfo, String title) {
        // A null tabInfo keeps the previous one, and the API index and subtype are always re-read
        // from whichever TabInfo is kept.
        mTabinfo = tabInfo != null ? tabInfo : mTabinfo;
        mApiIndex = mTabinfo.getTypeId();
        mSubType = mTabinfo.getSubType();
        mTitle = title;
    }

    public void setData(String title) {
        mTitle = title;
    }

    public void setLinkId(String cardLinkId) {
        mLinkId = cardLinkId;

    }

    /**
     * Decides which panel is visible. With no provider, the not-login panel shows and the no-path
     * panel hides. With a session, an empty list and no source path, only the no-path panel shows.
     * With items and a path set, all three panels hide.
     */
    public void refreshNoFileViewVisibility() {
        View browseNotLoginLayout = mRootView.findViewById(R.id.browse_not_login_layout);
        View browseNoFileLayout = mRootView.findViewById(R.id.browse_no_file_layout);
        View browseNoSetFilePathLayout = mRootView.findViewById(R.id.browse_no_set_file_path_layout);
        boolean isCardListEmpty = mContentProvider == null || mContentProvider.getDataList().isEmpty();
        boolean isNeedToLogin = isCardListEmpty && (mContentProvider == null ||
                mContentProvider.isSessionEmpty());
        boolean isSetFilePath = mContentProvider != null && mContentProvider.hasMediaSourcePath();
        boolean isNoSetFilePath = !isSetFilePath;

        if (browseNotLoginLayout != null) {
            browseNotLoginLayout.setVisibility(isNeedToLogin ? View.VISIBLE : View.GONE);
        }
        // The no-file panel is only updated when login is not needed; otherwise its previous
        // visibility is left in place.
        if (browseNoFileLayout != null && !isNeedToLogin) {
            browseNoFileLayout.setVisibility(isCardListEmpty ? View.VISIBLE : View.GONE);
        }

        // The no-source-path panel takes priority over the other two whenever login is not needed.
        if(isNoSetFilePath&&!isNeedToLogin){
            browseNotLoginLayout.setVisibility(View.GONE);
            browseNoFileLayout.setVisibility(View.GONE);
            browseNoSetFilePathLayout.setVisibility(View.VISIBLE);
        }else {
            browseNoSetFilePathLayout.setVisibility(View.GONE);
        }

        // The not-login text and install button are refreshed from the current controller. The
        // button is visible and focusable only for codes 112, 115 and 116, which is also when
        // updateTitleButtonFocus links focus to it.
        if (isNeedToLogin) {
            ((TextView) mRootView.findViewById(R.id.browse_not_login_text)).
                    setText(getNotLoginString(mActivity));
            Button btn = (Button) mRootView.findViewById(R.id.browse_button_install_enable);
            HashMap<Integer, QBW_CommandResultController> crcMap
                    = QmediaConnectionHelper.getSingletonObject().getControllerMap();
            int command_ctrl_index = getResultControllerIndex();
            // With no controller for this index, the button keeps its current state.
            if (crcMap != null && crcMap.containsKey(command_ctrl_index)) {
                QBW_CommandResultController resultController = crcMap.get(command_ctrl_index);
                switch (resultController.getErrorCode()) {
                    case 112:
                    case 115:
                    case 116:
                        btn.setVisibility(View.VISIBLE);

                        btn.setFocusable(true);
                        break;
                    default:
                        btn.setVisibility(View.GONE);
                        btn.setFocusable(false);
                        break;

                }

            }

        }
    }

    /**
     * A null provider counts as having no session, so title buttons other than search and refresh
     * stay blocked until createRows succeeds.
     */
    public boolean checkSessionEmptyAndShow() {
        if (mContentProvider == null || mContentProvider.isSessionEmpty()) {
            QCL_HelperUtil.toastMessage(mActivity, getNotLoginString(mActivity), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    /**
     * The network is checked before content, so offline pages report the network rather than "no
     * files".
     */
    public boolean checkContentEmptyAndShow() {
        if (!QCL_NetworkCheck.checkNetwork()) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
            return true;
        }

        if (mContentProvider != null && mContentProvider.getDataList().isEmpty()) {
            QCL_HelperUtil.toastMessage(mActivity, getNoFileString(mActivity), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    /**
     * Returns null before onViewCreated has stored the root view.
     */
    public Button getInstallBtn() {
        return mRootView != null
                ? (Button) mRootView.findViewById(
                R.id.browse_button_install_enable) : null;
    }

    /**
     * Opens the options screen on its sort page (option_index 0) with the provider's current order
     * and type. The choice comes back to onActivityResult under request code 0, so the provider
     * must exist when this is called.
     */
    public void startSortActivity(ArrayList<Integer> sortIdList) {
        Intent intent = new Intent();
        intent.setClass(mActivity, OptionsActivity.class);
        intent.putExtra("option_index", 0);
        intent.putExtra("current_sort_order", mContentProvider.getSortOrderId());
        intent.putExtra("current_sort_type", mContentProvider.getSortTypeId());
        intent.putIntegerArrayListExtra("sort_type_id_list", sortIdList);
        startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(
                getActivity()).toBundle());
    }

    /**
     * The column count comes from the subclass before the presenter is set.
     * prepareEntranceTransition here pairs with startEntranceTransition in initData.
     */
    protected void setupRowAdapter() {
        mColumnNum = getDefaultColumnNum();
        CustomVerticalGridPresenter mPresenter = new CustomVerticalGridPresenter(ZOOM_FACTOR, false);
        mPresenter.setNumberOfColumns(mColumnNum);
        setGridPresenter(mPresenter);
        mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
        setAdapter(mAdapter);
        prepareEntranceTransition();
        setOnItemViewSelectedListener(mItemViewSelectedListener);
        setOnItemViewClickedListener(mItemViewClickListener);

    }

    /**
     * Any exception from the subclass's provider creation or first load is printed and swallowed;
     * if creation throws, mContentProvider stays as it was. The loading handler is attached before
     * LoadData so the first load can show and hide the overlay.
     */
    protected void createRows() {
        try {
            mContentProvider = initContentProvider();
            mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
            mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the search orb from the layout, then adds refresh and, unless the intent disables
     * sorting, sort orbs. Each orb's id is mapped to its index, and each orb uses this fragment as
     * its click listener. Subclasses can extend this to add further indexes.
     */
    protected void initBrowseTitleButton(Context context, LinearLayout mButtonLayout, SearchOrbView mSearchOrbView) {
        mTitleButtonIdMap.clear();
        int mitunedOrbColor = mActivity.getResources().getColor(getTitleButtonColorRes());
        mSearchOrbView.setOnClickListener(this);
        mSearchOrbView.setOrbColor(mitunedOrbColor);
        mTitleButtonIdMap.put(mSearchOrbView.getId(), TITLE_BUTTON_SEARCH_INDEX);

        CustomOrbView refreshView = new CustomOrbView(context, R.drawable.qbu_ic_action_refresh, mitunedOrbColor, this);
        mButtonLayout.addView(refreshView);
        mTitleButtonIdMap.put(refreshView.getId(), TITLE_BUTTON_REFRESH_INDEX);

        if (mActivity.getIntent() == null || mActivity.getIntent().getBooleanExtra(KEY_SHOW_SORTING, true)) {
            CustomOrbView sortView = new CustomOrbView(context, R.drawable.qbu_ic_actionbar_sort, mitunedOrbColor, this);
            mButtonLayout.addView(sortView);
            mTitleButtonIdMap.put(sortView.getId(), TITLE_BUTTON_SORT_INDEX);
        }

    }

    /**
     * Builds a left/right focus chain from the search orb through each visible button, skipping
     * GONE ones; with refresh and sort, focus runs orb, refresh, sort. A focusable install button
     * is linked up/down with the current end of the chain.
     */
    protected void updateTitleButtonFocus(View rootView) {
        if (mButtonLayout.getChildCount() > 0) {
            mButtonLayout.setVisibility(View.VISIBLE);
            View leftView = rootView.findViewById(R.id.title_orb);
            for (int i = 0; i < mButtonLayout.getChildCount(); i++) {
                View rightView = mButtonLayout.getChildAt(i);
                if (rightView.getVisibility() != View.GONE) {
                    leftView.setNextFocusRightId(rightView.getId());
                    rightView.setNextFocusLeftId(leftView.getId());
                    leftView = rightView;
                }
                // update focus for Install button if needed
                Button installBtn = getInstallBtn();
                if (installBtn != null && installBtn.isFocusable()) {
                    leftView.setNextFocusDownId(installBtn.getId());
                    installBtn.setNextFocusUpId(leftView.getId());
                }
            }
        }
    }

    /**
     * Defaults to the not-installed text. Codes 3, 19, 22 and 34 switch to the no-permission text;
     * codes 112, 115 and 116 switch to the not-installed-or-enabled text, which formats the
     * station name twice.
     */
    protected String getNotLoginString(Context context) {
        HashMap<Integer, QBW_CommandResultController> crcMap
                = QmediaConnectionHelper.getSingletonObject().getControllerMap();
        int command_ctrl_index = getResultControllerIndex();
        String stationString = getStationString(context);
        String targetString = context.getString(R.string.station_not_install, stationString);
        if (crcMap != null && crcMap.containsKey(command_ctrl_index)) {
            QBW_CommandResultController resultController = crcMap.get(command_ctrl_index);
            switch (resultController.getErrorCode()) {
                case 3:
                case 19:
                case 22:
                case 34:

                    targetString = context.getString(R.string.user_no_permission, stationString);
                    break;

                case 112:
                case 115:
                case 116:

                    targetString = context.getString(R.string.not_installed_enabled_yet,
                            stationString, stationString);
                    break;

                default:
                    break;

            }

        }

        return targetString;
    }


    /**
     * Column count used for the grid presenter and for the title-hiding check in onViewCreated.
     */
    protected abstract int getDefaultColumnNum();

    protected abstract int getNotLoginImageRes();

    protected abstract String getNoFileString(Context context);

    protected abstract int getNoFileImageRes();

    protected abstract int getNoSetFilePathImageRes();

    protected abstract int getTitleButtonColorRes();

    /**
     * Key into the shared command result controller map; the install task's login step only
     * handles 0, 1 and 2.
     */
    protected abstract int getResultControllerIndex();

    protected abstract int getBackgroundResource();

    protected abstract void onItemClickedEvent(Presenter.ViewHolder itemViewHolder,
                                               Object item,
                                               RowPresenter.ViewHolder rowViewHolder,
                                               Row row);

    protected abstract void onTitleButtonClickedEvent(int titleButtonIndex);

    protected abstract CardRowListContentProvider initContentProvider();

    protected abstract String getStationString(Context context);

    /**
     * Called by onActivityResult before the reload with the new sort values.
     */
    protected abstract void saveSortPreference(int sortId, int sortTypeId);

    /**
     * Returning false leaves back handling to the host.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * The search orb is always made visible, even when there is no button row.
     */
    private void initButtonLayout(View rootView) {
        SearchOrbView orb = (SearchOrbView) rootView.findViewById(R.id.title_orb);
        orb.setVisibility(View.VISIBLE);

        if (mButtonLayout == null)
            return;

        // Clears buttons left from an earlier view so that re-creation does not add duplicates.
        mButtonLayout.removeAllViews();
        initBrowseTitleButton(mActivity.getApplicationContext(), mButtonLayout, orb);
        updateTitleButtonFocus(rootView);
    }

    protected OnItemViewClickedListener mItemViewClickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                  Object item,
                                  RowPresenter.ViewHolder rowViewHolder,
                                  Row row) {
            // Clicks are ignored while no provider exists or while it is refreshing, so subclasses
            // never act on a list that is being replaced.
            if (mContentProvider == null)
                return;

            if (!mContentProvider.isRefreshing()) {
                onItemClickedEvent(itemViewHolder, item, rowViewHolder, row);
            }

        }
    };

    /**
     * Without a network only a toast is shown; rows are still created and the entrance transition
     * is started.
     */
    private void initData() {
        if (!QCL_NetworkCheck.checkNetwork())
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        createRows();
        startEntranceTransition();
    }

    private void initNoFileView() {
        ImageView iv = (ImageView) mRootView.findViewById(R.id.browse_no_file_image);
        TextView tv = (TextView) mRootView.findViewById(R.id.browse_no_file_text);
        if (iv != null) {
            iv.setImageResource(getNoFileImageRes());
        }

        if (tv != null) {
            tv.setText(getNoFileString(mActivity));
        }
    }

    /**
     * Both texts format the subclass's station name into their strings; each view is optional in
     * the layout.
     */
    private void initNoSourcePathView(){
        ImageView iv = (ImageView) mRootView.findViewById(R.id.browse_no_set_file_path_image);
        TextView tvTitle = (TextView) mRootView.findViewById(R.id.browse_no_set_file_path_text);
        TextView tvSubTitle = (TextView) mRootView.findViewById(R.id.browse_no_set_file_path_subtitle_text);
        if(iv != null)
            iv.setImageResource(getNoSetFilePathImageRes());

        if(tvTitle != null)
            tvTitle.setText(String.format(getString(R.string.tv_station_no_set_file_path_title),getStationString(mActivity)));

        if(tvSubTitle != null)
            tvSubTitle.setText(String.format(getString(R.string.tv_station_no_set_file_path_subtitle),getStationString(mActivity)));
    }

    private void initNotLoginView() {
        ImageView iv = (ImageView) mRootView.findViewById(R.id.browse_not_login_image);
        TextView tv = (TextView) mRootView.findViewById(R.id.browse_not_login_text);
        Button btn = getInstallBtn();
        if (iv != null) {
            iv.setImageResource(getNotLoginImageRes());
        }
        if (tv != null) {
            tv.setText(getNotLoginString(mActivity));
        }
        // The install button always restarts InstallEnableTask through the shared listener.
        if (btn != null) {
            btn.setOnClickListener(mEnableInstallBtnClickListener);
        }
    }

    /**
     * Shared with the content provider through createRows. Message 1 shows the loading layout.
     * Message 2 hides it and, unless arg1 is 1, re-evaluates the empty-state panels. Every message
     * is consumed.
     */
    protected Handler mLoadingDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            View mLoadingLayout = mRootView.findViewById(R.id.fragment_grid_loading_layout);

            if (mLoadingLayout != null) {
                switch (msg.what) {
                    case 1:
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        mLoadingLayout.setVisibility(View.GONE);
                        int arg1 = msg.arg1;
                        if (arg1 != 1) {
                            refreshNoFileViewVisibility();
                        }
                        break;
                }
            }

            return true;
        }
    });

    /**
     * Cancels any running task with interruption before starting a fresh one, so only the newest
     * task updates the UI state through onPostExecute.
     */
    protected View.OnClickListener mEnableInstallBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mInstallEnableTask != null) {
                mInstallEnableTask.cancel(true);
            }
            mInstallEnableTask = new InstallEnableTask();
            mInstallEnableTask.execute();
        }
    };
    /**
     * Null while idle; onPostExecute clears it when the task finishes.
     */
    protected InstallEnableTask mInstallEnableTask = null;



}

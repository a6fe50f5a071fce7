/*
 * Base for the TV browse screen. Subclasses supply the header rows through createRows, and
 * PageRowFragmentFactory turns each PageRow header into a content fragment, taken from
 * mFragmentMap or else from createFragmentById. onViewCreated wraps the browse frame's focus
 * search listener. onActivityCreated then sets up the UI, posts the first row load, attaches the
 * background and registers the factory. The factory records mCurrentFragment, which drives title
 * visibility, the title-bar buttons, back handling and focus moves to a grid fragment's install
 * button. Pressing back while the headers show asks whether to log out of the server set through
 * setServer.
 */
package com.zendavel.qmediatv.MainPageTv;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseRowsFragment;
import com.zendavel.qmediatv.ContentPageTv.Main.SettingsFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.FragmentCallback;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.MultiButtonTitleView;
import com.zendavel.qmediatv.Widget.presenter.IconHeaderItemPresenter;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class BaseBrowsePageFragment extends BrowseSupportFragment {

    /**
     * Created in loadData; updateData refills it and does nothing while it is still null.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private BackgroundManager mBackgroundManager;
    /**
     * Static, so every instance shares it; it is read for the server name in the logout prompt.
     */
    private static QCL_Server mServer = null;
    private static int recommendationCounter = 0;
    protected Activity mActivity = null;
    protected View mRootView = null;
    protected LinearLayout mButtonLayout = null;
    /**
     * The factory only reads this map. A fragment stored under a row id is reused before
     * createFragmentById is tried.
     */
    protected Map<Integer, Fragment> mFragmentMap = new HashMap<>();
    /**
     * The fragment most recently returned by the factory; focus search, showTitle and
     * processBackPressed branch on its type.
     */
    private Fragment mCurrentFragment = null;
    private RowHeaderPresenter mRowHeaderPresenter;
    private IconHeaderItemPresenter mIconHeaderItemPresenter;
    /**
     * The browse frame's original listener, saved in onViewCreated; every case the extra listener
     * does not handle falls through to it.
     */
    private BrowseFrameLayout.OnFocusSearchListener mParentFocusSearchListener = null;

    public BaseBrowsePageFragment() {
        mRowHeaderPresenter = new RowHeaderPresenter(R.layout.lb_section_header, false);
        mIconHeaderItemPresenter = new IconHeaderItemPresenter();
    }

    /**
     * Sends focus to the visible grid fragment's install button and back out of it; all other
     * focus moves go to the saved listener.
     */
    private BrowseFrameLayout.OnFocusSearchListener mExtraFocusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {
        @Override
        public View onFocusSearch(View focused, int direction) {
            if (mCurrentFragment instanceof BaseGridFragment) {
                Button button = ((BaseGridFragment)mCurrentFragment).getInstallBtn();
                // The button counts only if it exists, is visible and can take focus.
                boolean buttonExist = button != null && button.getVisibility() == View.VISIBLE && button.isFocusable() ? true : false;

                // Focus jumps to the install button when moving right from a header, or when
                // moving down from anywhere.
                if (buttonExist && direction == View.FOCUS_RIGHT && (focused instanceof RowHeaderView)) {
                    return button;
                } else if (buttonExist && direction == View.FOCUS_DOWN) {
                    return button;
                } else if (direction == View.FOCUS_UP && focused.getId() == R.id.browse_button_install_enable){
                    View view = null;
                    MultiButtonTitleView titleGroup = mRootView.findViewById(R.id.browse_title_group);
                    if (focused.getNextFocusUpId() != -1) {
                        view = mRootView.findViewById(focused.getNextFocusUpId());
                    } else if (titleGroup != null) {
                        view = titleGroup.focusSearch(button, View.FOCUS_UP);
                    }
                    if (view != null) {
                        return view;
                    }
                }
            }
            return mParentFocusSearchListener.onFocusSearch(focused, direction);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getProgressBarManager().disableProgressBar();
        mActivity = getActivity();
        // setupUi calls prepareEntranceTransition, and the runnable that loadData posts ends it
        // with startEntranceTransition, so setupUi must run first.
        setupUi();
        loadData();

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        // Registered after the background manager is attached, so the factory receives the ready
        // instance.
        getMainFragmentRegistry().registerFragment(PageRow.class,
                new PageRowFragmentFactory(mBackgroundManager));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        View tmp = view.findViewById(R.id.title_button_layout);
        if (tmp instanceof LinearLayout) {
            mButtonLayout = (LinearLayout) tmp;
        }
        BrowseFrameLayout frameLayout = mRootView.findViewById(R.id.browse_frame);
        // Saving the old listener before setting the new one keeps the default focus behaviour
        // reachable from mExtraFocusSearchListener.
        mParentFocusSearchListener = frameLayout.getOnFocusSearchListener();
        frameLayout.setOnFocusSearchListener(mExtraFocusSearchListener);

    }

    /**
     * Returning null for an unknown row id makes the factory throw IllegalArgumentException.
     */
    abstract protected Fragment createFragmentById(int rowId);

    /**
     * Grid fragments hide the title. Rows fragments show it, and show only the branding view while
     * the headers are visible or on the settings page. Any other fragment type leaves the title
     * unchanged.
     */
    public void showTitle(int titleVisibility) {
        if (mCurrentFragment instanceof BaseGridFragment) {
            showTitle(false);
        }else if (mCurrentFragment instanceof RowsSupportFragment) {

            if (getTitleViewAdapter() != null) {
                if (isShowingHeaders() || mCurrentFragment instanceof SettingsFragment) {
                    titleVisibility = TitleViewAdapter.BRANDING_VIEW_VISIBLE;
                }
                getTitleViewAdapter().updateComponentsVisibility(titleVisibility);
            }
            showTitle(true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears cached fragments and the shared card presenter selector, so a new browse page
        // starts without them.
        mFragmentMap.clear();
        QmediaShareResource.clearCardPresenterSelector();
    }

    public void setServer(QCL_Server server) {
        mServer = server;
    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(getResources().getColor(R.color.fastlane_background));
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),
                        "Implement your own in-app search.",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // PageRow headers use the icon presenter; every other row uses the plain section header
        // presenter.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                if (!(o instanceof PageRow)) {
                    return mRowHeaderPresenter;
                } else {
                    return mIconHeaderItemPresenter;
                }
            }
        });
        prepareEntranceTransition();
    }

    private void loadData() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);
        // The Handler is bound to the calling thread's looper, so rows are added after
        // onActivityCreated returns and the empty adapter is already set.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRowsAdapter.addAll(0, createRows(false));
                startEntranceTransition();
            }
        });
    }

    /**
     * Clears the rows and rebuilds them with the classification flag, again as a posted task.
     * Before loadData has run, the call does nothing.
     */
    public void updateData(boolean isShowClassification) {
        if (mRowsAdapter != null) {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mRowsAdapter.clear();
                    mRowsAdapter.addAll(0, createRows(isShowClassification));
                    startEntranceTransition();
                }
            });
        }
    }

    abstract protected List<Row> createRows(boolean isShowClassification);

    private class PageRowFragmentFactory extends BrowseSupportFragment.FragmentFactory {
        private final BackgroundManager mBackgroundManager;

        PageRowFragmentFactory(BackgroundManager backgroundManager) {
            mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object rowObj) {

            final Row row = (Row)rowObj;
            // The header item id, cast to int, is the key for both mFragmentMap and
            // createFragmentById.
            int rowID = (int)row.getHeaderItem().getId();
            Fragment fragment = mFragmentMap.get(rowID);
            if (fragment == null) {
                fragment = createFragmentById(rowID);
            }
            if (fragment == null) {
                throw new IllegalArgumentException(
                        String.format("Invalid row %s", rowObj));
            }
            mCurrentFragment = fragment;
            if (fragment instanceof BaseRowsFragment) {
                initButtonLayoutFromFragment((BaseRowsFragment) fragment);
                String title = ((BaseRowsFragment) fragment).getTitle(mActivity.getApplicationContext());
                // When the title equals the app name, the logo badge is shown and the text title
                // is blanked. Any other title clears the badge and shows the text.
                if (title.equals(mActivity.getString(R.string.app_name))) {
                    setBadgeDrawable(mActivity.getResources().getDrawable(R.drawable.logo, null));
                    setTitle("");
                } else {
                    setBadgeDrawable(null);
                    setTitle(title);
                }

            } else {
                // Fragments that are not BaseRowsFragment get no title-bar buttons and no title.
                clearButtonLayout();
                setTitle("");

            }

            return fragment;
        }
    }

    /**
     * Lets the fragment fill the button layout, then chains left and right focus. For three
     * buttons A, B and C: the orb's right goes to A, A's left goes to the orb, A pairs with B and
     * B pairs with C.
     */
    private void initButtonLayoutFromFragment(BaseRowsFragment fragment) {
        SearchOrbView orbView = ((SearchOrbView)mActivity.findViewById(R.id.title_orb));
        mButtonLayout.removeAllViews();
        fragment.initBrowseTitleButton(mActivity.getApplicationContext(), mButtonLayout, orbView);

        if (mButtonLayout.getChildCount() > 0) {
            orbView.setNextFocusRightId(mButtonLayout.getChildAt(0).getId());
            mButtonLayout.getChildAt(0).setNextFocusLeftId(orbView.getId());
            for (int i = 1; i < mButtonLayout.getChildCount(); i++) {
                mButtonLayout.getChildAt(i - 1).setNextFocusRightId(mButtonLayout.getChildAt(i).getId());
                mButtonLayout.getChildAt(i).setNextFocusLeftId(mButtonLayout.getChildAt(i - 1).getId());
            }
        }
    }

    /**
     * Hides the search orb and detaches every click listener before removing the buttons.
     */
    private void clearButtonLayout() {
        SearchOrbView orbView = ((SearchOrbView)mActivity.findViewById(R.id.title_orb));
        orbView.setVisibility(View.GONE);
        orbView.setOnClickListener(null);

        for (int i = 0 ; i < mButtonLayout.getChildCount() ; i++ ) {
            mButtonLayout.getChildAt(i).setOnClickListener(null);
        }
        mButtonLayout.removeAllViews();
    }

    /**
     * Returns true when back was consumed. With the headers hidden, the current FragmentCallback
     * decides. With the headers shown, a logout prompt appears and true is returned whatever the
     * user later picks.
     */
    public boolean processBackPressed() {
        if (getFragmentManager() == null) {
            return false;
        }
        if (isShowingHeaders() == false) {

            if (mCurrentFragment instanceof FragmentCallback) {
                return ((FragmentCallback) mCurrentFragment).onBackPressed();
            }

        } else {
            // create dialog for user to check whether need to logout
            String message = String.format(getResources().getString(R.string.confirm_to_logout), mServer.getName());
            // Confirming sets RESULT_OK and finishes the activity; the second button only closes
            // the dialog.
            QBU_DialogManager.showAlertDialog(mActivity, message, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return true;
        }
        return false;
    }
}

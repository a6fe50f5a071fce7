/*
 * Builds a leanback guided-step screen where the user picks genres, years, directors and cast to
 * filter video listings, then opens the content grid with the chosen ids. onCreate reads the tab
 * info from the host activity's intent, and super.onCreate then calls onCreateActions, which adds
 * four parent actions described as "any" and starts a background fetch of filter info. When the
 * fetch finishes, each parent gets one checkbox sub-action per filter entry. Apply maps checked
 * sub-action positions back to entry ids by index, so sub-action order must match the filter
 * lists.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;

import java.util.List;

public class FilterFragment extends BaseGuidedStepFragment {

    /**
     * Intent extra keys, read here from the host activity's intent and written again into the grid
     * intent on Apply.
     */
    public static final String KEY_API_INDEX = "key_api_index";
    public static final String KEY_API_SUBDATA = "key_api_subdata";

    /**
     * Ids of the four parent list actions; onGuidedActionClicked compares ids only against the two
     * button ids below.
     */
    public static final int ACTION_GENRE_ID = 0;
    public static final int ACTION_YEAR_ID = 1;
    public static final int ACTION_DIRECTOR_ID = 2;
    public static final int ACTION_CAST_ID = 3;

    public static final int ACTION_APPLY_BTN_ID = 4;
    public static final int ACTION_CLEAR_BTN_ID = 5;

    /**
     * Written on the background thread by doInBackground and read by Apply; stays null until the
     * fetch finishes, and while it is null Apply does nothing.
     */
    private VSFilterInfo mFilterInfo = null;

    private VideoStationAPI mVideoStationAPI = null;
    private QtsHttpCancelController mCancelController = new QtsHttpCancelController();

    private LoadingLinearLayout mLoadingLayout = null;
    private GetFilterInfoAsyncTask mTask = null;

    /**
     * Placeholder until onCreate replaces it with the values from the activity intent.
     */
    private TabInfo mTabInfo = new TabInfo(-1, "");

    protected final String TAG = "FilterFragment";

    private Activity mActivity = null;


    public FilterFragment() {
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields must be set before super.onCreate, because the leanback base onCreate calls
        // onCreateActions and onCreateButtonActions, which use mActivity.
        mActivity = getActivity();
        mVideoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getActivity().getApplicationContext()).getVideoStationAPI();

        int apiIndex = mActivity.getIntent().getIntExtra(KEY_API_INDEX, -1);
        String apiSubdata = mActivity.getIntent().getStringExtra(KEY_API_SUBDATA);
        mTabInfo = new TabInfo(apiIndex, apiSubdata);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The task is started from onCreate, so its onPreExecute runs while this layout is still
        // null; the running-status check below is what makes the spinner show for a fetch already
        // in progress.
        mLoadingLayout = new LoadingLinearLayout(getActivity().getApplicationContext());

        FrameLayout viewRoot = (FrameLayout) view.findViewById(R.id.guidedstep_background_view_root);
        if (viewRoot != null) {
            viewRoot.addView(mLoadingLayout);
        } else {
            // Without the background root the loading layout is never attached, though the task
            // still updates its visibility.
            return view;
        }

        if (mLoadingLayout != null) {
            if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            } else {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        String title = getString(R.string.movie_tvshow_filter_menu);
        Drawable drawable = mActivity.getDrawable(R.drawable.ic_setting_filter);

        return new GuidanceStylist.Guidance(title, null, null, drawable);
    }

    private GuidedAction mGenreAction = null;
    private GuidedAction mYearAction = null;
    private GuidedAction mDirectorAction = null;
    private GuidedAction mCastAction = null;

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        String anyStr = mActivity.getString(R.string.any);

        // Each parent starts with no sub-actions; they are filled in once the filter fetch
        // completes.
        mGenreAction = createParentAction(ACTION_GENRE_ID, R.string.sorting_by_genre, anyStr);
        actions.add(mGenreAction);

        mYearAction = createParentAction(ACTION_YEAR_ID, R.string.year, anyStr);
        actions.add(mYearAction);

        mDirectorAction = createParentAction(ACTION_DIRECTOR_ID, R.string.detail_intro_video_director, anyStr);
        actions.add(mDirectorAction);

        mCastAction = createParentAction(ACTION_CAST_ID, R.string.detail_intro_video_cast, anyStr);
        actions.add(mCastAction);

        mTask = new GetFilterInfoAsyncTask();
        mTask.execute();

    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_APPLY_BTN_ID)
                .title(mActivity.getString(R.string.apply))
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CLEAR_BTN_ID)
                .title(mActivity.getString(R.string.clear))
                .build());

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        if (action.getId() == ACTION_APPLY_BTN_ID) {
            if (mFilterInfo != null) {
                // Example: checking the first and third genre sub-actions, whose entries have ids
                // 4 and 9, yields "4;9"; with nothing checked each string is empty.
                String genreIds = getFilterIdsString(mGenreAction, mFilterInfo.getGenreList());
                String yearIds = getFilterIdsString(mYearAction, mFilterInfo.getYearList());
                String directorIds = getFilterIdsString(mDirectorAction, mFilterInfo.getDirectorList());
                String castIds = getFilterIdsString(mCastAction, mFilterInfo.getActorList());
                Intent gridIntent = new Intent(mActivity, ContentGridActivity.class);
                gridIntent.putExtra("key_station", 3);
                gridIntent.putExtra("key_title_res", mActivity.getString(R.string.movie_tvshow_filter_menu));
                gridIntent.putExtra(KEY_API_INDEX, mTabInfo.getTypeId());
                gridIntent.putExtra(KEY_API_SUBDATA, mTabInfo.getSubType());
                gridIntent.putExtra("GENRE_IDS", genreIds);
                gridIntent.putExtra("YEAR_IDS", yearIds);
                gridIntent.putExtra("DIRECTOR_IDS", directorIds);
                gridIntent.putExtra("CAST_IDS", castIds);

                startActivity(gridIntent);
            }
        } else if (action.getId() == ACTION_CLEAR_BTN_ID) {
            // getActions returns only the four parent actions, not the Apply and Clear buttons, so
            // every filter list is reset.
            for (int index = 0; index < getActions().size(); index++) {
                GuidedAction mainAction = getActions().get(index);
                for (int subIndex = 0; subIndex < mainAction.getSubActions().size(); subIndex++) {
                    GuidedAction subAction = mainAction.getSubActions().get(subIndex);
                    // This also unchecks the single "any" placeholder that initSubActions adds for
                    // an empty list.
                    subAction.setChecked(false);
                }
                mainAction.setDescription(mActivity.getString(R.string.any));
                notifyActionChanged(index);
            }
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {

        GuidedAction mainAction = null;
        // Finds the parent whose sub-action list holds the clicked entry; if none matches,
        // mainAction stays null and updateActionDescription does nothing.
        for (int index = 0; index < getActions().size(); index++) {
            GuidedAction curAction = getActions().get(index);
            if (curAction.getSubActions().contains(action)) {
                mainAction = curAction;
            }
        }
        updateActionDescription(mainAction);
        // Returning false keeps the sub-action list expanded, so several entries can be checked in
        // one visit.
        return false;
    }

    /**
     * Rebuilds the parent's description from the titles of its checked sub-actions, in list order.
     * Example: checked "Action" and "Drama" give "Action,Drama"; with none checked the description
     * falls back to the "any" string.
     */
    protected void updateActionDescription(GuidedAction action) {

        if (action != null) {
            List<GuidedAction> subActionList = action.getSubActions();
            String desc = "";
            for (int index = 0; index < subActionList.size(); index++) {
                if (subActionList.get(index).isChecked()) {
                    desc += (desc.isEmpty() ? "" : ",") + subActionList.get(index).getTitle();
                }
            }
            action.setDescription(desc.isEmpty() ? mActivity.getString(R.string.any) : desc);
            notifyActionChanged(getActions().indexOf(action));
        }
    }

    /**
     * Joins the ids of checked entries with ";" by matching each sub-action position to the same
     * position in filterList. The loop stops at the shorter list, so an empty filterList, shown as
     * one "any" placeholder, gives "" even if that placeholder is checked.
     */
    protected String getFilterIdsString(GuidedAction action, List<VSFilterEntry> filterList) {
        List<GuidedAction> subActionList = action.getSubActions();
        String desc = "";
        for (int index = 0; index < subActionList.size(); index++) {
            if (index < filterList.size()) {
                if (subActionList.get(index).isChecked()) {
                    desc += (desc.isEmpty() ? "" : ";") + filterList.get(index).getId();
                }
            } else {
                break;
            }
        }
        return desc;
    }

    private void initSubActions(GuidedAction action, List<VSFilterEntry> filterList, int selectedIndex) {

        List<GuidedAction> subAction = action.getSubActions();
        // Clearing first means calling this again replaces earlier entries instead of appending to
        // them.
        subAction.clear();
        if (filterList.isEmpty()) {
            // An empty list gets one pre-checked "any" entry in the default check set rather than
            // a checkbox.
            subAction.add(new GuidedAction.Builder(getActivity())
                    .title(mActivity.getString(R.string.any))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(true)
                    .build());
        } else {
            int size = filterList.size();
            for (int index = 0; index < size; index++) {
                subAction.add(new GuidedAction.Builder(getActivity())
                        .title(filterList.get(index).getName())
                        .description("")
                        .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                        .checked(index == selectedIndex)
                        .build());
            }
        }
    }

    /**
     * Fetches the filter info off the UI thread, then fills the four parent actions with
     * sub-actions on the UI thread.
     */
    private class GetFilterInfoAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {

            int mediaType = -1;
            if (mTabInfo != null) {
                // Picks the media type from the tab: type id 52 or subtype "2" gives 1, type id 51
                // or subtype "1" gives 0, and anything else keeps -1. Example: type id -1 with
                // subtype "1" gives 0.
                if (mTabInfo.getTypeId() == 52 || mTabInfo.getSubType().equals("2")) {
                    mediaType = 1;
                } else if (mTabInfo.getTypeId() == 51 || mTabInfo.getSubType().equals("1")) {
                    mediaType = 0;
                }
            }
            mFilterInfo = mVideoStationAPI.getFilterInfo(mediaType, mCancelController);
            // Always returns true; a failed fetch shows up only as a null mFilterInfo, which
            // updateActions skips.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            updateActions(mFilterInfo);
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }

        public void updateActions(VSFilterInfo filterInfo) {
            if (filterInfo != null) {
                initSubActions(mGenreAction, filterInfo.getGenreList(), -1);
                initSubActions(mYearAction, filterInfo.getYearList(), -1);
                initSubActions(mDirectorAction, filterInfo.getDirectorList(), -1);
                initSubActions(mCastAction, filterInfo.getActorList(), -1);

                // Resetting the same list makes the fragment rebind the parent actions so the
                // newly added sub-actions appear.
                setActions(getActions());
            }
        }

    }
}

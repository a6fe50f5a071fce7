/*
 * Edits a sort order and a sort type for the calling screen. Ids and their display names come from
 * SortOption's index-name map. The host must call setIntent before the actions are built, passing
 * the list of allowed sort type ids and the current order and type. Choosing a sub-action updates
 * the in-memory current id. onBackPressed packs the current ids into an RESULT_OK result on the
 * activity.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.SortOption;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SortFragment extends BaseGuidedStepFragment {

    protected final String TAG = "SortFragment";

    public static final int ACTION_SORT_ORDER_ID = 0;
    public static final int ACTION_SORT_TYPE_ID = 1;

    public static final String KEY_CURRENT_SORT_TYPE = "current_sort_type";
    public static final String KEY_CURRENT_SORT_ORDER = "current_sort_order";
    public static final String KEY_SORT_TYPE_ID_LIST = "sort_type_id_list";

    private Activity mActivity = null;

    /**
     * Sort order ids are fixed to 0 and 1, while sort type ids come from the data intent.
     */
    private ArrayList<Integer> mSortOrderList = null;
    private ArrayList<Integer> mSortTypeList = null;

    private int mCrtSortOrderIndex = 0;
    /**
     * The current selections hold ids from mIndexNameMap, not list positions. They default to
     * order 0 and type 100 when no intent is given.
     */
    private int mCrtSortTypeIndex = 100;

    private Map<Integer, String> mIndexNameMap = null;
    private Intent mDataIntent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.sorting);
        Drawable icon = mActivity.getDrawable(R.drawable.ic_setting_sort);
        return new GuidanceStylist.Guidance(title, null, null, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        // Loaded first, because getActionNameById, used for every title below, reads this map.
        mIndexNameMap = SortOption.getIndexNameMap(getActivity());

        mSortOrderList = new ArrayList<>();
        mSortOrderList.add(0);
        mSortOrderList.add(1);

        // Without setIntent before this runs, the defaults remain and only the sort order action
        // is added.
        if (mDataIntent != null) {
            mSortTypeList = mDataIntent.getIntegerArrayListExtra(KEY_SORT_TYPE_ID_LIST);
            mCrtSortOrderIndex = mDataIntent.getIntExtra(KEY_CURRENT_SORT_ORDER, 0);
            mCrtSortTypeIndex = mDataIntent.getIntExtra(KEY_CURRENT_SORT_TYPE, 100);
        }

        GuidedAction act = createParentAction(ACTION_SORT_ORDER_ID, R.string.sort_order, getActionNameById(mCrtSortOrderIndex));
        initSubActions(act, mSortOrderList, mCrtSortOrderIndex);
        actions.add(act);

        if (mSortTypeList != null && !mSortTypeList.isEmpty()) {
            GuidedAction act1 = createParentAction(ACTION_SORT_TYPE_ID, R.string.sort_type, getActionNameById(mCrtSortTypeIndex));
            initSubActions(act1, mSortTypeList, mCrtSortTypeIndex);
            actions.add(act1);
        } else {
            DebugLog.log(TAG + " - mSortTypeList should't be null or empty");
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        if (action.isChecked()) {

            int sortType = QmediaShareResource.getKeyByValue(mIndexNameMap, (String) action.getTitle());

            // Ids below 10 are sort orders, the rest are sort types
            if (sortType < 10) {
                // For example, an id of 1 becomes the new order, while the default type id 100
                // would fall into the else branch.
                mCrtSortOrderIndex = sortType;
                findActionById(ACTION_SORT_ORDER_ID).setDescription(action.getTitle().toString());
                notifyActionChanged(findActionPositionById(ACTION_SORT_ORDER_ID));
            } else {
                mCrtSortTypeIndex = sortType;
                findActionById(ACTION_SORT_TYPE_ID).setDescription(action.getTitle().toString());
                notifyActionChanged(findActionPositionById(ACTION_SORT_TYPE_ID));
            }

            return true;
        }
        return false;
    }

    public void setIntent(Intent intent) {
        mDataIntent = intent;
    }

    /**
     * Puts the current order and type ids into an RESULT_OK result; it does not finish the
     * activity itself.
     */
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra(KEY_CURRENT_SORT_ORDER, mCrtSortOrderIndex);
        result.putExtra(KEY_CURRENT_SORT_TYPE, mCrtSortTypeIndex);
        mActivity.setResult(Activity.RESULT_OK, result);
    }

    /**
     * Entries are checked by comparing each id, not its position, with checkedIndex. With order
     * ids [0, 1] and checkedIndex 1, the second entry starts checked.
     */
    private void initSubActions(GuidedAction parent, List<Integer> mList, int checkedIndex) {
        List<GuidedAction> subActions = parent.getSubActions();
        subActions.clear();

        for (int i = 0; i < mList.size(); i++) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(getActionNameById(mList.get(i)))
                    .description("")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(mList.get(i) == checkedIndex)
                    .build());
        }
    }

    /**
     * Returns an empty string for ids missing from the map, which then appear as blank titles or
     * descriptions.
     */
    public String getActionNameById(int id) {
        String name = "";
        if (mIndexNameMap.containsKey(id))
            name = mIndexNameMap.get(id);
        return name;
    }
}

/*
 * Shows a two-choice region picker, global (id 0) or China (id 1), plus an Apply button.
 * onCreateActions loads the current region from the database through QCL_RegionUtil and checks the
 * matching action. Selecting a region only updates the pending value in mCrtRegionValue and the
 * China flag on QnapDeviceIcon. Apply writes the pending value back to the database and then
 * triggers the activity's back handling.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.util.List;

public class RegionFragment extends GuidedStepFragment {

    /**
     * This button id differs from the region ids 0 and 1, so the click switch can tell them apart.
     */
    private final int ACTION_APPLY = 100;
    private Activity mActivity = null;
    /**
     * Region currently picked on screen. It is loaded from the database when actions are built and
     * written back only on Apply.
     */
    private int mCrtRegionValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.qbu_region_setting);
        String breadcrumb = getResources().getString(R.string.qbu_region_description);
        return new GuidanceStylist.Guidance(title, breadcrumb, null, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widens the guidance title to the width leanback uses for action text without an icon.
        int newWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.lb_guidedactions_item_text_width_no_icon);
        getGuidanceStylist().getTitleView().setWidth(newWidth);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        // The returned value is compared with the action ids below: 0 checks the global entry and
        // 1 checks the China entry.
        mCrtRegionValue = QCL_RegionUtil.getCurrenttSelectRegionFromDB(mActivity);

        GuidedAction globalAction = new GuidedAction.Builder(mActivity)
                .id(0)
                .title(getResources().getString(R.string.qbu_region_global))
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                .checked(mCrtRegionValue == 0)
                .build();
        actions.add(globalAction);

        GuidedAction chinaAction = new GuidedAction.Builder(mActivity)
                .id(1)
                .title(getResources().getString(R.string.qbu_region_china))
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                .checked(mCrtRegionValue == 1)
                .build();
        actions.add(chinaAction);
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);

        GuidedAction applyAction = new GuidedAction.Builder(getActivity())
                .id(ACTION_APPLY)
                .title(mActivity.getString(R.string.apply))
                .build();
        actions.add(applyAction);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        switch ((int) action.getId()){
            case ACTION_APPLY:
                // Persists the pending choice, then leaves the screen through the activity's back
                // handling.
                QCL_RegionUtil.setCurrentSelectRegionToDB(mActivity, mCrtRegionValue);
                mActivity.onBackPressed();
                break;
            case 0:
            case 1:
                // The action id is the region value itself. The device-icon China flag changes
                // immediately, before Apply is pressed.
                mCrtRegionValue = (int) action.getId();
                QnapDeviceIcon.setChina((int) action.getId() == 1);
                break;
        }

    }

}

/*
 * Shows the MMC-not-enabled message in a custom guidance layout with a single continue action.
 * Clicking it sets result code RESULT_CODE_MMC_ENABLE_COMPLETED, with the activity's launch intent
 * as the result data, and finishes MmcErrorHandleActivity.
 */
package com.zendavel.qmediatv.LoginTv.MmcErrorHandle;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;

import java.util.List;

public class MmcErrorHandleFragment extends GuidedStepFragment {
    private final int ID_LOGIN_BUTTON = 10;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Replaces the default guidance layout with R.layout.setting_page.
        GuidanceStylist guidanceStylist = new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.setting_page;
            }


        };
        return guidanceStylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.mmc_not_enable_title);
        String description = getString(R.string.mmc_not_enable_description);
        // The breadcrumb is an empty string and there is no icon.
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, description, "",null);
        return guidance;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction continueAction = new GuidedAction.Builder()
                .id(ID_LOGIN_BUTTON)
                .title(getString(R.string.str_continue))
                .build();
        actions.add(continueAction);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Any click lands here, since continue is the only action. The launch intent is handed
        // back as the result data, so the caller gets its own extras back.
        getActivity().setResult(MmcErrorHandleActivity.RESULT_CODE_MMC_ENABLE_COMPLETED, getActivity().getIntent());
        getActivity().finish();
    }
}

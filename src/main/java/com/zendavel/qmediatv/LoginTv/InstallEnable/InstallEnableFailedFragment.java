/*
 * Final step shown when no station succeeded: the inherited station rows show their failure status
 * from the shared map, with a single Close button below them. Clicking finishes the host activity
 * without setting a result here.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;

import java.util.List;

public class InstallEnableFailedFragment extends BaseInstallEnableFragment {
    /**
     * Kept above the station row ids 0 to 2 so the button id cannot collide with a row.
     */
    private final int ID_CLOSE = 100;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.installing_enabling_failed);
        String description = getString(R.string.installing_enabling_failed_page_description);
        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add( new GuidedAction.Builder(getActivity())
                .id(ID_CLOSE)
                .title(R.string.str_close).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The station rows are built non-focusable, which leaves Close as the one action meant to
        // be clicked, so no id check is made.
        super.onGuidedActionClicked(action);
        //If the current page is the failed page, click the close button to finish the InstallEnableActivity.
        mActivity.finish();
    }
}

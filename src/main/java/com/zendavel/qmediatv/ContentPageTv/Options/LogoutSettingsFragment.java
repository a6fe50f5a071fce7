/*
 * Confirmation step for logging out. Confirm sets the host activity's result to RESULT_OK and
 * finishes it, leaving the caller to act on that result. Any other row goes through the activity's
 * back handling.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;

import java.util.List;

public class LogoutSettingsFragment extends BaseGuidedStepFragment {

    /**
     * Only ACTION_ID_CONFIRM is tested in onGuidedActionClicked, so any other id behaves as
     * cancel.
     */
    private final int ACTION_ID_CONFIRM = 0;
    private final int ACTION_ID_CANCEL = 1;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final String title = getString(R.string.logout);
        final String breadcrumb = null;
        final String description = null;
        final Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CONFIRM)
                .title(R.string.confirm)
                .editable(false)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CANCEL)
                .title(R.string.cancel)
                .editable(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if(action.getId() == ACTION_ID_CONFIRM) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            // Routing through onBackPressed lets OptionsActivity pop this step instead of closing
            // the whole screen.
            getActivity().onBackPressed();
        }
    }
}

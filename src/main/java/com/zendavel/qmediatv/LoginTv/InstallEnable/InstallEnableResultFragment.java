/*
 * Step shown when some stations succeeded and some failed, listing each station's outcome.
 * Continue hands the host activity's own Intent back with the completed result code and finishes.
 * Try again rewrites the failed error codes back to the codes that start an install or enable
 * attempt. It then replaces this step with a new InstallingEnablingFragment holding the same map,
 * which runs the worker again.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

import java.util.List;
import java.util.Map;

public class InstallEnableResultFragment extends BaseInstallEnableFragment {
    /**
     * Button ids sit above the station row ids 0 to 2 so they never match a row.
     */
    private final int ID_CONTINUE = 100;
    private final int ID_TRY_AGAIN =  101;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.installing_enabling_result);
        String description = getString(R.string.installing_enabling_result_page_description);
        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add( new GuidedAction.Builder(getActivity())
                .id(ID_CONTINUE)
                .title(R.string.continue_login).build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ID_TRY_AGAIN)
                .title(R.string.str_try_again).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if ( action.getId() == ID_CONTINUE ) {
            // Returns the activity's launch Intent, so the caller receives its own extras back,
            // such as the server.
            mActivity.setResult(InstallEnableActivity.RESULT_CODE_INSTALL_ENABLE_COMPLETED, mActivity.getIntent());
            mActivity.finish();
        } else if ( action.getId() == ID_TRY_AGAIN ) {
            //reset the failed error codes so the stations are processed again.
            for (Map.Entry<Integer,QBW_CommandResultController> entry : mEnableInstallMap.entrySet()) {
                QBW_CommandResultController commandResultController  = entry.getValue();
                // 118 (set after an install failure) goes back to 115 and 119 (set after an enable
                // failure) back to 112, the codes the worker acts on; every other code is left as
                // it is.
                switch ( commandResultController.getErrorCode() ) {
                    case 118 :
                        commandResultController.setErrorCode(115);
                        break;
                    case 119:
                        commandResultController.setErrorCode(112);
                        break;
                }
            }

            //go to Installing Enabling Fragment
            InstallingEnablingFragment nextFragment = new InstallingEnablingFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The map is passed by reference, so the next step sees the error codes just
            // rewritten.
            nextFragment.setEnableInstallMap(mEnableInstallMap);
            // UI_STYLE_REPLACE makes the new step replace this one rather than stack on top of it.
            nextFragment.setUiStyle(UI_STYLE_REPLACE);
            ft.replace(android.R.id.content, nextFragment, "leanBackGuidedStepFragment").commit();
        }
    }
}

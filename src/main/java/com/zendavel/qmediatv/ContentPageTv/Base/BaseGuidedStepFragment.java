/*
 * Guided-step base that restores focus to the action that held it when the fragment resumes. It
 * also builds parent actions that start with an empty list of sub-actions.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.view.View;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

public class BaseGuidedStepFragment extends GuidedStepFragment {
    public BaseGuidedStepFragment() {
        super();
    }

    @Override
    public void onResume() {
        //get focus child
        View focusView = getGuidedActionsStylist().getSubActionsGridView().getFocusedChild();
        View taskFocusView = getGuidedButtonActionsStylist().getActionsGridView().getFocusedChild();
        super.onResume();
        //set focus when open dialog
        if (focusView != null) {
            focusView.requestFocus();
        } else if (taskFocusView != null) {
            taskFocusView.requestFocus();
        }
    }

    /**
     * titleId is a string resource, the edit title is empty and desc is shown as the description.
     * A fresh empty list is passed, so the action starts with no children.
     */
    protected GuidedAction createParentAction(int id, int titleId, String desc) {
        List<GuidedAction> subActions = new ArrayList<>();

        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(id)
                .title(titleId)
                .editTitle("")
                .description(desc)
                .subActions(subActions)
                .build();
        return action;
    }
}

/*
 * Shows a checklist of the media stations whose result controllers report error code 112 or 115,
 * so the user can pick which ones to install or enable. onCreate reads the server and the shared
 * controller map before the base class builds the actions. onCreateActions turns map keys 0 to 2
 * into checkbox actions whose ids equal those keys. Each checkbox click adds or removes that key's
 * controller in mEnableInstallMap. The continue button passes that map to
 * InstallingEnablingFragment, but only when at least one station is checked.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.HashMap;
import java.util.List;

public class SelectInstallEnableFragment extends GuidedStepFragment {
    /**
     * Id 100 is kept apart from the station keys 0 to 2, so onGuidedActionClicked can tell the
     * continue button from the checkboxes.
     */
    private final int ID_INSTALL_ENABLE_BUTTON = 100;
    private Activity mActivity = null;
    private QCL_Server mSelServer = null;
    /**
     * Shared map taken from InstallEnableActivity; keys 0, 1 and 2 stand for the video, photo and
     * music station controllers, in the order onCreateActions reads them.
     */
    private HashMap<Integer, QBW_CommandResultController> mControllerMap;
    /**
     * The user's current selection, keyed by checkbox action id, so it uses the same keys as
     * mControllerMap.
     */
    private HashMap<Integer, QBW_CommandResultController> mEnableInstallMap = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are filled before super.onCreate because GuidedStepFragment.onCreate calls
        // onCreateActions, which reads mControllerMap.
        mActivity = getActivity();
        mSelServer = mActivity.getIntent().getParcelableExtra("server");
        mControllerMap = InstallEnableActivity.getControllerMap();
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a stylist that puts the checkbox at the end of each row and gives check marks a
     * custom drawable.
     */
    public GuidedActionsStylist onCreateActionsStylist() {
        GuidedActionsStylist stylist = new GuidedActionsStylist() {
            @Override
            public void onBindCheckMarkView(GuidedActionsStylist.ViewHolder vh, GuidedAction action) {
                super.onBindCheckMarkView(vh, action);
                // Only checkbox actions get the custom drawable; actions with no check set keep
                // the default check mark view.
                if (action.getCheckSetId() != GuidedAction.NO_CHECK_SET) {
                    vh.getCheckmarkView().setImageResource(R.drawable.btn_checkbox_effect);
                }
            }

            @Override
            public int onProvideItemLayoutId() {
                return R.layout.guidedactions_item_checkbox_end;
            }

            // Both overloads return the same layout, so every view type uses the checkbox-at-end
            // row.
            @Override
            public int onProvideItemLayoutId(int viewType) {
                return R.layout.guidedactions_item_checkbox_end;
            }
        };
        return stylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.install_enable_page_title);
        String description = getString(R.string.install_enable_page_description);
        // No breadcrumb and no icon, only the title and the description.
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, description, null, null);
        return guidance;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        String videoStation = getString(R.string.video_station);
        String photoStation = getString(R.string.photo_station);
        String musicstation = getString(R.string.music_station);

        if (mControllerMap != null) {
            // Walks keys 0 to 2 in order. For example, if key 1 reports 112 and the other keys
            // report another code, only the photo station is listed, with action id 1.
            for (int i = 0 ; i <= 2 ; i++) {
                String title = null;
                QBW_CommandResultController controller = mControllerMap.get(i);
                // only stations that still need to be installed or enabled are listed
                if (controller.getErrorCode() == 112 || controller.getErrorCode() == 115) {
                    switch (i) {
                        case 0:
                            title = videoStation;
                            break;
                        case 1:
                            title = photoStation;
                            break;
                        case 2:
                            title = musicstation;
                            break;
                    }
                }
                // The title stays null for any code other than 112 or 115, and that station gets
                // no action.
                if (title != null) {
                    // Using the key as the action id lets a click map straight back to
                    // mControllerMap.
                    GuidedAction action = new GuidedAction.Builder(getActivity())
                            .id(i)
                            .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                            .title(title)
                            .editable(false)
                            .build();
                    actions.add(action);
                }
            }
        }

    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(ID_INSTALL_ENABLE_BUTTON)
                .title(R.string.str_continue)
                .editable(false)
                .build();
        actions.add(action);
        super.onCreateButtonActions(actions,savedInstanceState);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        int actionId = (int)action.getId();
        if (actionId == ID_INSTALL_ENABLE_BUTTON) {
            // With nothing checked, continue does nothing and this step stays on screen.
            if (!mEnableInstallMap.isEmpty()) {
                InstallingEnablingFragment fragment = new InstallingEnablingFragment();
                fragment.setEnableInstallMap(mEnableInstallMap);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                fragment.setUiStyle(UI_STYLE_REPLACE);
                // Replaces the whole activity content with the progress step, under the tag
                // "leanBackGuidedStepFragment".
                ft.replace(android.R.id.content, fragment, "leanBackGuidedStepFragment").commit();
            }
        }else {
            // isChecked gives the state after this click, so checking adds the station's
            // controller and unchecking removes it.
            if (action.isChecked()) {
                mEnableInstallMap.put(actionId, mControllerMap.get(actionId));
            }else {
                mEnableInstallMap.remove(actionId);
            }
        }
    }
}

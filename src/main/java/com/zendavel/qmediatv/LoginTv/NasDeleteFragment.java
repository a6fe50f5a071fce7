/*
 * Guided confirmation step for deleting a saved NAS, which is taken from the host activity's
 * "server" parcelable extra. OK deletes the server through the connection helper singleton. When
 * the host is an EditNasListActivity, OK also removes the server from that activity's list, then
 * presses Back twice. Cancel presses Back once.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.List;

public class NasDeleteFragment extends GuidedStepFragment {
    private final int ACTION_ID_CONFIRM = 0;
    private final int ACTION_ID_CANCEL = 1;
    private Activity mActivity=null;
    private QCL_Server mSelServer = null;
    public NasDeleteFragment () {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Intent intent = mActivity.getIntent();
        if(intent !=null){
            // The server is read once in onCreate. If the extra is missing, mSelServer stays null
            // and is passed on as null when OK is chosen.
            mSelServer = intent.getParcelableExtra("server");
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.confirm_to_delete_nas);
        return new GuidanceStylist.Guidance(title, "", "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_ID_CONFIRM).title(R.string.ok).editable(false).build());
        actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_ID_CANCEL).title(R.string.cancel).editable(false).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The ids are 0 and 1, so narrowing the long id to int keeps its value.
        int actionId = (int) action.getId();

        switch (actionId) {

            case ACTION_ID_CONFIRM:
                QmediaConnectionHelper.getSingletonObject().deleteServer(mActivity, mSelServer);
                if(mActivity instanceof EditNasListActivity){
                    ((EditNasListActivity)mActivity).getServerList().remove(mSelServer);
                }
                // Back is pressed twice so that confirming leaves one level more than Cancel does:
                // this step and the screen beneath it.
                mActivity.onBackPressed();
                mActivity.onBackPressed();
                break;
            case ACTION_ID_CANCEL:
                mActivity.onBackPressed();
                break;

        }
    }
}

/*
 * Shows each server from EditNasListActivity as a guided action with its device icon, name and
 * host, and opens NasOptionFragment for the chosen one. The list is reloaded on every resume.
 * While resumed, the fragment listens to DeviceIconLoadingHelper, and onUpdate rebuilds the
 * actions when icons change. The chosen server is handed on by putting it into the activity's
 * intent under "server".
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.DeviceIconLoadingHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class EditNasListFragment extends GuidedStepFragment implements DeviceIconLoadingHelper.UpdateListener{

    private ArrayList<QCL_Server> mServerList;
    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceIconLoadingHelper.get(getActivity()).addListener(this);

        if(mActivity instanceof EditNasListActivity){
            mServerList = ((EditNasListActivity) mActivity).getServerList();
            setActions(createActionsByServerList(mServerList));
        }

        // Closes the activity when there is nothing to list, which also happens on first resume if
        // the host is not an EditNasListActivity.
        if(mServerList == null || mServerList.isEmpty()){
            mActivity.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceIconLoadingHelper.get(getActivity()).removeListener(this);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.tv_edit_nas);
        String description = null;
        String breadcrumb = null;
        return new GuidanceStylist.Guidance(title, description, breadcrumb, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        // Action IDs are list indexes, so the ID maps straight back into mServerList even when
        // servers without icons were left out of the actions.
        int index = (int)action.getId();
        if(mServerList!=null && index<mServerList.size())
        {
            Intent intent = mActivity.getIntent();
            if(intent!=null)
                intent.putExtra("server", mServerList.get(index));
            add(getFragmentManager(), new NasOptionFragment());
        }
    }

    /**
     * Servers whose icon is not loaded yet are skipped. Icons are looked up by lower-cased display
     * model name, so a later onUpdate can add the servers that were missing.
     */
    private List<GuidedAction> createActionsByServerList(List<QCL_Server> serverList)
    {
        List<GuidedAction> actions = new ArrayList<>();
        if(serverList!=null) {
            for (int i = 0; i < serverList.size(); i++) {
                QCL_Server server = serverList.get(i);
                String modelName = server.getDisplayModelName();
                modelName = modelName.toLowerCase();
                BitmapDrawable deviceIcon = DeviceIconLoadingHelper.get(getActivity()).getIconDrawable(modelName);
                if (deviceIcon != null) {
                    actions.add(new GuidedAction.Builder(mActivity)
                            .id(i)
                            .title(server.getName())
                            .description(server.getHost())
                            .editable(false)
                            .icon(deviceIcon)
                            .build());
                }
            }
        }
        return actions;
    }


    @Override
    public void onUpdate() {
        DebugLog.log("onUpdate() called");
        setActions(createActionsByServerList(mServerList));
    }


}

/*
 * Presents a guided-step menu for the single server that the host activity's intent carries under
 * "server", with login, edit and delete actions. Login starts the connection helper's login
 * thread, using a handler subclass that passes every message to the base error handler. Edit opens
 * EditNasActivity for a result and finishes the host activity when that returns RESULT_OK. Delete
 * writes the server back into the activity intent and then adds NasDeleteFragment on top. Result
 * codes 10 and 30 start a login, as in the list page.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.List;

public class NasOptionFragment extends BaseGuidedStepFragment {
    private static final int ACTION_ID_LOGIN = 1;
    private static final int ACTION_ID_MODIFY  = 2;
    private static final int ACTION_ID_DELETE  = 3;

    /**
     * Request code for the edit screen; a RESULT_OK for it closes the whole option page.
     */
    public static final int REQUEST_CODE_EDIT_NAS = 1;

    private Activity mActivity = null;
    private QCL_Server mSelServer = null;
    private Handler mLoginErrorHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        final Intent intent = mActivity.getIntent();
        if(intent != null){
            // The server is read once at creation; onCreateGuidance relies on it being present.
            mSelServer = intent.getParcelableExtra("server");
        }
        mLoginErrorHandler = new OptionPageLoginErrorHandler(mActivity);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedInstanceState) {
        // Guidance shows the server name as the title, the username as the description and the
        // model name as the breadcrumb, with no icon.
        GuidanceStylist.Guidance guide = new GuidanceStylist.Guidance(mSelServer.getName(), mSelServer.getUsername(), mSelServer.getDisplayModelName(), null);
        return guide;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> submenus, Bundle savedInstanceState) {

        submenus.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LOGIN)
                .title(R.string.login)
                .editable(false)
                .build());

        submenus.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_MODIFY)
                .title(R.string.edit)
                .editable(false)
                .build());

        submenus.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_DELETE)
                .title(R.string.delete)
                .editable(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Action ids are longs; the cast maps them back onto the three int constants.
        int selActionId = (int)action.getId();
        switch(selActionId){
            case ACTION_ID_LOGIN:{
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, mSelServer, mLoginErrorHandler, false);
            }break;
            case ACTION_ID_MODIFY:{
                Intent intent = new Intent(mActivity, EditNasActivity.class);
                intent.putExtra("server", mSelServer);
                startActivityForResult(intent, REQUEST_CODE_EDIT_NAS);
            }break;
            case ACTION_ID_DELETE:{
                final Intent intent = mActivity.getIntent();
                if(intent != null){
                    // Writes the selected server into the host activity's intent just before the
                    // delete fragment is added.
                    intent.putExtra("server", mSelServer);
                }
                add(getFragmentManager(), new NasDeleteFragment());

            }break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful edit finishes the host activity and returns, skipping the login checks
        // below.
        if(requestCode == REQUEST_CODE_EDIT_NAS && resultCode ==Activity.RESULT_OK){
            if(mActivity != null){
                mActivity.finish();
                return;
            }
        }
        // A login starts only when the result code equals the request code (10 or 30); the Intent
        // must carry "server".
        if(requestCode == 10){
            if(resultCode == 10){
                QCL_Server server       = data.getParcelableExtra("server");
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
            }
        }else if(requestCode == 30){
            if(resultCode == 30){
                QCL_Server server       = data.getParcelableExtra("server");
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
            }
        }
    }

    public class OptionPageLoginErrorHandler extends QmediaConnectionHelper.LoginErrorHanlder
    {
        public OptionPageLoginErrorHandler( Activity ownerActivity ){
            super( ownerActivity );
        }

        @Override
        public void handleMessage(Message msg) {
            // The code is read but does not change handling; every message goes to the base
            // handler.
            int sessionErrorCode = msg.what;
            super.handleMessage(msg);
        }
    }

    @Override
    public int onProvideTheme() {
         return R.style.Theme_Qmedia_Leanback_GuidedStep;
    }
}

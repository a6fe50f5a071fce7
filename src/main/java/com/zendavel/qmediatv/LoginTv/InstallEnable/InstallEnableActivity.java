/*
 * Hosts the install/enable flow by placing SelectInstallEnableFragment as the root guided step in
 * the content view. When launched with a no_permission_station_array extra, it also shows the
 * login-failed dialog naming those stations. The controller map sits in a static field that is set
 * and read without an activity instance and is cleared when the activity is destroyed. The
 * fragments end the flow by setting RESULT_CODE_INSTALL_ENABLE_COMPLETED on this activity and
 * finishing it.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.HashMap;

public class InstallEnableActivity extends Activity {
    /**
     * Request code for launching this activity, and the result code the fragments set when every
     * station succeeds or the user chooses to continue.
     */
    public static final int REQUEST_CODE_INSTALL_ENABLE = 10;
    public static final int RESULT_CODE_INSTALL_ENABLE_COMPLETED = 10;
    /**
     * Static, so it is shared by every instance of this activity and read through getControllerMap
     * rather than through an activity reference.
     */
    private static HashMap<Integer, QBW_CommandResultController> mControllerMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        GuidedStepFragment.addAsRoot(
                this,
                new SelectInstallEnableFragment(),
                android.R.id.content);
        QCL_Server server;
        if ( getIntent() != null && getIntent().hasExtra("no_permission_station_array") ) {
            server = getIntent().getParcelableExtra("server");
            String [] noPermissionStationArray = getIntent().getStringArrayExtra("no_permission_station_array");
            if ( noPermissionStationArray != null ) {
                // Station names are joined with slashes, so the array {"A", "B"} becomes "A/B" in
                // the message; the server extra may be absent and is passed through as null.
                String message = getString(R.string.user_no_permission, TextUtils.join("/",noPermissionStationArray));
                QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(this, true, message, server);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the map does not outlive the flow; a later getControllerMap
        // returns null until it is set again.
        mControllerMap = null;
    }

    public static HashMap<Integer, QBW_CommandResultController> getControllerMap() {
        return mControllerMap;
    }

    public static void setControllerMap(HashMap<Integer, QBW_CommandResultController> mControllerMap) {
        InstallEnableActivity.mControllerMap = mControllerMap;
    }
}

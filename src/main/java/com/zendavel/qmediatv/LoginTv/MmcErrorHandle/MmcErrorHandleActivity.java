/*
 * Hosts MmcErrorHandleFragment as the root guided step on a dark window background. When the
 * launch intent carries "no_permission_station_array", it also shows the login-failed dialog
 * naming those stations. The two constants pair this screen with its caller: the fragment returns
 * RESULT_CODE_MMC_ENABLE_COMPLETED when the user continues.
 */
package com.zendavel.qmediatv.LoginTv.MmcErrorHandle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class MmcErrorHandleActivity extends Activity {
    public static final int REQUEST_CODE_MMC_ENABLE = 30;
    /**
     * Set by MmcErrorHandleFragment on any action click, together with this activity's own launch
     * intent.
     */
    public static final int RESULT_CODE_MMC_ENABLE_COMPLETED = 30;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        GuidedStepFragment.addAsRoot(this, new MmcErrorHandleFragment(), android.R.id.content);
        // Without the extra, only the guided step appears and no dialog is shown.
        if (getIntent() != null && getIntent().hasExtra("no_permission_station_array")) {
            QCL_Server server = getIntent().getParcelableExtra("server");
            String [] stationTitleList = getIntent().getStringArrayExtra("no_permission_station_array");
            if (stationTitleList != null) {
                // The station names are joined with "/" into the user_no_permission string; for
                // example, {"A","B"} gives "A/B".
                String message = getString(R.string.user_no_permission, TextUtils.join("/", stationTitleList));
                QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(MmcErrorHandleActivity.this,true, message,server);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Concrete splash that picks the first screen from stored privacy consent and region state.
 * onCreate finishes at once when the first task reported by ActivityManager already holds more
 * than one activity. Otherwise it refreshes shared resources and user-agent data and ties debug
 * logging and debug toasts to the debuggable flag. After the splash timeout, getNextPageIntent
 * chooses the privacy policy, region setup, or NAS list screen.
 */
package com.zendavel.qmediatv.Splash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.LoginTv.PrivacyPolicyActivity;
import com.zendavel.qmediatv.LoginTv.RegionInitActivity;
import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.activity.tutorial.QBU_Tutorial;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.List;

public class SplashActivity extends QBTV_SplashActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(Integer.MAX_VALUE);
        // More than one activity in that task closes this splash right away, and the inherited
        // onDestroy clears any pending splash timeout.
        if (list != null && list.get(0).numActivities > 1){
            finish();
        }else{

            QCL_QNAPCommonResource.updateMyqnapcloudDefString(this.getApplicationContext());
            QBW_QidHelper.updateAllQIDInfoByThread( this.getApplicationContext());

            QmediaShareResource.checkIsFireTv( this);
            QmediaShareResource.setAppUserAgentName(QCL_CommandHelper.getAPPUserAgentName( this));




            // Both debug logging and debug toasts are on only when the app is built debuggable.
            DebugLog.setEnable( this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0);

            DebugToast.setEnable( (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0);

        }
    }

    @Override
    protected Intent getNextPageIntent()
    {
        Intent intent = new Intent();

        final SharedPreferences regionSharedPreferences = getSharedPreferences("QBU_REGION_PROPERTY", Context.MODE_PRIVATE);
        // Checks run in order: without privacy consent the policy screen wins even if a region is
        // stored; with consent but no "region_select" key, region 0 is saved and region setup
        // opens; otherwise the NAS list opens.
        if( QCL_NewPrivacyUtil.isUserAccept(this) == false)
        {
            intent.setClass( getApplicationContext(), PrivacyPolicyActivity.class);
        }
        else if( regionSharedPreferences.contains("region_select") == false)
        {
            QCL_RegionUtil.setCurrentSelectRegionToDB( getApplicationContext(), 0);
            intent.setClass( getApplicationContext(), RegionInitActivity.class);
        }
        else
        {
            intent.setClass( getApplicationContext(), NasListActivity.class);
        }

        // On devices that are not TAS, a pending first-run tutorial mode is cleared before leaving
        // the splash.
        if( QCL_BoxServerUtil.isTASDevice() == false )
        {
            if( QBU_Tutorial.isFirstTimeRunMode(this) )
            {
                QBU_Tutorial.disableFirstTimeRunMode(this);
            }
        }

        return intent;
    }

    @Override
    protected int getIDSplashImage()
    {
        // A positive drawable id, so the base class applies it as the splash background.
        return R.drawable.splash_qmedia;
    }
}

/*
 * Shows a splash image for two seconds, then moves on to the screen chosen by the subclass. Once
 * the base class finishes fragment setup, initMainFrameControl inflates the splash layout into the
 * main container, optionally sets its background, and posts a delayed timeout message. When that
 * message arrives and the log reporter is enabled for the configured filter, a dialog that cannot
 * be cancelled offers to disable it. Either button leads to gotoNextPage, as does a disabled
 * reporter; it starts the subclass's intent if there is one and then finishes.
 */
package com.zendavel.qmediatv.Splash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.qmediatv.R;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

public abstract class QBTV_SplashActivity extends QBTV_Base
{
    /**
     * Splash display time in milliseconds before the timeout message is handled.
     */
    private static final int SPLASH_TIMEOUT = 2000;
    private static final int MSG_SPLASH_TIMEOUT = 0;
    @Override
    protected int getIdMainContentLayout()
    {
        return R.layout.fragment_background_container_full;
    }

    /**
     * Created together with the activity, so it is bound to the looper of that thread and the
     * callback runs there.
     */
    protected Handler mHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SPLASH_TIMEOUT:
                    String filterWorld = getApplicationContext().getString(R.string.DEBUG_LOG_FILTER);
                    boolean isLogReorterEnabled = LogReporter.isLogReorterEnabled( getApplicationContext(), filterWorld);
                    if(isLogReorterEnabled)
                    {



                        // The dialog text joins the diagnostic and clean-logger strings with a
                        // blank line between them.
                        String message = getString(R.string.message_diagnostic) + "\n" +
                                "\n" +
                                getString(R.string.message_clean_logger);
                        AlertDialog.Builder builder = new AlertDialog.Builder(QBTV_SplashActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                        builder.setTitle(getString(R.string.qbu_developer_mode));
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.qbu_disable), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // Disabling removes the stored internal debug flag, turns the
                                // reporter off, closes its UI and deletes its log file before
                                // navigating on.
                                SharedPreferences sharedPreferences = getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE );
                                sharedPreferences.edit().remove("diagnostic_log_enable_internal_debug_mode").commit();
                                LogReporter.setLogReorter(QBTV_SplashActivity.this, false);
                                LogReporter.closeLogReportUI(QBTV_SplashActivity.this);
                                LogReporter.cleanLoggerFile(QBTV_SplashActivity.this);

                                // Debug logging is then reset to whether the app is built
                                // debuggable.
                                DebugLog.setEnable( (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0);

                                gotoNextPage();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                gotoNextPage();
                            }
                        });
                        // With cancelling turned off, the user must pick a button, and both
                        // buttons lead to gotoNextPage, so the splash always moves on.
                        builder.setCancelable(false);
                        builder.show();
                    }
                    else
                    {
                        gotoNextPage();
                    }

                    break;
            }
            return true;
        }

        private void gotoNextPage()
        {
            Intent intent = getNextPageIntent();
            // A null intent still finishes the splash, without starting anything.
            if( intent != null)
            {
                startActivity( intent);
            }
            finish();
        }
    });

    abstract protected Intent getNextPageIntent();

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes a pending timeout so it cannot open a dialog or start the next page after the
        // activity is destroyed.
        mHander.removeMessages(MSG_SPLASH_TIMEOUT);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        ViewGroup mainVG = findViewById(R.id.qbtv_fl_main_container);
        if( mainVG != null)
        {
            // Inflated with attachToRoot false, so layout params come from mainVG, then added
            // explicitly on the next line.
            View inflatedView = LayoutInflater.from(QBTV_SplashActivity.this).inflate( R.layout.qbu_activity_splash, mainVG, false );
            if( inflatedView != null)
            {
                mainVG.addView(inflatedView);
                final int idSplashImage = getIDSplashImage();
                // Ids of zero or below keep the layout's own background.
                if( idSplashImage > 0)
                {
                    LinearLayout ll_splash_bg = (LinearLayout)inflatedView.findViewById(R.id.qbu_ll_Splash);
                    if( ll_splash_bg != null)
                    {
                        ll_splash_bg.setBackgroundResource( idSplashImage);
                    }
                }
            }
        }
        // The timer is started even when the container or inflated view is missing, so navigation
        // still happens.
        mHander.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT, SPLASH_TIMEOUT);

        return true;
    }

    protected abstract int getIDSplashImage();

    @Override
    protected boolean processBackPressed()
    {

        // Returning false lets the back press fall through to default handling.
        return false;
    }
}

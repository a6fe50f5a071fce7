/*
 * Provides a base activity that closes itself during creation when the shared connection helper
 * reports that login did not succeed. Subclasses call super.onCreate first and then test
 * isFinishing(), so this login check must run before any of their layout or fragment setup.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;

import java.util.Locale;

public class BaseActivity extends FragmentActivity {
    public static Locale mLocale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish activity if authentication has failed
        QmediaConnectionHelper qmedia = QmediaConnectionHelper.getSingletonObject();
        // On a failed login, RESULT_OK is set before finish(), so a caller waiting for a result
        // gets OK and not RESULT_CANCELED. Subclasses rely on isFinishing() being true afterwards
        // to skip the rest of their onCreate.
        if (!qmedia.isLoginSuccess()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private Locale getLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        } else {
            return config.locale;
        }
    }

    @Deprecated
    private void restartApp() {
        Intent i = new Intent(this, SplashActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }
}

/*
 * Hosts the login settings screen, passing its SSL and remember-password flags into the attached
 * LoginSettingsFragment and back out again. The flags arrive as intent extras and are handed to
 * the fragment when it attaches. On Back they are read from the fragment and returned as the
 * activity result under the same keys.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.qmediatv.R;

public class LoginSettingsActivity extends Activity {
    public static final String KEY_SSL = "ssl";
    public static final String KEY_REMEMBER_PASSWORD = "remember password";
    private LoginSettingsFragment mFragment = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_login);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof LoginSettingsFragment){
            mFragment = (LoginSettingsFragment) fragment;
        }
        if (fragment != null && getIntent() != null){
            // When the extras are absent, SSL defaults to off and remember-password to on,
            // matching the fragment's own field defaults.
            boolean isSSLOn = getIntent().getBooleanExtra(KEY_SSL,false);
            boolean isRememberPassword = getIntent().getBooleanExtra(KEY_REMEMBER_PASSWORD,true);
            mFragment.setData(isSSLOn,isRememberPassword);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null){
            Intent intent = new Intent();
            intent.putExtra(KEY_SSL,mFragment.getUseSSL());
            intent.putExtra(KEY_REMEMBER_PASSWORD,mFragment.getRememberPassword());
            // The result has to be set before super.onBackPressed finishes the activity, or the
            // caller would not receive it. With no fragment attached, no result is set.
            setResult(RESULT_OK,intent);
        }
        super.onBackPressed();
    }
}

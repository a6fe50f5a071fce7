package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

/**
 * Hosts SearchNasFragment as root, which lists the NAS found on the LAN.
 */
public class SearchNasActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For immediate background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        if (savedInstanceState == null) {
            GuidedStepFragment.addAsRoot(this, new SearchNasFragment(), android.R.id.content);
        }
    }
}

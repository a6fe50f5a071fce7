/*
 * Hosts RegionFragment as the root guided step over a solid dark background. Back first runs the
 * default handling, which finishes the activity, and then opens NasListActivity.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.ContentPageTv.Options.RegionFragment;

@Deprecated
public class RegionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        GuidedStepFragment.addAsRoot(
                this, new RegionFragment(), android.R.id.content);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),NasListActivity.class));
    }
}

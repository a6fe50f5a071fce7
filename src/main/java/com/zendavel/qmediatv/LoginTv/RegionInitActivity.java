/*
 * Lets the user pick a region (China or global) on a TV screen with focus-driven background art,
 * then saves the choice and moves to the NAS list. The two radio buttons only toggle their
 * matching background view as D-pad focus moves. Pressing apply maps the checked button to an
 * integer, writes it both to the device-icon region flag and to the stored region setting, then
 * calls gotoNextPage. Back also calls gotoNextPage, so the user always leaves forward;
 * bringAPPtoHome is the other exit, which sends the app to the launcher.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.ConstraintRadioGroup;
import com.lanmetro.base.ui.activity.startupwizard.privacy.INewPrivacyCallback;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

/**
 * The privacy callback interface is met by the two methods below: one advances to the NAS list,
 * the other returns to the home screen.
 */
public class RegionInitActivity extends Activity implements INewPrivacyCallback {

    /**
     * Each background is visible only while its radio option holds focus, so it tracks focus
     * rather than the checked state.
     */
    private View mBgGlobal = null;
    private View mBgChina = null;
    /**
     * Only read when apply is pressed, to learn which region is checked.
     */
    private ConstraintRadioGroup mGroupOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_init);
        // Load control
        // Region mapping background
        mBgGlobal = findViewById(R.id.bg_region_global);
        mBgChina = findViewById(R.id.bg_region_china);
        // Region option group
        mGroupOptions = (ConstraintRadioGroup) findViewById(R.id.group_region_options);
        RadioButton rbGlobal = (RadioButton) findViewById(R.id.rb_region_global);
        RadioButton rbChina = (RadioButton) findViewById(R.id.rb_region_china);
        // Confirmation button
        Button btnApply = (Button) findViewById(R.id.button_apply);
        // Set up "on focus change" listener
        rbGlobal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mBgGlobal.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        rbChina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mBgChina.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check selected country from radio options (1 = China, 0 = global)
                int checkedResId = mGroupOptions.getCheckedRadioButtonId();
                // Only the China button maps to 1; any other checked id, including whatever the
                // group reports with nothing checked, maps to 0, so global is the fallback.
                int selectRegion = checkedResId == R.id.rb_region_china ? 1 : 0;
                // Both the flag and the stored region are written before navigating away, so they
                // agree with each other.
                QnapDeviceIcon.setChina(selectRegion == 1);
                QCL_RegionUtil.setCurrentSelectRegionToDB(getApplicationContext(), selectRegion);
                // Next page
                gotoNextPage();
            }
        });
    }

    /**
     * Finishing after starting the list removes this screen from the back stack, so back from the
     * list will not return here.
     */
    @Override
    public void gotoNextPage() {
        // Show NAS list page
        Intent nas_list_intent = new Intent(getApplicationContext(), NasListActivity.class);
        startActivity(nas_list_intent);
        finish();
    }

    /**
     * A main action with the home category opens the launcher; any failure to start it is only
     * logged.
     */
    @Override
    public void bringAPPtoHome() {
        // Bring APP to home
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back skips the apply path, so no region is written here.
     */
    @Override
    public void onBackPressed() {
        // Pressing back key, do not go back to previous page
        // Just go to next page
        gotoNextPage();
    }

}

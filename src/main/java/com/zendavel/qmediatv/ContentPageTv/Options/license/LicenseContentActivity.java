/*
 * Shows a bundled license text in a web-browser activity with its own layout. The constructor
 * points the inherited loadingUrlStr at the Apache v2 text asset, and onCreate writes the title
 * passed in the LICENSE_TITLE extra into the title view.
 */
package com.zendavel.qmediatv.ContentPageTv.Options.license;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendavel.qmediatv.LoginTv.WebBrowserActivity;
import com.zendavel.qmediatv.R;

public class LicenseContentActivity  extends WebBrowserActivity {

    /**
     * Intent extra key that LicenseListFragment sets to the license display name.
     */
    public static final String LICENSE_TITLE = "license_title";
    private String displayTitle = "";

    public LicenseContentActivity() {
        super();
        // The inherited URL field is set in the constructor, so it already holds the asset path by
        // the time super.onCreate runs.
        loadingUrlStr = "file:///android_asset/apache_v2.txt";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_license_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intentData = getIntent();
            if (intentData != null) {
                displayTitle = intentData.getStringExtra(LICENSE_TITLE);
            }
            // The null check keeps onCreate working if the layout lacks this view.
            TextView tittleTextView =  findViewById(R.id.textview_edit_nas_title);
            if(tittleTextView != null){
                tittleTextView.setText(displayTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows the slideshow settings layout, skipping setup when the base activity is already finishing
 * and logging any exception thrown while setting the content view.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.os.Bundle;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.R;

public class SlideShowSettingsActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	if(isFinishing())
	    return;
	try {
	    setContentView(R.layout.activity_slideshow_settings);
	}catch (Exception e){
	    e.printStackTrace();
	}
    }
}

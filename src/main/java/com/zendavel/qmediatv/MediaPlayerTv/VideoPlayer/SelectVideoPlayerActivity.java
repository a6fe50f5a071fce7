/*
 * Hosts SelectVideoPlayerFragment as the root guided step over a fixed background colour; the two
 * keys are the intent extras that the fragment reads and writes back.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

public class SelectVideoPlayerActivity extends Activity {
    public static final String KEY_SELECTED_PLAYER = "selected_player";
    public static final String KEY_IS_RTT = "is_realtime_transcode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        GuidedStepFragment.addAsRoot(this, new SelectVideoPlayerFragment(), android.R.id.content);
    }
}

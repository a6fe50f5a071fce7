/*
 * Hosts the leanback guided-step subtitle menu on a dark window background. It keeps the subtitle
 * list in a static field, which the fragments read through the getter and which the search step
 * rebuilds in place. The fragments write their choices back as extras on this activity's own
 * launch intent, under the key constants.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;

import java.util.ArrayList;

public class MXPlayerSubtitleActivity extends Activity {
	public static final String KEY_VIDEO_INFO = "video_info";
	public static final String KEY_SERVER = "server";
	public static final String KEY_VIDEO_RESUME_TIME = "video_resume_time";
	public static final String KEY_SELECTED_SUBTITLE_ENTRY = "key_selected_subtitle_entry";
	public static final String KEY_SELECTED_SUBTITLE_INDEX = "key_selected_subtitle_index";
	public static final String KEY_SELECTED_SUBTITLE_CHARSET = "key_selected_subtitle_charset";
	/**
	 * Shared by every instance and fragment; stays null until setSubtitleList is called, in which
	 * case the selection step lists nothing.
	 */
	private static ArrayList<SubtitleEntry> mSubtitleList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));

		// The settings step is the root, placed in the window's content view, so it has no
		// back-stack entry of its own.
		GuidedStepFragment.addAsRoot(this, new MXPlayerSubtitleSettingFragment(), android.R.id.content);
	}

	public static void setSubtitleList(ArrayList<SubtitleEntry> entrys) {
		// Stores the caller's list object itself, so later in-place changes to it are seen by
		// every reader.
		mSubtitleList = entrys;
	}

	public static ArrayList<SubtitleEntry> getSubtitleList() {
		return mSubtitleList;
	}

}

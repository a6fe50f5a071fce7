/*
 * Shows the subtitle charsets as one radio group. The picked charset name is written back onto the
 * host activity's launch intent, then the step is left with a back press. Action ids are positions
 * in the charset list, so a click maps straight back to a list entry.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;
import java.util.List;

public class MXPlayerSubtitleCharsetFragment extends GuidedStepFragment {
	private Activity mActivity = null;
	private ArrayList<String> mCharsetList;

	public MXPlayerSubtitleCharsetFragment() {
		super();
		mActivity = null;
		mCharsetList = VideoCommonResource.getCharSetList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is captured before super.onCreate, because the actions that use it are
		// built during creation.
		mActivity = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = getString(R.string.charset);
		return new GuidanceStylist.Guidance(title, null, null, null);
	}

	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
		super.onCreateActions(actions, savedInstanceState);

		Intent intent = mActivity.getIntent();
		String selSubtitleCharset = intent.getStringExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_CHARSET);

		// With no charset extra, the first list entry is shown as checked; for a list [A, B], A
		// gets the mark.
		if (null == selSubtitleCharset) {
			selSubtitleCharset = mCharsetList.get(0);
		}

		for (int i = 0; i < mCharsetList.size(); i++) {
			// The title shows the composed full name, but the comparison and the stored extra use
			// the short list entry.
			String characterSet = VideoCommonResource.composeFullCharSetName(mActivity.getApplicationContext(), mCharsetList.get(i));
			boolean isChecked = selSubtitleCharset.equals(mCharsetList.get(i));

			GuidedAction action = new GuidedAction.Builder(mActivity)
					.id(i)
					.title(characterSet)
					.checkSetId(1)
					.checked(isChecked)
					.build();

			actions.add(action);
		}
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		super.onGuidedActionClicked(action);

		// Only ids inside the list are acted on. The extra is replaced on the launch intent
		// itself, and then the step goes back.
		if (action.getId() < mCharsetList.size()) {
			String selSubtitleCharset = mCharsetList.get((int) action.getId());
			Intent intent = mActivity.getIntent();
			intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_CHARSET, selSubtitleCharset);
			mActivity.onBackPressed();
		}

	}

}

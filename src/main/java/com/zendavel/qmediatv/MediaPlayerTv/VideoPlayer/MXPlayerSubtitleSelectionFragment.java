/*
 * Lists the shared subtitle entries as one radio group and records the pick on the host activity's
 * intent. Where an option has a case, the row is labeled by that option rather than by the entry's
 * own name. Row ids are positions in the shared list, so skipped option-6 entries leave gaps
 * between ids. Clicking the online-search row opens the search step. Any other row writes the
 * index and entry extras and goes back.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;
import java.util.List;

public class MXPlayerSubtitleSelectionFragment extends GuidedStepFragment {
	private Activity mActivity = null;
	private ArrayList<SubtitleEntry> mSubtitleList;
	public MXPlayerSubtitleSelectionFragment() {
		super();
		mActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = getActivity();
		// Read once here: a list later swapped in through setSubtitleList is not seen by this
		// instance, but in-place changes to the current list are.
		mSubtitleList = MXPlayerSubtitleActivity.getSubtitleList();
		super.onCreate(savedInstanceState);
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			String title = getString(R.string.subtitle_track);
		return new GuidanceStylist.Guidance(title, null, null, null);
	}

	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
		super.onCreateActions(actions, savedInstanceState);

		Intent intent = mActivity.getIntent();
		// Without an index extra, position 0 is checked, which after a rebuild is the disable
		// entry.
		int selSubtitleIndex = intent.getIntExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_INDEX, 0);
		SubtitleEntry selSubtitleEntry = intent.getParcelableExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_ENTRY);

		if (mSubtitleList != null) {
			for (int i = 0; i < mSubtitleList.size(); i ++) {
				SubtitleEntry entry = mSubtitleList.get(i);
				String subtitleName = entry.getSubtitleName();

				int checkSetId = 1;
				boolean isChecked = (selSubtitleIndex == i);
				switch (entry.getSubtitleOption()) {
					// An option-1 row is also marked checked whenever the selected entry has
					// option 1, even if its position differs from the selected index.
					case 1:
						subtitleName = getResources().getString(R.string.subtitle_name_from_online);
						if (selSubtitleEntry != null &&
								selSubtitleEntry.getSubtitleOption() == 1) {
							isChecked = true;
						}
						break;
					case 2:
						subtitleName = getResources().getString(R.string.subtitle_name_from_imported);
						break;
					case 3:
						subtitleName = getResources().getString(R.string.subtitle_name_from_local);
						break;
					case 7:
						subtitleName = getResources().getString(R.string.subtitle_track);
						break;
					case 5:
						// Option 5 is the search row; NO_CHECK_SET gives it no radio mark.
						checkSetId = GuidedAction.NO_CHECK_SET;
						break;
					case 6:
						// Entries with this option are not listed
						continue;
				}

				GuidedAction action = new GuidedAction.Builder(mActivity)
						.id(i)
						.title(subtitleName)
						.checkSetId(checkSetId)
						.checked(isChecked)
						.build();

				actions.add(action);
			}
		}
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		super.onGuidedActionClicked(action);

		// The search row is recognized by its title string, not by its id or option.
		if (action.getTitle().equals(getResources().getString(R.string.subtitle_name_online_search))) {
			add(getFragmentManager(), new MXPlayerSubtitleSearchFragment());
		} else {
			// Ids at or beyond the list size are ignored. The chosen index and entry are written
			// to the intent before going back.
			if (mSubtitleList != null && action.getId() < mSubtitleList.size()) {
				Intent intent = mActivity.getIntent();
				intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_INDEX, (int) action.getId());
				intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_ENTRY, mSubtitleList.get((int) action.getId()));
				mActivity.onBackPressed();
			}
		}
	}

}

/*
 * Searches online subtitles for the current video and lists the results. It downloads the one the
 * user picks, then rebuilds the shared subtitle list from the server's subtitle info. On creation
 * it reads the video from the "video_info" extra, shows a single loading row and starts a
 * background search. When that finishes, the rows are replaced by one row per result, or by a
 * single no-result row. A click starts a download task. That task rewrites the list held by
 * MXPlayerSubtitleActivity, writes the chosen entry and its index to the intent, and pops the back
 * stack.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.util.ArrayList;
import java.util.List;

public class MXPlayerSubtitleSearchFragment extends GuidedStepFragment {
	private Activity mActivity;
	/**
	 * Serves as both the loading row's action id and its view type, so the stylist can pick that
	 * row out. Result rows use their list positions as ids.
	 */
	private final int VIEW_TYPE_LOADING = 1000;
	private VideoStationAPI mVideoStationAPI = null;
	private VSMediaEntry mVideoEntry = null;
	private ArrayList<SubtitleEntry> mOnlineSubtitleEntryList;
	private GuidedAction mLoadingAction = null;
	public MXPlayerSubtitleSearchFragment() {
		super();
		mVideoStationAPI = null;
		mVideoEntry = null;
		mOnlineSubtitleEntryList = new ArrayList<>();
		mLoadingAction = null;
	}

	@Override
	public GuidedActionsStylist onCreateActionsStylist() {
		// Gives the loading row the guidedactions_with_loading layout and leaves every other row
		// on the default layout.
		return new GuidedActionsStylist() {
			@Override
			public int onProvideItemLayoutId(final int viewType) {
				if (viewType == VIEW_TYPE_LOADING) {
						return R.layout.guidedactions_with_loading;
				} else
					return super.onProvideItemLayoutId(viewType);
			}

			@Override
			public int getItemViewType(final GuidedAction action) {
				if (action != null && action.getId() == VIEW_TYPE_LOADING) {
					return VIEW_TYPE_LOADING;
				} else
					return super.getItemViewType(action);
			}
		};
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = getString(R.string.subtitle_name_online_search);
		return new GuidanceStylist.Guidance(title, null, null, null);
	}

	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
		// Fetched here rather than in the constructor, because getActivity() only returns the host
		// once the fragment is attached.
		mActivity = getActivity();
		mVideoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mActivity.getApplicationContext()).getVideoStationAPI();

		Intent intent = mActivity.getIntent();
		// Without the extra, or with a null VideoInfo, mVideoEntry stays null and the search task
		// returns false without querying.
		if (intent != null && intent.hasExtra("video_info")) {
			VideoInfo videoInfo = intent.getParcelableExtra("video_info");
			if (videoInfo != null) {
				mVideoEntry = videoInfo.getVideoEntry();
			}
		}
		super.onCreateActions(actions, savedInstanceState);

		// Until the search task replaces the rows, the loading row is the only action.
		GuidedAction action = new GuidedAction.Builder(mActivity).id(VIEW_TYPE_LOADING).build();
		actions.add(mLoadingAction = action);

		new SearchSubtitleTask().execute();
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		super.onGuidedActionClicked(action);
		int actionId = ((int) action.getId());
		// Id -1 is the no-result row and VIEW_TYPE_LOADING is the loading row. Any other id is a
		// position in mOnlineSubtitleEntryList, so id 2 downloads the third result.
		if (actionId != -1 && actionId != VIEW_TYPE_LOADING) {
			if (mOnlineSubtitleEntryList != null && actionId < mOnlineSubtitleEntryList.size()) {
				new DownloadSearchSubtitleTask(mOnlineSubtitleEntryList.get(actionId)).execute();
			}
		}
	}

	private class SearchSubtitleTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (mVideoStationAPI == null || mVideoEntry == null) {
				return false;
			}
			// The cancel controller is created inline and not kept, so this code never cancels the
			// request.
			ArrayList<VSSearchSubtitleEntry> onlineSubtitleInfoList = mVideoStationAPI.getSearchSubtitleInfoList(mVideoEntry, "", new QtsHttpCancelController());
			// Old results are cleared only when the new search returns at least one entry. Each
			// result becomes an option-1 entry carrying its file name, language, sites and URL.
			if (onlineSubtitleInfoList != null && onlineSubtitleInfoList.size() != 0) {
				mOnlineSubtitleEntryList.clear();
				for (int i = 0; i < onlineSubtitleInfoList.size() ; i++) {
					// option 1: online subtitle
					mOnlineSubtitleEntryList.add(new SubtitleEntry(onlineSubtitleInfoList.get(i).getFileName(), 1,
							onlineSubtitleInfoList.get(i).getLanguage(),
							onlineSubtitleInfoList.get(i).getSites(),
							onlineSubtitleInfoList.get(i).getUrl()));
				}
			}
			// Returns true even when nothing was found, because onPostExecute picks the rows from
			// the list contents, not from this flag.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			try {
				// Skips the update when the fragment was detached, or its activity began
				// finishing, while the search ran.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				List<GuidedAction> actions = getActions();
				// Clearing the list drops the loading row before the result rows are added.
				actions.clear();

				if (mOnlineSubtitleEntryList == null || mOnlineSubtitleEntryList.isEmpty()) {
					actions.add(
							new GuidedAction.Builder(mActivity)
									.id(-1)
									.title(getResources().getString(R.string.subtitle_name_online_search_no_result))
									.build());
				} else {
					// Each row id equals the entry's index, which onGuidedActionClicked relies on
					// to find the entry again.
					for (int i = 0; i < mOnlineSubtitleEntryList.size(); i++) {
						actions.add(
								new GuidedAction.Builder(mActivity)
										.id(i)
										.title(mOnlineSubtitleEntryList.get(i).getSubtitleName())
										.build());
					}
				}

				setActions(actions);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads one chosen online subtitle, then rebuilds the shared list in place. The new order
	 * is the disable entry, the server tracks, the kept option-6 entries, and finally the
	 * online-search entry.
	 */
	private class DownloadSearchSubtitleTask extends AsyncTask<String, Void, Boolean> {
		private ArrayList<SubtitleEntry> crtSubtitleEntryList;
		private SubtitleEntry onlineEntry;

		public DownloadSearchSubtitleTask(SubtitleEntry searchSubitleEntry) {
			this.crtSubtitleEntryList = null;
			onlineEntry = searchSubitleEntry;
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			if (onlineEntry != null) {
				// Only the URL is copied into the request entry passed to the download call.
				VSSearchSubtitleEntry selectedEntry = new VSSearchSubtitleEntry();
				selectedEntry.setUrl(onlineEntry.getUrl());

				mVideoStationAPI.downloadSearchSubtitle(mVideoEntry, selectedEntry, new QtsHttpCancelController());

				// This is the very list object the activity holds, so clearing and refilling it
				// changes what the selection step reads.
				crtSubtitleEntryList = MXPlayerSubtitleActivity.getSubtitleList();

				ArrayList<VSSubtitleEntry> subtitleInfoList = mVideoStationAPI.getSubtitleInfoList(mVideoEntry, new QtsHttpCancelController());
				// The list is rebuilt only when the server reports at least one subtitle;
				// otherwise it keeps its current contents.
				if (subtitleInfoList != null && subtitleInfoList.size() > 0) {
					// Entries with option 6 are carried over to the rebuilt list
					ArrayList<SubtitleEntry> onfileList = new ArrayList<>();
					if (crtSubtitleEntryList != null) {
						for (int i = 0; i < crtSubtitleEntryList.size(); i++) {
							if (crtSubtitleEntryList.get(i).getSubtitleOption() == 6) {
								onfileList.add(crtSubtitleEntryList.get(i));
							}
						}
					}
					crtSubtitleEntryList.clear();

					// The disable entry uses option -2 and sits at position 0 of the rebuilt list.
					SubtitleEntry disableEntry = new SubtitleEntry(getResources().getString(R.string.disable), -2, -1);
					crtSubtitleEntryList.add(0, disableEntry);

					if (subtitleInfoList != null && subtitleInfoList.size() != 0) {
						 for (int i = 0; i < subtitleInfoList.size(); i++) {
							 VSSubtitleEntry vSSubtitleEntry = subtitleInfoList.get(i);
								int type = VideoCommonResource.transferToSubtitleEntryType(vSSubtitleEntry.getType());

								// Server types that map to -1 are dropped.
								if (type != -1) {
									// Option 7 (internal track) is only listed for text tracks above quality index 4096
									if (type == 7) {
										// Both checks must pass. A text track at quality index
										// 4096 is still skipped, because the test is strictly
										// greater than 4096.
										if (vSSubtitleEntry.getTrackCodec().equals("text") && VideoCommonResource.getCrtQualityIndex(getActivity()) > 4096
										) {
											SubtitleEntry subtitleEntry = new SubtitleEntry(vSSubtitleEntry.getFileName(), type, vSSubtitleEntry.getTrackLang(), "", "", vSSubtitleEntry.geTtrackId(), vSSubtitleEntry.getSubtitleStatus());
											crtSubtitleEntryList.add(subtitleEntry);
										}
									} else {
										SubtitleEntry subtitleEntry = new SubtitleEntry(vSSubtitleEntry.getFileName(), type, vSSubtitleEntry.getTrackLang(), "", "", vSSubtitleEntry.geTtrackId(), vSSubtitleEntry.getSubtitleStatus());
										crtSubtitleEntryList.add(subtitleEntry);

									}
								}

						 }
					}
					// Kept option-6 entries follow the server tracks, so their positions may
					// differ from before the rebuild.
					crtSubtitleEntryList.addAll(onfileList);

					// The search entry, option 5, goes last. The selection step shows it without a
					// check mark, and clicking it opens this fragment again.
					SubtitleEntry searchQtsSubtitleEntry = new SubtitleEntry(getResources().getString(R.string.subtitle_name_online_search), 5);
					crtSubtitleEntryList.add(searchQtsSubtitleEntry);
				}

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// Find the last online (option 1) entry in the rebuilt list
			int subTiteStatusIndex = -1;
			for (int i = 0; i < crtSubtitleEntryList.size(); i++) {
				if (crtSubtitleEntryList.get(i).getSubtitleOption() == 1) {
					subTiteStatusIndex = i;
				}

			}

			// For a rebuilt list [disable, track, online, search], index 2 is found. That index
			// and the clicked entry are then written to the intent.
			if (subTiteStatusIndex > -1) {
				Intent intent = mActivity.getIntent();
				intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_INDEX, subTiteStatusIndex);
				intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_ENTRY, onlineEntry);
				FragmentManager fragMgr = getFragmentManager();
				if (fragMgr != null && fragMgr.getBackStackEntryCount() > 0) {
					// Pops inclusively back to the first back-stack entry, which removes every
					// step stacked above the root.
					fragMgr.popBackStackImmediate(fragMgr.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			} else {
				// When no option-1 entry is left after the rebuild, a failed download is reported
				// with a long toast.
				QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.downloading_fail), Toast.LENGTH_LONG);
			}
		}
	}
}

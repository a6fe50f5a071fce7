/*
 * Builds a leanback guided settings screen with two choices, a playback resolution and a default
 * player, each a parent action with a radio-style list of sub-actions backed by the default
 * SharedPreferences keys "pref_video_quality" and "pref_open_3rd_party". Label lists and value
 * lists are kept in parallel, so a clicked title maps to its stored int through the shared index.
 * Which resolutions are offered depends on the stored player value and on whether the video
 * session reports real-time transcoding; the session is fetched through GetSessionTask and waited
 * on. Picking a player rebuilds the resolution action in place, so its options follow the new
 * player.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class VideoSettingsFragment extends BaseGuidedStepFragment implements GuidedActionAdapter.FocusListener {

    /**
     * Host activity captured in onCreate and used for preferences, resources and strings when the
     * actions are built.
     */
    Activity mActivity = null;

    /**
     * Index i of each label list pairs with index i of the value list below it, so the two members
     * of a pair must be rebuilt together.
     */
    List<String> mQualityList = null;
    List<String> mDefaultPlayerList = null;
    List<Integer> mQualityValueList = null;
    List<Integer> mDefaultPlayerValueList = null;

    /**
     * Used both as GuidedAction ids and to look actions up again with findActionById and
     * findActionPositionById.
     */
    public static final int ACTION_VIDEO_QUALITY_ID = 0;
    public static final int ACTION_DEFAULT_PLAYER_ID = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that it is already set if action building runs from
        // there.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.settings_card_video);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The resolution action is built first, so in a fresh list it comes before the player
        // action.
        super.onCreateActions(actions, savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        createQualityAction(actions,pref);
        createDefaultPlayerAction(actions,pref);
    }

    /**
     * Returning true for a checked sub-action tells leanback to collapse the submenu, and
     * returning false leaves it open.
     */
    @Override
    public boolean onSubGuidedActionClicked(GuidedAction subAction) {
        // Sub-actions share one check set, so clicking one checks it. Only checked sub-actions are
        // stored.
        if (subAction.isChecked()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = pref.edit();
            String title = subAction.getTitle().toString();
            // The owning submenu is found by title, and the resolution list is tested first.
            if (mQualityList.contains(title)) {
                int play3rdPartyType = pref.getInt("pref_open_3rd_party", 0);
                // With a stored player value of 2, the resolution pick is neither saved nor shown
                // on the parent action.
                if(play3rdPartyType == 2){
                    //no need to save the "Video Playback Resolution" value for this player
                }else {
                    // For example, with transcoding enabled, clicking "480P (...)" is index 2 in
                    // mQualityList, so 4099 is stored.
                    editor.putInt("pref_video_quality", mQualityValueList.get(mQualityList.indexOf(title)));
                    editor.apply();
                    findActionById(ACTION_VIDEO_QUALITY_ID).setDescription(title);
                    // The parent action is redrawn so that its description shows the new pick.
                    notifyActionChanged(findActionPositionById(ACTION_VIDEO_QUALITY_ID));
                }


            } else if (mDefaultPlayerList.contains(title)) {
                editor.putInt("pref_open_3rd_party", mDefaultPlayerValueList.get(mDefaultPlayerList.indexOf(title)));
                editor.apply();
                findActionById(ACTION_DEFAULT_PLAYER_ID).setDescription(title);
                notifyActionChanged(findActionPositionById(ACTION_DEFAULT_PLAYER_ID));
                // The resolution action is rebuilt for the player value just saved and replaces
                // the old one at the same position, found by id. setActions then hands the list
                // back to the fragment.
                createQualityAction(getActions(),pref);
                setActions(getActions());
                notifyActionChanged(findActionPositionById(ACTION_VIDEO_QUALITY_ID));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onGuidedActionFocused(GuidedAction action) {
        super.onGuidedActionFocused(action);
        DebugLog.log("onGuidedActionFocused:"+action.getTitle());

        // A guidance description appears only while the focused action's title equals the
        // R.string.qmedia text. Any other focus clears it.
        if(getString(R.string.qmedia).equals(action.getTitle())){
            String msg = getString(R.string.settings_video_player_decs);
            getGuidanceStylist().getDescriptionView().setText(msg);
        }else {
            getGuidanceStylist().getDescriptionView().setText(null);
        }
    }

    /**
     * Rebuilds mQualityList and mQualityValueList, then either replaces the action with id
     * ACTION_VIDEO_QUALITY_ID in actions or appends a new one.
     */
    private void createQualityAction(List<GuidedAction> actions, SharedPreferences pref) {
        int play3rdPartyType = pref.getInt("pref_open_3rd_party", 0);
        boolean isRTTranscode = false;
        // For stored player values 2 and 3, the session is not fetched and only the original-file
        // entry is offered.
        if(play3rdPartyType == 2||play3rdPartyType == 3){
            isRTTranscode = false;
        }else {
            QCL_Session session = null;
            try {
                // get() waits for the background task to finish. If it is interrupted or the task
                // fails, session stays null and no transcoding entries are added.
                session = new GetSessionTask().execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (session != null && session.getExtraInfo("VideoLoginInfo") != null) {
                VSStationInfo info = (VSStationInfo) session.getExtraInfo("VideoLoginInfo");
                // Both conditions are needed: the transcode flag must be "TRUE" in any case and
                // getXRtt() must equal 1.
                if (info != null && info.getRtTranscode().equalsIgnoreCase("TRUE") && info.getXRtt() == 1) {
                    isRTTranscode = true;
                }
            }
        }
        // The list is rebuilt on every call, so the field always matches the action built last.
        mQualityList = new ArrayList<>();

        if (isRTTranscode) {
            mQualityList.add("240P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add("360P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add("480P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add("720P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add("1080P (" + mActivity.getString(R.string.rt_transcode) + ")");
            mQualityList.add(mActivity.getString(R.string.str_original_quality) + " (" + mActivity.getString(R.string.rt_transcode) + ")");
        }
        // The original-file entry is always last, so without transcoding the list holds only this
        // one entry.
        mQualityList.add(mActivity.getString(R.string.str_origin_file_quality));

        // values stored in "pref_video_quality", in the same order as mQualityList
        mQualityValueList = new ArrayList<>();
        if (isRTTranscode) {
            mQualityValueList.add(4097);
            mQualityValueList.add(4098);
            mQualityValueList.add(4099);
            mQualityValueList.add(4100);
            mQualityValueList.add(4101);
            mQualityValueList.add(4102);
        }
        // 0 pairs with the original-file entry at the end of mQualityList.
        mQualityValueList.add(0);

        int play_quality = pref.getInt("pref_video_quality", 0);
        // Without transcoding, the stored quality is ignored and index 0, the only entry, is
        // selected.
        if (!isRTTranscode) {
            play_quality = 0;
        }

        if (mQualityList != null && !mQualityList.isEmpty()) {
            String title = mActivity.getString(R.string.str_origin_file_quality);
            // The description is the label whose value matches the stored one. For example, a
            // stored 4100 is index 3, which gives "720P (...)".
            GuidedAction action = createParentAction(ACTION_VIDEO_QUALITY_ID, R.string.video_playback_resolution,
                    isRTTranscode ?  mQualityList.get(mQualityValueList.indexOf(play_quality)):title);
            // The checked sub-action uses the same index as the description.
            initSubActions(action, mQualityList, mQualityValueList.indexOf(play_quality));
            // replace an existing quality action, otherwise append it
            int i = 0;
            for (; i < actions.size(); i++) {
                if (actions.get(i).getId() == ACTION_VIDEO_QUALITY_ID) {
                    break;
                }
            }
            if (i < actions.size()) {
                actions.set(i, action);
            } else {
                actions.add(action);
            }
        }
    }

    /**
     * Builds the player list from resource arrays and appends its action to actions. It does not
     * replace an existing one.
     */
    private void createDefaultPlayerAction(List<GuidedAction> actions, SharedPreferences pref) {

        // Fire TV devices use their own pair of label and value arrays.
        boolean isFireTV = QmediaShareResource.checkIsFireTv(mActivity);

        mDefaultPlayerList = Arrays.asList(mActivity.getResources().getStringArray(isFireTV ?
                R.array.pref_video_default_player_fire_tv : R.array.pref_video_default_player));
        int[] defaultPlayerValueList = mActivity.getResources().getIntArray(isFireTV ?
                R.array.pref_video_default_player_value_fire_tv : R.array.pref_video_default_player_value);
        mDefaultPlayerValueList = new ArrayList<>();

        // Copying into an Integer list lets indexOf look up the stored value.
        for (int i = 0; i < defaultPlayerValueList.length; i++) {
            mDefaultPlayerValueList.add(defaultPlayerValueList[i]);
        }

        // 0 is read when no player has been stored yet.
        int play3rdPartyType = pref.getInt("pref_open_3rd_party", 0);

        if (mDefaultPlayerList != null && !mDefaultPlayerList.isEmpty()) {
            GuidedAction action = createParentAction(ACTION_DEFAULT_PLAYER_ID, R.string.default_player,
                    mDefaultPlayerList.get(mDefaultPlayerValueList.indexOf(play3rdPartyType)));
            initSubActions(action, mDefaultPlayerList, mDefaultPlayerValueList.indexOf(play3rdPartyType));
            // Only onCreateActions calls this method, so the player action is appended once, after
            // the resolution action.
            actions.add(action);
        }
    }

    /**
     * Replaces the parent's sub-actions with one entry per label. Only the entry at index setting
     * is checked, and an index outside the list checks none.
     */
    private void initSubActions(GuidedAction action, List<String> targetList, int setting) {
        List<GuidedAction> subActions = action.getSubActions();
        // Clearing first keeps a rebuild from duplicating the entries.
        subActions.clear();
        for (int i = 0; i < targetList.size(); i++) {
            // Every entry gets DEFAULT_CHECK_SET_ID, so the entries act as one radio group.
            subActions.add(
                    new GuidedAction.Builder(getActivity())
                            .title(targetList.get(i))
                            .description("")
                            .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                            .checked(i == setting)
                            .build());
        }
    }

    /**
     * Fetches the video session from the connection helper singleton off the calling thread, using
     * a new result controller for each run.
     */
    private class GetSessionTask extends AsyncTask<Void, Void, QCL_Session> {

        @Override
        protected QCL_Session doInBackground(Void... params) {
            QBW_CommandResultController controller = new QBW_CommandResultController();
            return QmediaConnectionHelper.getSingletonObject().getVideoSession(controller);
        }
    }
}

/*
 * Settings screen with one picker for on-the-fly transcoding, stored as an int under
 * "pref_music_rtt_on" in the default shared preferences. Labels and values come from two parallel
 * resource arrays. The stored value is mapped to its label to pre-check one sub-action, and a
 * newly checked sub-action's title is mapped back to its value when saving. The parent row's
 * description mirrors the current choice.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicSettingsFragment extends BaseGuidedStepFragment {
    public static final int ACTION_RTT_ID   = 0;

    Activity mActivity = null;
    List<String> mRttList = null;
    List<Integer> mRttValueList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is captured before super.onCreate because GuidedStepFragment's onCreate
        // calls onCreateActions, which reads mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final String title = getString(R.string.settings_card_music);
        final String breadcrumb = null;
        final String description = null;
        final Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }


    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        createRTTAction(actions, pref);
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Clicks that leave a sub-action unchecked return false, so the event counts as unhandled.
        if(action.isChecked()){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = pref.edit();

            String mOptTitle = action.getTitle().toString();
            // Lookup goes by title because these sub-actions carry no ids. For example, the label
            // at position 1 saves mRttValueList.get(1).
            if(mRttList.contains(mOptTitle)){
                editor.putInt("pref_music_rtt_on", mRttValueList.get(mRttList.indexOf(mOptTitle)));
                // apply writes asynchronously. The parent's description is updated and notified
                // right away so the row shows the new label.
                editor.apply();
                findActionById(ACTION_RTT_ID).setDescription(mOptTitle);
                notifyActionChanged(findActionPositionById(ACTION_RTT_ID));
            }
        } else {
            return false;
        }
        return true;
    }

    private void createRTTAction(List<GuidedAction> actions, SharedPreferences pref){
        mRttList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_music_rtt));
        int[] tempIntarray = mActivity.getResources().getIntArray(R.array.pref_music_rtt_value);
        mRttValueList = new ArrayList<>();
        for(int i = 0 ; i < tempIntarray.length ; i++){
            mRttValueList.add(Integer.valueOf(tempIntarray[i]));
        }
        // Defaults to 0 when nothing has been stored. That value is then looked up in the value
        // array to pick which label is checked.
        int PreviousPlayWithID = pref.getInt("pref_music_rtt_on", 0);

        if(mRttList!= null && !mRttList.isEmpty()){
            GuidedAction parentCastAction = createParentAction(ACTION_RTT_ID, R.string.play_with_on_the_fly_transcoding, mRttList.get(mRttValueList.indexOf(PreviousPlayWithID)));
            initSubActions(parentCastAction, mRttList, null, mRttValueList.indexOf(PreviousPlayWithID));
            actions.add(parentCastAction);
        }
    }

    /**
     * Builds one radio group through the shared DEFAULT_CHECK_SET_ID, with only selectIndex
     * checked. Sub-actions get no ids, so selection handling matches on title.
     */
    private void initSubActions(GuidedAction parentCastAction, List<String> btnNameList, List<String> descriptionlist, int selectIndex){
        List<GuidedAction> subActions = parentCastAction.getSubActions();
        subActions.clear();
        for(int i = 0; i< btnNameList.size(); i++){
            subActions.add(
                    new GuidedAction.Builder(getActivity())
                            .title(btnNameList.get(i))
                            .description(descriptionlist!=null?descriptionlist.get(i):"")
                            .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                            .checked(i==selectIndex)
                            .build());
        }
    }
}

/*
 * Lets the user pick a photo quality from a guided-step list and saves the choice in the default
 * SharedPreferences. Three parallel resource arrays are matched by position: display labels,
 * descriptions and integer values. onCreateActions reads the stored integer, finds its position in
 * the value list, and builds one parent action whose checkable sub-actions are the labels. When a
 * sub-action is checked, onSubGuidedActionClicked maps its title back through the label list to a
 * value, saves it, and refreshes the parent's description.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoSettingsFragment extends BaseGuidedStepFragment {

    Activity mActivity = null;

    /**
     * Display labels from the quality string array; position i here matches position i of
     * mQualityValueList, which is how a clicked title is turned back into a stored integer.
     */
    List<String> mQualityList = null;
    List<Integer> mQualityValueList = null;

    public final static int ACTION_QUALITY_ID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because leanback's GuidedStepFragment builds its actions
        // inside onCreate, and onCreateActions reads mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.settings_card_photo);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

        createQualityAction(actions, prefs);
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Only a sub-action that ends up checked is handled; returning true lets the framework
        // collapse the sub-action list, while false leaves it open.
        if (action.isChecked()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = prefs.edit();

            String selectedStr = action.getTitle().toString();
            // Titles outside the label list are ignored, but the click is still reported as
            // handled.
            if (mQualityList.contains(selectedStr)) {
                int quality = mQualityValueList.get(mQualityList.indexOf(selectedStr));
                editor.putInt("pref_photo_quality", quality);
                editor.apply();
                // Refreshes only the parent row, so its description shows the new choice without
                // rebuilding the action list.
                findActionById(ACTION_QUALITY_ID).setDescription(selectedStr);
                notifyActionChanged(findActionPositionById(ACTION_QUALITY_ID));
            }
            return true;
        }
        return false;
    }

    private void createQualityAction(List<GuidedAction> actions, final SharedPreferences prefs) {
        mQualityList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_photo_quality));
        List<String> qualityDescList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_photo_quality_description));
        int[] qualityValues = mActivity.getResources().getIntArray(R.array.pref_photo_quality_value);
        // Copies the primitive int array into a boxed list so indexOf can find a stored value.
        mQualityValueList = new ArrayList<Integer>();
        for (int i = 0; i < qualityValues.length; i++) {
            mQualityValueList.add(qualityValues[i]);
        }

        // This is a stored value, not an index. It becomes a position through indexOf in the value
        // list: a value found at position 2 shows label 2 and checks sub-action 2.
        int quality = prefs.getInt("pref_photo_quality", 0);

        if (mQualityList != null && !mQualityList.isEmpty()) {
            GuidedAction act = createParentAction(ACTION_QUALITY_ID, R.string.settings_photo_quality, mQualityList.get(mQualityValueList.indexOf(quality)));
            initSubActions(act, mQualityList, qualityDescList, mQualityValueList.indexOf(quality));
            actions.add(act);
        }
    }

    /**
     * Replaces the parent's sub-actions with one checkable entry per label, and only the entry at
     * checkedIndex starts checked. All entries share the default check set, so checking one
     * unchecks the others. desList, when given, is read at the same positions as mList.
     */
    private void initSubActions(GuidedAction parent, List<String> mList, List<String> desList, int checkedIndex) {

        List<GuidedAction> subActions = parent.getSubActions();
        subActions.clear();

        for (int i = 0; i < mList.size(); i++) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(mList.get(i))
                    .description(desList != null ? desList.get(i) : "")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(i == checkedIndex)
                    .build());
        }
    }
}

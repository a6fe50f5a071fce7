/*
 * Configures the photo slide show (transition effect, timing and music) and offers a Play button.
 * Each setting has a label array and a value array paired by position. onCreateActions reads the
 * stored values from the default SharedPreferences and builds one parent action per setting, with
 * the labels as checkable sub-actions. A checked sub-action is traced to its setting by which
 * label list contains its title; its value is then saved and the parent description refreshed.
 * Play finishes the activity with RESULT_START_SLIDE_SHOW.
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
import com.lanmetro.debugtools.DebugLog;

import java.util.Arrays;
import java.util.List;

public class SlideShowFragment extends BaseGuidedStepFragment {

    protected final String TAG = "SlideShowFragment";

    public final static int ACTION_EFFECT_ID = 0;
    public final static int ACTION_TIME_ID = 1;
    public final static int ACTION_MUSIC_ID = 2;
    public final static int ACTION_PLAY_BTN_ID = 3;

    /**
     * Result code handed back to the calling activity when Play is pressed.
     */
    public static final int RESULT_START_SLIDE_SHOW = 2;

    private Activity mActivity = null;

    private List<String> mEffectList = null;
    private List<String> mTimeList = null;
    private List<String> mMusicList = null;

    private List<String> mEffectValueList = null;
    private List<String> mTimeValueList = null;
    private List<String> mMusicValueList = null;

    /**
     * Stored preference values, not labels. They start with the same strings that onCreateActions
     * uses as preference defaults, and onCreateActions overwrites them.
     */
    private String mCrtEffect = "slide";
    private String mCrtTime = "slow";
    private String mCrtMusic = "none";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate because leanback builds its actions during onCreate, and
        // onCreateActions reads mActivity.
        mActivity = getActivity();

        super.onCreate(savedInstanceState);

    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.photo_slideshow_header_title);
        Drawable icon = mActivity.getDrawable(R.drawable.ic_setting_slideshow);
        return new GuidanceStylist.Guidance(title, null, null, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        // Each label array is paired by position with a values array: the label is what the user
        // sees, and the value is what goes into SharedPreferences.
        mEffectList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_slide_show_effect));
        mTimeList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_slide_show_time));
        mMusicList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_slide_show_music));

        mEffectValueList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_slide_show_effect_values));
        mTimeValueList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_slide_show_time_values));
        mMusicValueList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_slide_show_music_values));

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mCrtEffect = prefs.getString("prefs_photo_slide_show_effect_key", "slide");
        mCrtTime = prefs.getString("prefs_photo_slide_show_time_key", "slow");
        mCrtMusic = prefs.getString("prefs_photo_slide_show_music_key", "none");

        if (mEffectList != null && !mEffectList.isEmpty()) {
            // The stored value is located in the value list, and its position picks both the label
            // shown as description and the sub-action that starts checked. For example, a stored
            // value at index 1 shows label 1 and checks entry 1.
            GuidedAction act = createParentAction(ACTION_EFFECT_ID, R.string.photo_slideshow_effect_title, mEffectList.get(mEffectValueList.indexOf(mCrtEffect)));
            initSubActions(act, mEffectList, mEffectValueList.indexOf(mCrtEffect));
            actions.add(act);
        }

        if (mTimeList != null && !mTimeList.isEmpty()) {
            GuidedAction act = createParentAction(ACTION_TIME_ID, R.string.photo_slideshow_time_title, mTimeList.get(mTimeValueList.indexOf(mCrtTime)));
            initSubActions(act, mTimeList, mTimeValueList.indexOf(mCrtTime));
            actions.add(act);
        } else {
            DebugLog.log(TAG + " - mTimeList should't be null or empty");
        }

        if (mMusicList != null && !mMusicList.isEmpty()) {
            GuidedAction act = createParentAction(ACTION_MUSIC_ID, R.string.photo_slideshow_music_title, mMusicList.get(mMusicValueList.indexOf(mCrtMusic)));
            initSubActions(act, mMusicList, mMusicValueList.indexOf(mCrtMusic));
            actions.add(act);
        } else {
            DebugLog.log(TAG + " - mMusicList should't be null or empty");
        }
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);

        // The Play button sits in the button column, separate from the setting actions, and uses
        // its own id 3.
        GuidedAction photoAction = new GuidedAction.Builder(getActivity())
                .id(ACTION_PLAY_BTN_ID)
                .title(mActivity.getString(R.string.play))
                .build();
        actions.add(photoAction);

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // Only the Play button is handled here. No result intent is attached, because the chosen
        // settings are already saved in SharedPreferences.
        if (action.getId() == ACTION_PLAY_BTN_ID) {
            mActivity.setResult(RESULT_START_SLIDE_SHOW);
            mActivity.finish();
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Unchecked sub-actions return false and change nothing.
        if (action.isChecked()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = prefs.edit();

            String selectedStr = action.getTitle().toString();
            // The owning setting is found by which label list contains the clicked title, tested
            // in the order effect, time, music. A label present in more than one list is always
            // treated as the earliest match.
            if (mEffectList.contains(selectedStr)) {
                // Maps the label back to its stored value by position: the label at index 2 stores
                // the value at index 2.
                editor.putString("prefs_photo_slide_show_effect_key",
                        mEffectValueList.get(mEffectList.indexOf(action.getTitle().toString())));
                // apply writes to disk asynchronously, but the in-memory preferences see the new
                // value at once.
                editor.apply();
                findActionById(ACTION_EFFECT_ID).setDescription(selectedStr);
                notifyActionChanged(findActionPositionById(ACTION_EFFECT_ID));
            } else if (mTimeList.contains(selectedStr)) {
                editor.putString("prefs_photo_slide_show_time_key", mTimeValueList.get(mTimeList.indexOf(selectedStr)));
                editor.apply();
                findActionById(ACTION_TIME_ID).setDescription(selectedStr);
                notifyActionChanged(findActionPositionById(ACTION_TIME_ID));
            } else if (mMusicList.contains(selectedStr)) {
                editor.putString("prefs_photo_slide_show_music_key", mMusicValueList.get(mMusicList.indexOf(selectedStr)));
                editor.apply();
                findActionById(ACTION_MUSIC_ID).setDescription(selectedStr);
                notifyActionChanged(findActionPositionById(ACTION_MUSIC_ID));
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the parent's sub-actions as one entry per label with an empty description. Sharing
     * the default check set keeps a single entry checked, namely the one at checkedIndex.
     */
    private void initSubActions(GuidedAction parent, List<String> mList, int checkedIndex) {

        List<GuidedAction> subActions = parent.getSubActions();
        subActions.clear();

        for (int i = 0; i < mList.size(); i++) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(mList.get(i))
                    .description("")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(i == checkedIndex)
                    .build());
        }
    }

}

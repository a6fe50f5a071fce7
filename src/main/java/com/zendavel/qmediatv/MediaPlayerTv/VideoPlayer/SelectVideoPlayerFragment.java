/*
 * Shows a single radio group of video players and returns the chosen player id through the
 * launching intent. onCreateActions reads the current player id and the realtime-transcode flag,
 * and leaves out options that do not apply. A click on a player stores its id in
 * mSelectedPlayerIdx, which is shared with the click handler. Apply writes that id back under
 * KEY_SELECTED_PLAYER and finishes with RESULT_OK.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;

import java.util.List;

public class SelectVideoPlayerFragment extends GuidedStepFragment {
    private Activity mActivity = null;
    private final int ACTION_APPLY = 100;
    /**
     * Holds the player id to return; it starts as the intent's value, or -1, and is replaced by
     * each player click.
     */
    private int mSelectedPlayerIdx = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the base class builds the actions from there, and
        // onCreateActions uses mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.tv_select_player);
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, null, null, null);
        return guidance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widens the guidance title to the action text width once the guidance views exist.
        int width = mActivity.getResources().getDimensionPixelSize(R.dimen.lb_guidedactions_item_text_width_no_icon);
        getGuidanceStylist().getTitleView().setWidth(width);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        boolean isRTT = mActivity.getIntent().getBooleanExtra(SelectVideoPlayerActivity.KEY_IS_RTT, false);
        mSelectedPlayerIdx = mActivity.getIntent().getIntExtra(SelectVideoPlayerActivity.KEY_SELECTED_PLAYER, -1);
        // Every player action shares check set 1, so they form one radio group in which only one
        // can be checked.
        int radioButtonId = 1;

        // Player ids: 0 QMedia, 1 other player, 2 MX Player, 3 native player
        if (mSelectedPlayerIdx != 0) {
            actions.add(new GuidedAction.Builder(mActivity)
                    .id(0)
                    .title(getResources().getString(R.string.qmedia))
                    .checkSetId(radioButtonId)
                    .build());
        }

        if (!isRTT && mSelectedPlayerIdx != 3) {
            actions.add(new GuidedAction.Builder(mActivity)
                    .id(3)
                    .title(getResources().getString(R.string.native_player))
                    .checkSetId(radioButtonId)
                    .build());
        }

        if (!isRTT && !QmediaShareResource.checkIsFireTv(getActivity())) {
            actions.add(new GuidedAction.Builder(mActivity)
                    .id(2)
                    .title(getResources().getString(R.string.mxplayer))
                    .checkSetId(radioButtonId)
                    .build());
        }
        actions.add(new GuidedAction.Builder(mActivity)
                .id(1)
                .title(getResources().getString(R.string.other_video_player))
                .checkSetId(radioButtonId)
                .build());
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_APPLY)
                .title(mActivity.getString(R.string.apply))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        int index = (int) action.getId();

        // If Apply is pressed without clicking a player, the original intent value (or -1) is
        // returned unchanged.
        if (index == ACTION_APPLY) {
            Intent intent = mActivity.getIntent();
            intent.putExtra(SelectVideoPlayerActivity.KEY_SELECTED_PLAYER, mSelectedPlayerIdx);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            // Any non-Apply click is a player row, so its action id becomes the pending selection.
            mSelectedPlayerIdx = (int) action.getId();
        }
    }
}

/*
 * Connects a leanback playback fragment to a list of videos, one of which is current. It reports
 * the title, subtitle and supported transport actions, and adds skip buttons only when the list
 * holds two or more items. A Handler loop refreshes the progress bar on a fixed period.
 * onCreateControlsRowAndPresenter builds the controls row; the methods that read mControlsRow must
 * run after it. It also tracks which action has focus through the fragment's selection callback.
 * Subclasses supply seeking, the current item and any secondary buttons.
 */
package com.zendavel.qmediatv.MediaPlayerTv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.media.PlaybackControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.VideoInfo;

import java.util.ArrayList;

/**
 * A PlaybackControlGlue that shows the current video of a video list, periodically refreshes
 * the playback progress and enables the previous/next buttons when the list has several items.
 */
public abstract class MediaPlayerGlue extends PlaybackControlGlue implements
        OnItemViewSelectedListener {
    /**
     * What code for the single Handler message; each one triggers a progress refresh.
     */
    private static final int REFRESH_PROGRESS = 1;

    protected PlaybackControlsRow mControlsRow;
    protected Action mSelectedAction;
    protected OnMediaStateChangeListener mMediaFileStateChangeListener;
    private Action mPreviousAction;
    private Action mNextAction;

    /**
     * Each refresh message updates progress and queues the next one, so the loop repeats every
     * getUpdatePeriod() until enableProgressUpdating(false) removes the pending message.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PROGRESS:
                    updateProgress();
                    queueNextRefresh();
                    break;
            }
            return true;
        }
    });

    public interface OnMediaStateChangeListener {
        void onMediaStateChanged(VideoInfo currentMediaFile, int currentSpeedId);
    }

    protected boolean mInitialized = false;
    protected PlaybackSupportFragment mFragment;
    protected VideoInfo mCrtVideoInfo = null;
    protected ArrayList<VideoInfo> mVideoInfoList = null;

    /**
     * Constructor for the glue
     *
     * @param context Context for loading resources
     * @param fragment Playback fragment that reports item selections to this glue.
     */
    public MediaPlayerGlue(Context context, PlaybackSupportFragment fragment) {
        // A single seek speed of 1 is passed, so fast forward and rewind have one step each.
        super(context, new int[] { 1 });

        mFragment = fragment;
        // Registers this glue so focus changes in the fragment's rows reach onItemSelected.
        mFragment.setOnItemViewSelectedListener(this);
    }

    public void setVideoInfoList(ArrayList<VideoInfo> videoInfoList) {
        // The list is copied into this glue's own list, so later changes to the caller's list do
        // not alter it.
        if (mVideoInfoList == null) {
            mVideoInfoList = new ArrayList<VideoInfo>();
        } else {
            mVideoInfoList.clear();
        }
        mVideoInfoList.addAll(videoInfoList);
    }

    public void setOnMediaFileFinishedPlayingListener(OnMediaStateChangeListener listener) {
        mMediaFileStateChangeListener = listener;
    }

    protected abstract void seekTo(int newPosition);

    public Drawable getMediaArt() {
        return null;
    }

    /*
     * Sets the progress and background colors of the controls row.
     */
    public void setupControlsRowPresenter(PlaybackControlsRowPresenter controlsRowPresenter) {
        controlsRowPresenter.setProgressColor(getContext().getResources().getColor(
                R.color.player_progress_color));
        controlsRowPresenter.setBackgroundColor(getContext().getResources().getColor(
                R.color.player_background_color));
    }

    @Override
    protected void onCreateControlsRowAndPresenter() {
        super.onCreateControlsRowAndPresenter();
        // Must run after the super call, which creates the row and presenter that are read here.
        PlaybackRowPresenter controlsRowPresenter = getPlaybackRowPresenter();
        mControlsRow = getControlsRow();
        // Returns early unless a current video is set and the list has at least two items.
        updatePreviousNextBtn();

        // Secondary actions are supplied by subclasses
        ArrayObjectAdapter secondaryActions = new ArrayObjectAdapter(
                new ControlButtonPresenterSelector());
        // The adapter is attached before addSecondaryActions, so subclasses only need to add items
        // to it.
        mControlsRow.setSecondaryActionsAdapter(secondaryActions);
        addSecondaryActions(secondaryActions);
        // Colors are applied only when the presenter is a PlaybackControlsRowPresenter; otherwise
        // the presenter is left unchanged.
        if (controlsRowPresenter instanceof PlaybackControlsRowPresenter) {
            setupControlsRowPresenter((PlaybackControlsRowPresenter) controlsRowPresenter);
            this.setPlaybackRowPresenter(controlsRowPresenter);
        }
    }

    protected void addSecondaryActions(
            @SuppressWarnings("unused") ArrayObjectAdapter secondaryActionsAdapter) {
    }

    public void enableProgressUpdating(boolean enable) {
        if (!enable) {
            mHandler.removeMessages(REFRESH_PROGRESS);
        } else {
            queueNextRefresh();
        }
    }

    private void queueNextRefresh() {
        Message message = mHandler.obtainMessage(REFRESH_PROGRESS);
        // Removing any pending refresh first keeps at most one message queued, so repeated enable
        // calls do not speed up the loop.
        mHandler.removeMessages(REFRESH_PROGRESS);
        mHandler.sendMessageDelayed(message, getUpdatePeriod());
    }

    public boolean hasValidMedia() {
        return mCrtVideoInfo != null;
    }

    public CharSequence getMediaTitle() {
        return hasValidMedia() ? mCrtVideoInfo.getVideoEntry().getPictureTitle() : "N/a";
    }

    public CharSequence getMediaSubtitle() {
        if (!hasValidMedia()) {
            return "N/a";
        }
        String entityDuaring = VideoCommonResource.convertDuration(mCrtVideoInfo.getVideoEntry()
                .getDuration());
        return entityDuaring;
    }

    @Override
    public long getSupportedActions() {
        // With two or more videos the skip buttons are added. For example, a list of 1 gives only
        // rewind, play/pause and fast forward.
        return mVideoInfoList != null && mVideoInfoList.size() > 1
                ? ACTION_SKIP_TO_PREVIOUS | ACTION_REWIND | ACTION_PLAY_PAUSE
                        | ACTION_FAST_FORWARD | ACTION_SKIP_TO_NEXT
                : ACTION_REWIND | ACTION_PLAY_PAUSE | ACTION_FAST_FORWARD;
    }

    public int getCurrentSpeedId() {
        // Returns 1 while playing and 0 otherwise, matching the speed that startPlayback passes to
        // play.
        return isMediaPlaying() ? 1 : 0;
    }

    @Override
    public void next() {
        super.next();
    }

    @Override
    public void previous() {
        super.previous();
    }

    public void startPlayback() throws IllegalStateException {
        this.play(1);
    }

    public VideoInfo getCrtVideoInfo() {
        return mCrtVideoInfo;
    }

    public void setPlayPauseBtnIndex(int idx) {
        // Needs mControlsRow from onCreateControlsRowAndPresenter. The play/pause button is looked
        // up by its action key, and if it is found only that one slot is redrawn.
        SparseArrayObjectAdapter primaryActionsAdapter = (SparseArrayObjectAdapter) mControlsRow
                .getPrimaryActionsAdapter();
        int index = primaryActionsAdapter.indexOf(ACTION_PLAY_PAUSE);
        Action action = null;
        if (index != -1) {
            action = (Action) primaryActionsAdapter.get(index);
        }
        if (action != null) {
            ((PlaybackControlsRow.PlayPauseAction) action).setIndex(idx);
            primaryActionsAdapter.notifyArrayItemRangeChanged(index, 1);
        }
    }

    public void updatePreviousNextBtn() {
        if (mCrtVideoInfo == null) return;
        if (mVideoInfoList == null || mVideoInfoList.size() < 2) return;
        // The skip actions are looked up once and cached. A missing action stays null, and only
        // its icon update is skipped.
        if (mPreviousAction == null || mNextAction == null) {
            SparseArrayObjectAdapter primaryActionsAdapter = (SparseArrayObjectAdapter) mControlsRow
                    .getPrimaryActionsAdapter();
            int previousIndex = primaryActionsAdapter
                    .indexOf(ACTION_SKIP_TO_PREVIOUS);
            int nextIndex = primaryActionsAdapter
                    .indexOf(ACTION_SKIP_TO_NEXT);
            if (previousIndex > -1) {
                mPreviousAction = (Action) primaryActionsAdapter.get(previousIndex);
            }

            if (nextIndex > -1) {
                mNextAction = (Action) primaryActionsAdapter.get(nextIndex);
            }
        }

        // Example: with 3 videos and the current one at index 0, isFirst is true and Previous gets
        // the disabled icon. At index 2, Next is disabled. At index 1, or when the current item is
        // not in the list (index -1), both buttons keep their enabled icons.
        int index = mVideoInfoList.indexOf(mCrtVideoInfo);
        int listSize = mVideoInfoList.size();
        boolean isFirst = index == 0 && listSize > 0 || listSize == 1 || listSize == 0;
        boolean isLast = index == listSize - 1 || listSize == 1 || listSize == 0;

        Drawable bmp;
        if (mPreviousAction != null) {
            int bmpId = isFirst ? R.drawable.btn_previous_disabled : R.drawable.lb_ic_skip_previous;
            bmp = getContext().getDrawable(bmpId);
            mPreviousAction.setIcon(bmp);
        }

        if (mNextAction != null) {
            int bmpId = isLast ? R.drawable.btn_next_disabled : R.drawable.lb_ic_skip_next;
            bmp = getContext().getDrawable(bmpId);
            mNextAction.setIcon(bmp);
        }
    }

    /**
     * 選擇相關動作
     *
     * @param itemViewHolder
     *            當前操作的Presenter.ViewHolder
     * @param item
     *            當前選擇的項目
     * @param rowViewHolder
     *            當前操作的RowPresenter.ViewHolder
     * @param row
     *            當前操作的Row
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
            RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Focus on anything that is not an Action resets the selection to null, so mSelectedAction
        // always reflects the item that currently has focus.
        if (item instanceof Action)
            mSelectedAction = (Action) item;
        else
            mSelectedAction = null;
    }
}

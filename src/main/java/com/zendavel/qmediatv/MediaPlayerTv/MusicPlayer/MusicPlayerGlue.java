/*
 * Bridges a shared AudioPlayerManager to a Leanback playback controls row for music, so that
 * player state drives the row and button clicks drive the player. Player status callbacks arrive
 * through mAudioPlayerStatusListener and are relayed to playbackStatusHandler, which refreshes the
 * state, the current track, the previous/next icons and the cover art. Cover art is fetched on a
 * worker thread and handed back through mHandler, which also runs the self-repeating progress
 * refresh. The constructor creates the shuffle and repeat actions before syncing them,
 * onCreateControlsRowAndPresenter then captures the skip actions, and releaseServiceCallback must
 * be called to detach from the manager.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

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

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerStatusListener;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayerGlue extends PlaybackControlGlue {
    /**
     * What codes for mHandler; REFRESH_PROGRESS is also passed to the superclass as the
     * one-element speed array.
     */
    private static final int REFRESH_PROGRESS = 1;
    private static final int META_MEDIA_CHANGED = 2;
    private final Activity mActivity;//for drawable and theme
    private AudioPlayerManager mPlayerManager = null;
    private PlaybackSupportFragment mFragment;
    protected PlaybackControlsRow mControlsRow;
    /**
     * Entry the row is currently showing; playbackStatusHandler uses it to find the old list row
     * before replacing it with the manager's current file.
     */
    private QCL_AudioEntry mCurrentPlaybackAudio = null;
    /**
     * Written by the art worker thread and read by getMediaArt; null until the first fetch
     * completes.
     */
    private Drawable mCurrentMediaArt = null;
    /**
     * At most one cover fetch is kept here; a new request interrupts the pending one, and a
     * finished fetch clears the field.
     */
    private Thread mUpdateArtThread = null;
    /**
     * Built with no Looper argument, so it runs on the thread that constructs the glue; the
     * progress case reschedules itself, giving a loop that lasts until
     * enableProgressUpdating(false) removes the message.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PROGRESS:
                    updateProgress();
                    queueNextRefresh();
                    break;
                case META_MEDIA_CHANGED:
                    onMetadataChanged();
                    break;
            }
            return true;
        }
    });
    /**
     * Single-state action that opens the file info page when clicked.
     */
    protected final InfoAction mAudioAction;
    private final PlaybackControlsRow.ShuffleAction mShuffleAction;
    private final PlaybackControlsRow.RepeatAction mRepeatAction;
    /**
     * Tracks the focused control; only Action items are kept, and any other focused item resets it
     * to null.
     */
    private Action mSelectedAction;
    private Action mPreviousAction;
    private Action mNextAction;
    private OnItemViewSelectedListener mItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Action) {
                mSelectedAction = (Action) item;
            } else {
                mSelectedAction = null;
            }
        }
    };

    /**
     * Relays player callbacks to playbackStatusHandler so that the UI work runs on that handler's
     * thread rather than on the caller's thread.
     */
    private AudioPlayerStatusListener mAudioPlayerStatusListener = new AudioPlayerStatusListener() {

        @Override
        public void onPlayerStatusChanged(int status) {
            playbackStatusHandler.sendEmptyMessage(status);
        }


        @Override
        public void notifyChange(int what) {
            // Code 65536 is forwarded as code 11 only once the now-playing list is ready; code 11
            // hits no switch case below but still triggers the common refresh block.
            if (what == 65536) {
                if (mPlayerManager.isNowPlayinglistReady()) {
                    playbackStatusHandler.sendEmptyMessage(11);
                }
            }
        }

    };
    /**
     * Ignores every message unless its thread is the main looper, so the glue must be constructed
     * on the main thread for any status update to take effect.
     */
    private Handler playbackStatusHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        onStateChanged();
                        break;
                    // Codes 4 and 10 reload the cover for the manager's current file and, in a
                    // BasePlayerActivity, refresh its file info page.
                    case 4:
                    case 10:
                        if (mPlayerManager != null) {
                            updateMediaArt(mPlayerManager.getCurrentPlaybackFile());
                        }
                        if (mActivity instanceof BasePlayerActivity) {
                            ((BasePlayerActivity) mActivity).updateFileInfoPage(mPlayerManager.getCurrentPlaybackFile());
                        }
                        break;
                    case 13:
                        updateProgress();
                        break;
                    default:
                        break;
                }
                // Every code except 13 refreshes the list row, the track, the skip icons and the
                // metadata; code 13 only moves the progress bar.
                if (msg.what != 13 && mPlayerManager != null) {
                    int currentPosition = getNowPlayingList().indexOf(mCurrentPlaybackAudio);
                    // Uses the previous track before it is replaced, so the old row redraws; the
                    // +2 skips the header and control items, so list index 3 maps to adapter
                    // position 5, and an entry no longer in the list (index -1) maps to position
                    // 1.
                    mFragment.getAdapter().notifyItemRangeChanged(currentPosition + 2, 1);//calc headerItem and one controlItem
                    mCurrentPlaybackAudio = mPlayerManager.getCurrentPlaybackFile();
                    updatePreviousNextBtn();
                    onMetadataChanged();
                }
            }
            return true;
        }
    });

    public MusicPlayerGlue(Activity context, PlaybackSupportFragment fragment) {
        // Registers the listener and reads the current file before building the actions, and the
        // actions exist before the update calls that set their indexes; the skip actions are still
        // null here, so updatePreviousNextBtn changes no icons yet.
        super(context, new int[]{REFRESH_PROGRESS});
        mActivity = context;
        mFragment = fragment;
        mPlayerManager = AudioPlayerManager.initialize(context.getApplicationContext(), null);
        mPlayerManager.setOnPlayerStatusChangeListener(mAudioPlayerStatusListener);
        mCurrentPlaybackAudio = mPlayerManager.getCurrentPlaybackFile();
        mShuffleAction = new PlaybackControlsRow.ShuffleAction(context);
        mRepeatAction = new PlaybackControlsRow.RepeatAction(context);
        mAudioAction = new InfoAction(context);
        mFragment.setOnItemViewSelectedListener(mItemViewSelectedListener);
        updateShuffleButton();
        updateLoopStatusButton();
        updateMediaArt(mCurrentPlaybackAudio);
    }

    @Override
    public boolean isMediaPlaying() {
        // Falls back to "not playing" when no manager exists.
        return mPlayerManager != null && mPlayerManager.isPlaying();
    }

    public boolean hasValidMedia() {
        return mCurrentPlaybackAudio != null;
    }

    @Override
    public CharSequence getMediaTitle() {
        return hasValidMedia() ? mCurrentPlaybackAudio.getTitle() : mActivity.getString(R.string.str_unknown);
    }

    @Override
    public CharSequence getMediaSubtitle() {
        // Builds "album / artist" and replaces each empty part with the unknown string, so an
        // entry with album "X" and an empty artist shows "X / " plus the unknown string.
        return hasValidMedia() ? ((mCurrentPlaybackAudio.getAlbum().isEmpty() ? mActivity.getString(R.string.str_unknown) : mCurrentPlaybackAudio.getAlbum()) + " / " + (mCurrentPlaybackAudio.getArtist().isEmpty() ? mActivity.getString(R.string.str_unknown) : mCurrentPlaybackAudio.getArtist())) : mActivity.getString(R.string.str_unknown) + " / " + mActivity.getString(R.string.str_unknown);
    }

    @Override
    public int getMediaDuration() {
        return mPlayerManager != null ? mPlayerManager.getDuration() : 0;
    }

    @Override
    public Drawable getMediaArt() {
        return mCurrentMediaArt;
    }

    @Override
    public int getCurrentSpeedId() {
        // Maps playing to Leanback's normal speed (1) and not playing to paused (0); no other
        // speeds are reported.
        return isMediaPlaying() ? 1 : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayerManager != null ? mPlayerManager.getCurrentPosition() : 0;
    }

    /**
     * Sum of the Leanback flags 16 (skip previous), 64 (play/pause) and 256 (skip next).
     */
    @Override
    public long getSupportedActions() {
        // skip previous | play/pause | skip next
        return 336L;
    }

    public static class InfoAction extends PlaybackControlsRow.MultiAction {
        public static int OFF = 0;
        public static int ON = 1;

        public InfoAction(Context context) {
            this(context, OFF);
        }

        /**
         * The index argument is not read; the action always has a single drawable and label, both
         * at OFF.
         */
        public InfoAction(Context context, int index) {
            super(View.generateViewId());
            Drawable[] drawables = new Drawable[1];
            drawables[OFF] = context.getResources().getDrawable(R.drawable.qbu_ic_actionbar_information);
            setDrawables(drawables);
            String[] labels = new String[1];
            labels[OFF] = "Info";
            setLabels(labels);
        }
    }

    @Override
    public void play(int speed) {
        // Skips the play call when the status is already 1, the same value that pause() requires
        // before pausing.
        if (mPlayerManager != null && mPlayerManager.getPlayerStatus() != 1) {
            mPlayerManager.play();
        }
    }

    @Override
    public void pause() {
        if (mPlayerManager != null && mPlayerManager.getPlayerStatus() == 1) {
            mPlayerManager.pause();
        }
    }

    @Override
    public void next() {
        if (mPlayerManager != null)
            mPlayerManager.next();
    }

    @Override
    public void previous() {
        if (mPlayerManager != null)
            mPlayerManager.previous();
    }

    @Override
    protected void onCreateControlsRowAndPresenter() {
        super.onCreateControlsRowAndPresenter();
        PlaybackRowPresenter primaryPresenter = getPlaybackRowPresenter();
        mControlsRow = getControlsRow();
        SparseArrayObjectAdapter primaryActionsAdapter = (SparseArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
        // Keeps references to the stock skip actions so that updatePreviousNextBtn can later swap
        // their icons; if either is absent, its reference stays null and that icon is left alone.
        int previousIndex = primaryActionsAdapter.indexOf(ACTION_SKIP_TO_PREVIOUS);
        if (previousIndex != -1) {
            mPreviousAction = (Action) primaryActionsAdapter.get(previousIndex);
        }
        int nextIndex = primaryActionsAdapter.indexOf(ACTION_SKIP_TO_NEXT);
        if (nextIndex != -1) {
            mNextAction = (Action) primaryActionsAdapter.get(nextIndex);
        }
        updatePreviousNextBtn();

        // Replaces any secondary adapter set by the superclass with one that holds shuffle, repeat
        // and info, in that order.
        ArrayObjectAdapter secondaryActionsAdapter = new ArrayObjectAdapter(new ControlButtonPresenterSelector());
        mControlsRow.setSecondaryActionsAdapter(secondaryActionsAdapter);
        addSecondaryActions(secondaryActionsAdapter);
        // Colors are applied only when the presenter is a PlaybackControlsRowPresenter; other
        // presenters are left as they are.
        if (primaryPresenter instanceof PlaybackControlsRowPresenter) {
            setupControlsRowPresenter((PlaybackControlsRowPresenter) primaryPresenter);
            setPlaybackRowPresenter(primaryPresenter);
        }
    }

    protected void addSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        secondaryActionsAdapter.add(mShuffleAction);
        secondaryActionsAdapter.add(mRepeatAction);
        secondaryActionsAdapter.add(mAudioAction);
    }

    /**
     * Stopping removes the queued refresh; starting queues one, and its handling then keeps
     * rescheduling.
     */
    public void enableProgressUpdating(boolean enabled) {
        if (!enabled) {
            mHandler.removeMessages(REFRESH_PROGRESS);
        } else {
            queueNextRefresh();
        }
    }

    @Override
    public void onActionClicked(Action action) {
        // The superclass handles the primary actions first; the secondary actions are handled
        // here, and the metadata is refreshed after any click.
        super.onActionClicked(action);
        if (action instanceof PlaybackControlsRow.ShuffleAction) {
            changeShuffleStatus();
        } else if (action instanceof PlaybackControlsRow.RepeatAction) {
            changeLoopStatus();
        } else if (action instanceof InfoAction) {
            if (mActivity instanceof BasePlayerActivity) {
                ((BasePlayerActivity) mActivity).openFileInfoPage(mCurrentPlaybackAudio);
            }
        }
        onMetadataChanged();
    }

    protected void seekTo(int position) {
        if (mPlayerManager != null)
            mPlayerManager.seek(position);
    }

    /**
     * Returns a new empty list when there is no manager, so callers can always index into the
     * result.
     */
    public List<QCL_AudioEntry> getNowPlayingList() {
        return mPlayerManager != null ? mPlayerManager.getNowPlayingList() : new ArrayList<>();
    }

    /**
     * Sets the current entry before asking the manager to play it, so later status messages
     * compare against the new entry; null input throws at once.
     */
    public void prepareAndPlay(QCL_AudioEntry dataSource) {
        if (dataSource == null) {
            throw new RuntimeException("Provided uri is null!");
        }
        mCurrentPlaybackAudio = dataSource;
        mPlayerManager.playbackFileFromNowPlayingList(mCurrentPlaybackAudio, null);
    }

    public void setupControlsRowPresenter(PlaybackControlsRowPresenter controlsRowPresenter) {
        controlsRowPresenter.setProgressColor(getContext().getResources().getColor(R.color.player_progress_color));
        controlsRowPresenter.setBackgroundColor(getContext().getResources().getColor(R.color.player_background_color));
    }

    public void releaseServiceCallback() {
        if (mPlayerManager != null) {
            mPlayerManager.removePlayerStatusChangeListener(mAudioPlayerStatusListener);
        }
    }

    //0: not this item;1:this item , not playing;2:this item is playing
    public int checkItemPlayStatus(QCL_AudioEntry audioEntry) {
        // Returns 2 if the entry is the manager's current file and playing, 1 if it is current but
        // not playing, and 0 otherwise; audioEntry must be non-null.
        if (mPlayerManager != null && audioEntry.equals(mPlayerManager.getCurrentPlaybackFile())) {
            return isMediaPlaying() ? 2 : 1;
        }
        return 0;
    }

    private void queueNextRefresh() {
        // Removing pending refreshes before sending keeps a single progress loop even when several
        // callers start it.
        final Message msg = mHandler.obtainMessage(REFRESH_PROGRESS);
        mHandler.removeMessages(REFRESH_PROGRESS);
        mHandler.sendMessageDelayed(msg, getUpdatePeriod());
    }

    private void updateShuffleButton() {
        if (mPlayerManager != null) {
            // Shuffle mode 1 shows index 1 and mode 0 shows index 0; any other value leaves the
            // button unchanged.
            switch (mPlayerManager.getShuffleMode()) {
                case 1:
                    mShuffleAction.setIndex(1);
                    break;
                case 0:
                    mShuffleAction.setIndex(0);
                    break;
            }
            updatePreviousNextBtn();
        }
    }

    private void updateLoopStatusButton() {
        if (mPlayerManager != null) {
            // Repeat modes map to button indexes as 0 to 0, 1 to 2 and 2 to 1, so
            // updatePreviousNextBtn treats mode 2 (index 1) as looping.
            switch (mPlayerManager.getRepeatMode()) {
                case 2:
                    mRepeatAction.setIndex(1);
                    break;
                case 0:
                    mRepeatAction.setIndex(0);
                    break;
                case 1:
                    mRepeatAction.setIndex(2);
                    break;
            }
            updatePreviousNextBtn();
        }
    }

    private void setRepeatState(int state) {
    }

    private void changeShuffleStatus() {
        if (mPlayerManager != null) {
            // Toggles between 0 and 1; for example, mode 1 becomes (1+1)%2 = 0.
            switch ((mPlayerManager.getShuffleMode() + 1) % 2) {
                case 0:
                    mPlayerManager.setShuffleMode(0);
                    break;
                case 1:
                    mPlayerManager.setShuffleMode(1);
                    break;
            }
            updateShuffleButton();
        }
    }

    private void changeLoopStatus() {
        if (mPlayerManager != null) {
            // Cycles the repeat mode 0, 1, 2, 0; for example, mode 2 becomes (2+1)%3 = 0, which
            // shows button index 0.
            switch ((mPlayerManager.getRepeatMode() + 1) % 3) {
                case 0:
                    mPlayerManager.setRepeatMode(0);
                    break;
                case 1:
                    mPlayerManager.setRepeatMode(1);
                    break;
                case 2:
                    mPlayerManager.setRepeatMode(2);
                    break;
            }
            updateLoopStatusButton();
        }
    }

    /**
     * A null entry starts no fetch and keeps the previous art.
     */
    private void updateMediaArt(final QCL_AudioEntry audio) {
        if (audio != null) {
            // The overridden interrupt also cancels the old thread's network request through its
            // controller.
            if (mUpdateArtThread != null) { //interrupt current request
                mUpdateArtThread.interrupt();
            }
            mUpdateArtThread = new Thread() {
                // Each fetch gets its own controller so that interrupt can cancel just that
                // request.
                QBW_CommandResultController commandResultController = new QBW_CommandResultController();

                @Override
                public void run() {
                    super.run();
                    Drawable rtnDrawable = null;
                    String url = MusicCommonResource.generateCoverUrl(mActivity, audio, true);
                    try {
                        MusicStationAPI m = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getMusicStationAPI();
                        //parse the imagepath parameter
                        String imagePath = audio.getImagePath();
                        // A cover is requested only when the image path has an imagepath=
                        // parameter; for "a?imagepath=b&c=d", tmp becomes "imagepath=b".
                        if (imagePath != null && !imagePath.isEmpty() && imagePath.contains("imagepath=")) {
                            String songID = audio.getSongID();
                            String tmp = imagePath.substring(imagePath.indexOf("imagepath="));
                            int andIndiex = tmp.indexOf('&');
                            if (andIndiex != -1) {
                                tmp = tmp.substring(0, andIndiex);
                            }
                            if (tmp.isEmpty()) {
                                tmp = songID;
                            }
                            Bitmap image = m.getAudioCover(url, commandResultController, true, tmp);
                            if (mActivity != null) {
                                rtnDrawable = new BitmapDrawable(mActivity.getResources(), image);
                            } else {
                                rtnDrawable = new BitmapDrawable(image);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        rtnDrawable = null;
                    }
                    // Thread.interrupted also clears the flag; an interrupted fetch exits without
                    // touching the art or the shared thread field.
                    if (Thread.interrupted()) {
                        DebugLog.log("interupeed");
                        return;
                    }
                    // Any failure or missing cover falls back to the default song drawable when an
                    // activity exists.
                    if (rtnDrawable == null && mActivity != null) {
                        rtnDrawable = mActivity.getResources().getDrawable(R.drawable.ic_music_songs_default, mActivity.getTheme());
                    }
                    // Drops the result if the track changed during the fetch, so a slow reply
                    // can't show the wrong cover.
                    if (!audio.equals(mCurrentPlaybackAudio)) {
                        return;// double check ,don't update currentMedia
                    }
                    // The art is set on the worker thread, and the metadata refresh then runs on
                    // mHandler's thread.
                    mCurrentMediaArt = rtnDrawable;
                    mHandler.sendEmptyMessage(META_MEDIA_CHANGED);
                    mUpdateArtThread = null;
                }

                @Override
                public void interrupt() {
                    super.interrupt();
                    commandResultController.cancel();
                }
            };
            mUpdateArtThread.start();
        }
    }

    public void updatePreviousNextBtn() {
        if (mPlayerManager == null) return;

        // Both values come from the manager, so the icons follow the player even when
        // mCurrentPlaybackAudio is stale.
        int currentIndex = mPlayerManager.getCurrentAudioIndex();
        int totalSize = mPlayerManager.getNowPlayingList() != null ? mPlayerManager.getNowPlayingList().size() : 0;

        // An empty list or a one-item list counts as both first and last; for index 0 of 5,
        // isFirst is true and isLast is false.
        boolean isFirst = (currentIndex == 0 && totalSize > 0) || totalSize == 1 || totalSize == 0;
        boolean isLast = currentIndex == totalSize - 1 || totalSize == 1 || totalSize == 0;

        int repeatState = mRepeatAction != null ? mRepeatAction.getIndex() : 0;
        int shuffleState = mShuffleAction != null ? mShuffleAction.getIndex() : 0;

        // Shuffle on or repeat button index 1 enables both directions regardless of position.
        boolean isLoopEnabled = repeatState == 1 || shuffleState == 1;

        int prevDrawableResId, nextDrawableResId;

        if (mPreviousAction != null) {
            // 判断是否是第一首歌，启用前一曲按钮
            boolean isPreviousEnabled = isLoopEnabled || !isFirst;
            prevDrawableResId = isPreviousEnabled ? R.drawable.lb_ic_skip_previous :
                    R.drawable.btn_previous_disabled;
            // Only the icon changes to the disabled drawable; the action stays in the row.
            mPreviousAction.setIcon(mActivity.getDrawable(prevDrawableResId));
        }

        if (mNextAction != null) {
            // 判断是否是最后一首歌，启用下一曲按钮
            boolean isNextEnabled = isLoopEnabled || !isLast;
            nextDrawableResId = isNextEnabled ? R.drawable.lb_ic_skip_next :
                    R.drawable.btn_next_disabled;
            mNextAction.setIcon(mActivity.getDrawable(nextDrawableResId));
        }
    }
}

/*
 * Plays a list of videos with leanback playback controls drawn over video and subtitle surfaces
 * that belong to a separate fragment tagged "VideoSurfaceFragment". The video list is held in a
 * static field filled by setVideoInfoList or by the launch intent's "playlist" extra, and
 * VideoMediaPlayerGlue does the actual playback. onCreate builds the glue, configures the surfaces
 * and installs the controls row; onViewCreated then starts the entry at "playing_index" and, for
 * two or more videos, adds a row of cards for switching. Lifecycle callbacks pause, save and
 * release the glue, and onActivityResult applies results from the language, bookmark and
 * player-selection screens.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.PlaybackSupportFragmentGlueHost;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ViewHolderTask;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.MediaPlayerGlue;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles video playback with media controls.
 */
public class VideoPlayerFragment extends PlaybackSupportFragment {

    public static final String TAG = "VideoPlayerFragment";

    private static final String URL = "http://samples.example/demos/sample-videos/small.mp4";
    /**
     * Request codes matched in onActivityResult; a separate code, 1000, is used there to relaunch
     * the intent returned for REQUEST_CODE_MXPLAYER.
     */
    public static final int REQUEST_CODE_LANGUAGE = 1;
    public static final int REQUEST_CODE_BOOKMARK = 2;
    public static final int REQUEST_CODE_MXPLAYER = 3;
    public static final int REQUEST_CODE_SELECT_PLAYER = 4;

    /**
     * Created in initGlue and used without a null check in onPause, onStop, onDestroy and
     * onActivityResult, so onCreate must have run before those callbacks.
     */
    private VideoMediaPlayerGlue mGlue;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurface;
    private SurfaceView mSubtitleSurface;
    private FrameLayout mSurfaceFrame;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Set by mOnFadeCompleteListener and read by dispatchKeyEvent, so Back is only intercepted
     * while the controls overlay is shown.
     */
    protected boolean mIsControlRowHidden = false;
    /**
     * Last focused card, or null when the focused item is not a MediaCard; its id decides whether
     * Back is intercepted.
     */
    private MediaCard mSelectedCard = null;
    /**
     * Static, so it is shared by every instance and kept across fragment recreation until
     * onDestroy sets it to null.
     */
    private static ArrayList<VideoInfo> mVideoInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: it creates mGlue and loads mVideoInfoList, and both are used by the
        // steps below and by onViewCreated.
        initGlue();

        FragmentManager fragmentManager = getFragmentManager();
        // If the surface fragment has no view yet, onCreate returns here, leaving mSurface and
        // mRowsAdapter null; onViewCreated then sees the null mSurface and also returns early.
        Fragment surfaceFragment = fragmentManager.findFragmentByTag("VideoSurfaceFragment");
        View root = surfaceFragment.getView();
        if (root == null) {
            return;
        }

        mSurface = (SurfaceView) root.findViewById(R.id.video_player_surface);
        mSurface.getRootView().setBackgroundColor(Color.BLACK);
        mSurfaceHolder = mSurface.getHolder();

        mSubtitleSurface = root.findViewById(R.id.video_subtitles_surface);
        // The subtitle surface is ordered above the video surface and made transparent, so only
        // the drawn subtitle pixels cover the video.
        mSubtitleSurface.setZOrderMediaOverlay(true);
        mSubtitleSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);

        mSurfaceFrame = root.findViewById(R.id.video_surface_layout);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty or unrecognised "chroma_format" value, including the "" default, falls through
        // to RGBX_8888.
        String chromaFormat = pref.getString("chroma_format", "");
        if(chromaFormat.equals("YV12")) {
            mSurfaceHolder.setFormat(ImageFormat.YV12);
        } else if (chromaFormat.equals("RV16")) {
            mSurfaceHolder.setFormat(PixelFormat.RGB_565);
        } else {
            // Default is RV32
            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        }

        // With this callback the glue is given the surfaces again on recreation and is paused when
        // they are destroyed.
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);

        // Hands the surfaces over now; surfaceCreated repeats this whenever the surface is
        // recreated later.
        mGlue.setSurfaceView(mSurfaceFrame, mSurface, mSubtitleSurface);

        setBackgroundType(PlaybackSupportFragment.BG_LIGHT);
        // The cast requires the glue's row presenter to be a PlaybackControlsRowPresenter. The
        // selector maps the controls row and the playlist ListRow added in onViewCreated to their
        // presenters.
        PlaybackControlsRowPresenter controlsRowPresenter = (PlaybackControlsRowPresenter) mGlue.getPlaybackRowPresenter();
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        presenterSelector.addClassPresenter(PlaybackControlsRow.class, controlsRowPresenter);
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        // Added before any ListRow, so the controls row is always at adapter position 0 and the
        // playlist row follows it.
        addPlaybackControlsRow();

        setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        setFadeCompleteListener(mOnFadeCompleteListener);
    }

    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        /**
         * Called when the media surface is created.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Rebinds the same three views each time the surface is created again, for example
            // when the activity returns to the foreground.
            mGlue.setSurfaceView(mSurfaceFrame, mSurface, mSubtitleSurface);
        }

        /**
         * Called when the media surface changes; logs its pixel format.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {

            // Only logs the reported format; the format itself was chosen in onCreate from the
            // "chroma_format" preference.
            if (format == PixelFormat.RGBX_8888)
                Log.d(TAG, "Pixel format is RGBX_8888");
            else if (format == PixelFormat.RGB_565)
                Log.d(TAG, "Pixel format is RGB_565");
            else if (format == ImageFormat.YV12)
                Log.d(TAG, "Pixel format is YV12");
            else
                Log.d(TAG, "Pixel format is other/unknown");
        }

        /**
         * Called when the media surface is destroyed.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Playback is paused before the surface goes away, and progress updating is switched
            // off so nothing keeps refreshing a player without a surface.
            mGlue.pause();
            mGlue.destroySurfaceView();
            mGlue.enableProgressUpdating(false);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null surface means onCreate returned early, so there is nothing to start.
        if (mSurface == null) {
            return;
        }
        // Progress updates run only when the glue has valid media that is already playing;
        // otherwise they stay off until playback begins.
        mGlue.enableProgressUpdating(mGlue.hasValidMedia() && mGlue.isMediaPlaying());
        mGlue.createMediaSessionIfNeeded();
        // With no videos a toast is shown and the activity finishes; when fewer than two tasks are
        // reported (at most 10 are requested), SplashActivity is also started.
        if (null == mVideoInfoList || mVideoInfoList.isEmpty()) {
            QCL_HelperUtil.toastMessage(getContext(), getContext().getString(R.string.there_is_no_video_in_now_playing), Toast.LENGTH_LONG);
            getActivity().finish();
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
            if(taskList == null || taskList.size() <2)
                startActivity(new Intent(getContext(), SplashActivity.class));
        } else {
            // The index defaults to 0; an index outside the list makes get throw before playback
            // starts.
            int playPosition = getActivity().getIntent().getIntExtra("playing_index", 0);
            VideoInfo videoInfo = mVideoInfoList.get(playPosition);

            mGlue.setOnMediaFileFinishedPlayingListener(mOnMediaStateChangeListener);
            mGlue.prepareIfNeededAndPlay(videoInfo);

            // The card row is built only for two or more videos, so a single video shows the
            // controls row alone.
            if (mVideoInfoList.size() > 1) {
                try {
                    CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(getContext());
                    ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);

                    for (int i = 0; i < mVideoInfoList.size(); i++) {
                        MediaCard photoCard = new MediaCard(Card.Type.VIDEO);
                        VideoEntry videoEntry = mVideoInfoList.get(i).getVideoEntry();
                        // The card id is the list index: the click listener uses it to look up the
                        // VideoInfo, and dispatchKeyEvent treats id 0 as the first card.
                        photoCard.setId(i);
                        photoCard.setMedia(videoEntry);
                        photoCard.setTitle(videoEntry.getPictureTitle());
                        photoCard.setDescription(VideoCommonResource.convertDuration(videoEntry.getDuration()));
                        String imageUrl = "";
                        // A non-empty poster path is preferred; otherwise the URL comes from the
                        // entry itself, and an empty result falls back to the bundled default
                        // drawable.
                        if (videoEntry.getPosterPath() != null && !videoEntry.getPosterPath().isEmpty()) {
                            imageUrl = ImageDisplayHelper.getVS_ImagePosterUrl(QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory(), videoEntry.getPosterPath(), false);
                        } else {
                            imageUrl = ImageDisplayHelper.getVS_ImageUrl(QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory(), videoEntry, false);
                        }
                        if (imageUrl.equals("")) {
                            photoCard.setLocalImageResourceId(R.drawable.video_default_video);
                        } else {
                            photoCard.setImageUrl(imageUrl);
                        }
                        gridRowAdapter.add(photoCard);

                    }
                    // The header uses the intent's "playing_list_title" when it is non-empty;
                    // otherwise the tv_show_season string is formatted with the first entry's
                    // getExtSeason, e.g. season 2 is passed in as "2".
                    String playing_list_title = "";
                    if(getActivity().getIntent().getStringExtra("playing_list_title")!=null)
                        playing_list_title = getActivity().getIntent().getStringExtra("playing_list_title");
                    HeaderItem gridHeader;
                    if(playing_list_title!=null && playing_list_title.length()>0)
                        gridHeader = new HeaderItem(1, playing_list_title);
                    else
                        gridHeader = new HeaderItem(1, String.format(getActivity().getString(R.string.tv_show_season), Integer.toString(mVideoInfoList.get(0).getVideoEntry().getExtSeason())));
                    ListRow listRow = new ListRow(gridHeader, gridRowAdapter);
                    mRowsAdapter.add(listRow);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing is resumed while the glue reports checkIsGoToMXPlayerStore; otherwise playback
        // restarts only if the glue flagged it for resume, and the flag is cleared before play.
        if ((mGlue != null) && (!mGlue.checkIsGoToMXPlayerStore()))
        {
            if (mGlue.isNeedResumePlay())
            {
                mGlue.setResumePlay(false);
                mGlue.play();
            }
        }
    }

    @Override
    public void onPause() {
        // A playing video keeps running when the activity stays visible behind, is in
        // picture-in-picture, or when the language or bookmark activity is active on top; in every
        // other case it is paused. When nothing plays, the visible-behind request is withdrawn.
        if (mGlue.isMediaPlaying()) {
            boolean isVisibleBehind = getActivity().requestVisibleBehind(true);
            boolean isInPictureInPictureMode = VideoPlayerActivity.supportsPictureInPicture(getContext())
                    && getActivity().isInPictureInPictureMode();
            boolean videoMenuIntent = VideoLanguageSettingsActivity.isActive() || VideoBookmarkActivity.isActive();
            if (!isVisibleBehind && !isInPictureInPictureMode && !videoMenuIntent) {
                mGlue.pause();
            }
        } else {
            getActivity().requestVisibleBehind(false);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs whatever onPause decided: progress updating stops, playback pauses and the glue
        // saves its UI state.
        mGlue.enableProgressUpdating(false);
        mGlue.pause();
        mGlue.saveUIState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the player and releases the session first, then clears the shared list, so the
        // next launch must supply videos again through setVideoInfoList or the "playlist" extra.
        this.mGlue.resetPlayer();
        this.mGlue.releaseMediaSession();

        mVideoInfoList = null;
        this.mGlue.releaseMediaPlayer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LANGUAGE) {

            // On return from the language screen the subtitle and audio selections are re-checked
            // for every result code.
            this.mGlue.checkSubtitleAndUpdateIfNeed();
            this.mGlue.checkAudioAndUpdateIfNeed();

            // For result code 100 the player is rebuilt at the same position: the position is
            // captured, the player restarted, the surfaces rebound and resized, then isRtt entries
            // seek back and others play again from that position.
            if (100 == resultCode) {
                int nCurrentPosition = this.mGlue.getCurrentPosition();
                this.mGlue.restart();
                this.mGlue.setSurfaceView(mSurfaceFrame, mSurface, mSubtitleSurface);
                this.mGlue.updateSurfaceViewSize();
                if (this.mGlue.getCrtVideoInfo().isRtt())
                    this.mGlue.seekTo(nCurrentPosition);
                else
                    this.mGlue.playWithNewProgress(this.mGlue.getCrtVideoInfo(), nCurrentPosition);
            }

            // The float "time_shift_value" is passed through unchanged to adjust subtitle timing.
            if ((data != null)&&(data.hasExtra("time_shift_value"))) {
                float fValue = data.getFloatExtra("time_shift_value", 0);
                this.mGlue.checkSubtitleTimeShiftAndUpdateIfNeed(fValue);
            }
        } else if (requestCode == REQUEST_CODE_BOOKMARK) {
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null)&&(data.hasExtra("position"))) {
                    // A missing value reads as -1 and is ignored; otherwise it is multiplied by
                    // 1000 before seeking, e.g. 12.5 becomes 12500.
                    float fValue = data.getFloatExtra("position", -1);

                    if(fValue != -1)
                    {
                        int nPosition = (int)(fValue * 1000);
                        this.mGlue.seekTo(nPosition);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_MXPLAYER) {
            if(data == null)
                return;
            // The returned intent is launched again with request code 1000, whose result is
            // handled in the next branch.
            startActivityForResult(data, 1000);
        } else if (requestCode == 1000) {
            try {
                if (data != null) {
                    if(data.getExtras() == null)
                        return;
                    int playPosition = -1;
                    // "position" defaults to -1 when absent. Only a present "end_by" changes
                    // anything: "playback_completion" marks progress and advances to the next
                    // video, while any other value saves progress at the returned position.
                    playPosition = data.getExtras().getInt("position", -1);
                    DebugLog.log("Return from MX Player position:" + playPosition);
                    if (data.getExtras().getString("end_by") != null) {
                        String end_by = data.getExtras().getString("end_by");
                        DebugLog.log("Return from MX Player end_by:" + end_by);
                        if (end_by.equals("playback_completion")) {
                            this.mGlue.setPlayProgress(true);
                            this.mGlue.next();
                        } else {
                            this.mGlue.setPlayProgress(false, playPosition);
                        }
                    }
                }

            } catch (Exception e) {
                // Errors while reading the result are only printed, so playback state is left as
                // it was.
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PLAYER) {
            if (data == null)
                return;
            int defaultPlayer = -1;
            // A missing "selected_player" extra reaches changePlayerAndPlay as -1.
            defaultPlayer = data.getIntExtra("selected_player",-1);
            this.mGlue.changePlayerAndPlay(defaultPlayer);
            DebugLog.log(String.valueOf("REQUEST_CODE_SELECT_PLAYER"));
        }
    }

    /**
     * Reports false before the glue exists.
     */
    public boolean isMediaPlaying() {
        if(mGlue != null)
        {
            return mGlue.isMediaPlaying();
        }
        else
        {
            return false;
        }
    }

    /**
     * Back or Escape is consumed only when a card other than the first is selected and the
     * controls are visible; both key-down and key-up return true, but only key-up scrolls. Any
     * other key, or Back in other states, returns false for the caller to handle.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (mSelectedCard != null && mSelectedCard.getId() > 0 && !mIsControlRowHidden) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Runs on the selected row's view holder: if its focused child is a
                    // ListRowView, that row's grid scrolls smoothly back to the first card.
                    ViewHolderTask task = new ViewHolderTask() {
                        @Override
                        public void run(RecyclerView.ViewHolder rvvh) {
                            View view = rvvh.itemView;
                            if(view instanceof ViewGroup) {
                                ViewGroup viewGroup = (ViewGroup) view;
                                View v = viewGroup.getFocusedChild();
                                if(v!= null && v instanceof ListRowView){
                                    ListRowView listRowView = (ListRowView) v;
                                    HorizontalGridView horizontalGridView = listRowView.getGridView();
                                    horizontalGridView.setSelectedPositionSmooth(0);
                                }
                            }
                        }
                    };
                    // Re-selecting the dock's current row with the task makes the task run on that
                    // row's view holder once it is in place.
                    RowsSupportFragment rowsSupportFragment = (RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.playback_controls_dock);
                    if (rowsSupportFragment != null) {
                        int position = rowsSupportFragment.getVerticalGridView().getSelectedPosition();
                        rowsSupportFragment.getVerticalGridView().setSelectedPositionSmooth(position, task);
                    }
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Must be called before the fragment is created to take effect, because initGlue reads the
     * list there; a "playlist" extra in the launch intent replaces it.
     */
    public static void setVideoInfoList(ArrayList<VideoInfo> videoInfoList) {
        mVideoInfoList = videoInfoList;
    }

    private void addPlaybackControlsRow() {
        mRowsAdapter.add(mGlue.getControlsRow());
        // The click listener is set together with the adapter, so card clicks are handled from the
        // first render.
        setAdapter(mRowsAdapter);
        setOnItemViewClickedListener(mOnItemViewClickedListener);
    }

    private void initGlue() {
        mGlue = new VideoMediaPlayerGlue(getActivity(), this);
        Intent intentAtLaunched = getActivity().getIntent();
        // A "playlist" extra always overrides the current list; without one, a list already set
        // through setVideoInfoList is kept.
        if (null == mVideoInfoList || (null != intentAtLaunched && intentAtLaunched.hasExtra("playlist"))) {
            mVideoInfoList = intentAtLaunched.getParcelableArrayListExtra("playlist");
        }
        if (mVideoInfoList != null && !mVideoInfoList.isEmpty()) {
            // The glue receives the list only when it holds at least one entry; an empty list is
            // left for onViewCreated to reject.
            mGlue.setVideoInfoList(mVideoInfoList);
        }
        mGlue.setHost(new PlaybackSupportFragmentGlueHost(this));
    }

    private OnFadeCompleteListener mOnFadeCompleteListener = new OnFadeCompleteListener() {
        @Override
        public void onFadeInComplete() {
            mIsControlRowHidden = false;
        }

        @Override
        public void onFadeOutComplete() {
            mIsControlRowHidden = true;
        }
    };

    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            DebugLog.log("item = " + item);
            if (item instanceof MediaCard) {
                MediaCard mediaCard = (MediaCard) item;
                try {
                    // The card id is used directly as the list index; progress is marked before
                    // switching, and setSelectedPosition(0) moves focus back to the controls row.
                    int videoId = mediaCard.getId();
                    mGlue.setPlayProgress(false);
                    VideoInfo videoInfo = mVideoInfoList.get(videoId);
                    mGlue.prepareIfNeededAndPlay(videoInfo);

                    VideoPlayerFragment.this.setSelectedPosition(0);
                } catch (Exception e) {
                    DebugLog.log(e);
                    e.printStackTrace();
                }
            }
        }
    };

    private MediaPlayerGlue.OnMediaStateChangeListener mOnMediaStateChangeListener = new MediaPlayerGlue.OnMediaStateChangeListener() {
        @Override
        public void onMediaStateChanged(VideoInfo videoInfo, int state) {
            // All other states are ignored.
            switch (state) {
                // Playback started: restart the overlay auto-hide timer
                case 2:
                    VideoPlayerFragment.this.setControlsOverlayAutoHideEnabled(false);
                    VideoPlayerFragment.this.setControlsOverlayAutoHideEnabled(true);
                    break;
            }
        }
    };

    private BaseOnItemViewSelectedListener mOnItemViewSelectedListener = new BaseOnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Object row) {
            // Clearing the selection for non-card items stops dispatchKeyEvent from intercepting
            // Back; every selection is still forwarded to the glue.
            mSelectedCard = item instanceof MediaCard ? (MediaCard) item : null;
            mGlue.onItemSelected(itemViewHolder, item, rowViewHolder, (Row) row);
        }
    };
}

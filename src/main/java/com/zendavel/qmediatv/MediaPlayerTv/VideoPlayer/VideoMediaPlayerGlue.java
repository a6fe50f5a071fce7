/*
 * Plays a list of videos behind a leanback controls row, using a VLC-based or native IVideoPlayer
 * back end for each item, and reports state to a MediaSession and to a video-station server. A new
 * item goes from prepareIfNeededAndPlay (a worker thread that refreshes the URL, takes audio focus
 * and picks the back end) to GetPlayProgressAndPlayThread (fetches the saved progress and may ask
 * to resume), then playWithNewProgress, prepareNewMedia, playLocation and load. Meanwhile a
 * SubtitleListTask builds mSubtitleEntryList under mGetSubtitleListThreadLock. Player events
 * arrive on mEventHandler, and the first playing event after a load does the one-time setup:
 * queued seek, track lists and stored subtitle and audio choices. The fields hold the shared
 * state, above all mCrtVideoInfo, mSeekOffsetPos, mTotalLength, mEndReached and
 * mNewProgressAfterInitial, so the order in which these steps set them matters.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleSetting;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.MediaDisplayHelper.VideoDisplay.VideoDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MediaPlayerGlue;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component.IVideoPlayer;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component.NativeVideoPlayerImpl;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component.VlcVideoPlayerImpl;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.vlc.media.MediaDatabase;
import org.videolan.vlc.util.WeakHandler;

public class VideoMediaPlayerGlue extends MediaPlayerGlue implements AudioManager.OnAudioFocusChangeListener
{
    /**
     * Name of the private preferences file that holds VIDEO_RESUME_TIME and VIDEO_SUBTITLE_FILES.
     * playLocation writes -1 as the resume time before each load, and load reads that value once
     * and then writes -1 again.
     */
    public static final String NAME = "VlcSharedPreferences";
    public static final String VIDEO_RESUME_TIME = "VideoResumeTime";
    public static final String VIDEO_SUBTITLE_FILES = "VideoSubtitleFiles";
    /**
     * Keys for the Bundle kept in mArguments. playLocation stores the location, title and quality
     * values under them, and load reads back only the location.
     */
    private final String KEY_ITEM_LOCATION = "itemLocation";
    private final String KEY_ITEM_TITLE = "itemTitle";
    private final String kEY_ITEM_POSITION = "itemPosition";
    private final String KEY_DONT_PARSE = "dontParse";
    private final String KEY_FROM_START = "fromStart";
    private final String KEY_QUALITY_ITEM = "qualityItem";
    private final String KEY_QUALITY_INDEX = "qualityIndex";
    /**
     * Delay in milliseconds between releasing a seek key and running mPlayRunnable. Each release
     * removes the pending runnable first, so quick repeated presses push the resume back instead
     * of playing between steps.
     */
    private final int RESUME_PLAY_DELAY_TIME = 500;

    private final static String TAG = "VideoMediaPlayerGlue";

    /**
     * Index in the back end's media list of the loaded item, or -1 for none. playLocation sets it
     * to -1, which makes load add the new location; a later load with the value still set replays
     * that index instead.
     */
    protected int mSavedIndexPosition = -1;

    /**
     * Active back end. It is replaced by selectPlayer and set to null by releaseMediaPlayer on its
     * worker thread.
     */
    private IVideoPlayer mVideoPlayer = null;
    /**
     * User's player choice exactly as given (0 to 3). playWithNewProgress and encounteredError
     * branch on it, even when selectPlayer picked a different back end for the item.
     */
    private int mSelPlayerIndex = 0;
    /**
     * Back ends created so far, keyed by 0 (VLC) or 3 (native), so switching between them reuses
     * the existing instance.
     */
    private HashMap<Integer, IVideoPlayer> mExistPlayerMap = new HashMap<Integer, IVideoPlayer>();

    private FrameLayout mSurfaceFrame = null;
    private SurfaceView mSurfaceView = null;
    private SurfaceView mSubtitleSurfaceView = null;
    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();
    private boolean mIsStreamingFile ;
    private boolean mWasOpenWithOtherAppDialogShown;
    private boolean mWasSurfaceDestroyed;
    /**
     * Milliseconds added to the back end's own time to give the position in the whole video. For a
     * real-time transcoded item a seek restarts the stream at the target, so the player counts
     * from zero again; with an offset of 125000 and player time 2000, getCurrentPosition returns
     * 127000.
     */
    private long mSeekOffsetPos = 0;
    private int mAudioFocus = -1;
    /**
     * Length in milliseconds taken from the entry's duration in prepareNewMedia. While it is 0,
     * getMediaDuration falls back to the back end's duration plus mSeekOffsetPos.
     */
    private long  mTotalLength = 0;

    /**
     * Track ids waiting for setESTracks. It passes any value of -1 or more to the player and then
     * puts audio back to -1 and the subtitle to -2; -2 is the only subtitle value it skips.
     */
    private int mLastAudioTrack = -1;
    private int mLastSpuTrack = -2;

    /**
     * Position in milliseconds to seek to once the item is playing, or -1 for none. seekTo stores
     * it before initialisation, playWithNewProgress stores it up front, and the first playing
     * event consumes it only when it is above 0.
     */
    private int mNewProgressAfterInitial = -1;

    private Bundle mArguments;

    private boolean mCanSeek;
    /**
     * Set by the end-reached event and cleared by load. While set, next and previous skip saving
     * progress, seekTo restarts the item, and prepareIfNeededAndPlay reloads it from the start or
     * from the queued position.
     */
    private boolean mEndReached;
    private String mLocation;
    private View.OnLayoutChangeListener mOnLayoutChangeListener;

    /**
     * Times of the last accepted seek-key press and of the first press in the current hold. 0 in
     * mFirstKeyDownEvent means no hold is in progress, and the key-up handler resets it to 0.
     */
    private long mLastKeyDownEvent = 0;
    private long mFirstKeyDownEvent = 0;
    private boolean mIsDialogShown = false;

    /**
     * Audio tracks of the current item, filled by setESTrackLists and passed to the language
     * settings screen when not empty.
     */
    private ArrayList<VideoEmbeddedAudioEntry> mAudioTrackList = new ArrayList<VideoEmbeddedAudioEntry>();
    /**
     * Subtitle choices as shown to the user: the server's entries plus the defaults from
     * addDefaultSubtitleOption, with the disable entry always at index 0. The indexes stored under
     * VideoSubtitlePref-<mediaId> are positions in this list.
     */
    private ArrayList<SubtitleEntry> mSubtitleEntryList = new ArrayList<SubtitleEntry>();
    private ArrayList<SubtitleInfoItem> mDownloadSubtitleList ;
    /**
     * Entries returned by the server for the current item. SubtitleListTask rebuilds it, and every
     * rebuild of mSubtitleEntryList starts from a copy of it.
     */
    private ArrayList<SubtitleEntry> mNasSubtitleEntryList = new ArrayList<SubtitleEntry>();
    private ArrayList<SubtitleEntry> mEmabeddedSubtitleEntryList = new ArrayList<SubtitleEntry>();
    private VSSearchSubtitleSetting mSearchSubtitleSetting;
    private SubtitleListTask mSubtitleListTask = null;
    private DownloadSubtitleTask mDownloadSubtitleTask = null;
    private SubtitleEntry mCrtSubtitleEntry;
    /**
     * Charset sent when downloading subtitles. It comes from the server's saved progress when
     * present, otherwise from preferences, with UTF-8 as the default.
     */
    private String mCrtSubtitleEncoding = "UTF-8";
    private Thread mSetPlayProgressThread = null;
    private Thread mGetPlayProgressAndPlayThread = null;
    private Thread mUpdateCurrentSubtitleThread = null;
    /**
     * Held by the UI thread from SubtitleListTask.onPreExecute until onPostExecute or onCancelled.
     * updateCurrentSubtitle waits on it so the list is complete, and the external-player start
     * checks isLocked to decide whether to wait for the task.
     */
    private ReentrantLock mGetSubtitleListThreadLock = new ReentrantLock();
    /**
     * Runs mPlayRunnable after seek-key release; removeCallbacks on it is what coalesces quick
     * presses.
     */
    private Handler mDelayPlayHandler = new Handler();
    /**
     * Set when a seek key paused a playing video, so mPlayRunnable resumes it after release.
     */
    private boolean mNeedResume;
    /**
     * Set when the VLC back end reports end more than five seconds before the duration. The next
     * play or seekTo clears it and reloads the item at the position through playWithNewProgress.
     */
    private boolean mUnexpectedEndReached = false;

    /**
     * Worker for the latest seek in a real-time transcoded item. seekTo stops the old worker and
     * interrupts its thread before starting a new one, so only the newest seek reloads the stream.
     */
    protected ProcessSeekStep mProcessSeekRunnable = null;
    protected Thread mGetSeekSecondThread = null;

    /**
     * Read by the activity through isNeedResumePlay and set through setResumePlay.
     */
    private boolean mPlayWhenResume = false;
    private int mMXPlayerInstallStatus = 0;
    private boolean mIsGoToMXPlayerStore = false;

    /**
     * Subtitle delay in seconds as chosen in the language settings screen; prepareNewMedia resets
     * it to 0 for each item.
     */
    private float mCrtTimeShiftValue = 0.0f ;
    /**
     * True when the server's saved progress carried a charset. checkSubtitleAndUpdateIfNeed then
     * reads the charset from the per-media key instead of the shared one.
     */
    private boolean mHasStationSubtitleEncoding = false;

    protected final InfoAction mInfoAction;
    protected final BookmarkAction mBookmarkAction;
    private static final int MSG_UPDATE_PROGRESS = 0;
    private static final int MSG_UPDATE_SECOND_ACTION = 1;

    /**
     * Weak-referencing handler for the state and metadata messages below, so worker threads can
     * ask for UI refreshes on the thread that created the glue.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);
    private static final int ON_STATE_CHANGED = 4;
    private static final int ON_METADATA_CHANGED = 5;

    private MediaSession mVideoSession;
    private Target mArtTarget;

    /**
     * Given to the back end in setSurface and bound to the main looper, so its requests run on the
     * UI thread: message 3 resizes the surface for the current item, and message 1 runs load again
     * and re-adds the selected subtitle files.
     */
    private Handler mPlayerCallbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 3:
                    changeSurfaceViewSize(mCrtVideoInfo);
                    break;
                case 1:
                    load();
                    addSubtitleToVLC();
                    break;
            }
            return true;
        }
    });

    /**
     * Lets worker threads such as ProcessSeekStep and the prepare thread (through selectPlayer)
     * post progress or secondary-action refreshes to the thread that built the glue.
     */
    private Handler mUpdateUiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case MSG_UPDATE_SECOND_ACTION:
                    updateSecondActionAdapter();
                    break;
            }
            return true;
        }
    });

    /**
     * Receives the back end's events by code; the case comments name each one. Cases the code does
     * not list are logged with their hex code.
     */
    private final Handler mEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 274: // vout
                    Log.i(TAG, "MediaPlayerVout");
                    break;
                case 260: // playing
                    // First playing event since resetPlayer cleared mInitialized: besides the
                    // usual session and controls refresh, it applies the queued seek, reads the
                    // audio tracks and restores the stored subtitle and audio choices.
                    if (!mInitialized) {
                        mInitialized = true;
                        updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                        updateVideoSessionMetaData();
                        onMetadataChanged();
                        onStateChanged();
                        enableProgressUpdating(true);
                        // Only positive values are applied, because the item already starts at 0.
                        if(mNewProgressAfterInitial>0){
                            seekTo(mNewProgressAfterInitial);
                            mNewProgressAfterInitial = -1;
                        }

                        setESTrackLists(true);
                        checkSubtitleAndUpdateIfNeed();
                        checkAudioAndUpdateIfNeed();
                    }else {
                        updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                        updateVideoSessionMetaData();
                        onMetadataChanged();
                        onStateChanged();
                        enableProgressUpdating(true);
                    }
                    // The delay is re-applied on every playing event. For example, 1.5 seconds
                    // gives (long)(1500) * 1000 = 1500000.
                    mVideoPlayer.setSubtitleTimeShift((long)(mCrtTimeShiftValue * 1000) * 1000);
                    Log.i(TAG, "MediaPlayerPlaying");
                    // After playback starts the back end reports an unsupported stream. A video
                    // problem stops playback and goes through encounteredError; an audio problem
                    // asks the user to pick another player. The flag limits this to once until the
                    // dialog is dismissed or a new item is prepared.
                    IVideoPlayer.UnsupportedCodec  unsupportedCodec = mVideoPlayer.checkCrtMediaSupport();
                    try {
                        if (!mWasOpenWithOtherAppDialogShown) {
                            switch (unsupportedCodec) {
                                case VIDEO:
                                    if(mVideoPlayer != null) {
                                        mVideoPlayer.stop();
                                    }

                                    encounteredError();
                                    break;
                                case AUDIO:
                                    showOpenWithSelectedPlayer();
                                    mWasOpenWithOtherAppDialogShown = true;
                                    break;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The listener gets state 2 on playing and state 3 on pause.
                    mMediaFileStateChangeListener.onMediaStateChanged(mCrtVideoInfo, 2);
                    break;
                case 261: // paused
                    Log.i(TAG, "MediaPlayerPaused");
                    // Each pause sends the current position to the server through
                    // setPlayProgress(false).
                    setPlayProgress(false);

                    mMediaFileStateChangeListener.onMediaStateChanged(mCrtVideoInfo, 3);
                    break;
                case 262: // stopped
                    Log.i(TAG, "MediaPlayerStopped");
                    break;
                case 265: // end reached

                    // A VLC end event that comes well before the duration is not treated as the
                    // real end. For example, position 100000 with duration 110000 gives 105000 <
                    // 110000, so the item only stops and the next play or seek reloads it at the
                    // position.
                    if(mVideoPlayer instanceof VlcVideoPlayerImpl && (getCurrentPosition() + 5000) < getMediaDuration()){

                        Log.i(TAG, "MediaPlayerEndReached");
                        mUnexpectedEndReached = true;
                        updateVideoSessionPlayState(PlaybackState.STATE_STOPPED);
                        onStateChanged();
                    }else {
                        // A real end saves progress 0, so the server does not offer to resume a
                        // finished video.
                        setPlayProgress(true);
                        Log.i(TAG, "MediaPlayerEndReached");
                        updateVideoSessionPlayState(PlaybackState.STATE_STOPPED);
                        // After the choose-player dialog was shown, the item is not advanced; only
                        // the controls are refreshed.
                        if(mWasOpenWithOtherAppDialogShown){
                            onStateChanged();
                        }else {
                            // Advances when a later item exists; on the last item it only marks
                            // the end so a later seek or play restarts it.
                            int index = mVideoInfoList.indexOf(mCrtVideoInfo);
                            if ((index + 1) < mVideoInfoList.size()) {
                                mEndReached = true;
                                next();
                            } else {
                                mEndReached = true;
                                onStateChanged();
                            }
                        }

                    }
                    break;
                case 266: // encountered error
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    encounteredError();
                    break;
                case 267: // time changed
                    break;
                case 268: // position changed
                    break;

                default:
                    Log.e(TAG, String.format("Event not handled (0x%x)", msg.what));
                    break;
                case 259: // buffering
                    // arg1 is a percentage; values from 1 to 100 become a buffered position in
                    // milliseconds, so 50 on a 120000 ms item marks 60000. The event is ignored
                    // before the first playing event.
                    if(mInitialized && msg.arg1>0 && msg.arg1<101) {
                        int mediaDuration = getMediaDuration();
                        mControlsRow.setBufferedProgress((int) (mediaDuration * (msg.arg1/100F)));
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Runs once after the last seek-key release. Past the end it moves to the next item. For a
     * transcoded stream it seeks to the position built up in mSeekOffsetPos, which reloads the
     * stream there. Otherwise it resumes only if the keys paused playback. In every case it clears
     * mNeedResume and posts a controls refresh.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if(getCurrentPosition() >= getMediaDuration()){
                next();
            }else if(mCrtVideoInfo.isRtt()){
                seekTo(getCurrentPosition());
            }else if(mNeedResume) {
                play();
                mUpdateUiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
            mNeedResume=false;
            mHandler.sendEmptyMessage(ON_STATE_CHANGED);
        }
    };

    private Thread mStartMXPlayerThread = null;
    private AudioManager mAudioManager;
    private final PlaybackControlsRow.ClosedCaptioningAction mClosedCaptioningAction ;
    private final PlaybackControlsRow.PictureInPictureAction mPipAction;

    /**
     * Picks the back end from the pref_open_3rd_party preference (default 0) before any surface
     * exists; setSurfaceView attaches the views later.
     */
    public VideoMediaPlayerGlue(Context ctx, PlaybackSupportFragment fragment){
        super(ctx, fragment);

        // No item is passed, so the HEVC rule in selectPlayer does not apply until an item is
        // prepared.
        selectPlayer(PreferenceManager.getDefaultSharedPreferences(ctx).getInt("pref_open_3rd_party", 0), null);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);


        mClosedCaptioningAction = new PlaybackControlsRow.ClosedCaptioningAction(ctx);
        mPipAction = new PlaybackControlsRow.PictureInPictureAction(ctx);

        mInfoAction = new InfoAction(ctx);
        mBookmarkAction = new BookmarkAction(ctx);

        setFadingEnabled(true);
    }


    /**
     * Adds closed captions, bookmark and info in that order. updateSecondActionAdapter later
     * removes the captions action for the native back end and puts it back at index 0 for VLC.
     */
    @Override
    protected void addSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        secondaryActionsAdapter.add(mClosedCaptioningAction);
        secondaryActionsAdapter.add(mBookmarkAction);
        secondaryActionsAdapter.add(mInfoAction);
    }

    @Override
    public void onActionClicked(Action action){
        SparseArrayObjectAdapter controlsRowAdapter = (SparseArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
        if (action == controlsRowAdapter.lookup(32)) {
            // ignored
        } else if(action == controlsRowAdapter.lookup(128)) {
            // ignored
        }  else if (action == mClosedCaptioningAction) {
            // Rebuilds the subtitle list from the server entries plus defaults so the indexes
            // match what the settings screen shows, then opens it with request code 1. The list
            // goes through a static setter, and the audio tracks through the intent only when
            // there are any.
            setESTrackLists(true);
            mSubtitleEntryList = new ArrayList<SubtitleEntry>(mNasSubtitleEntryList);
            addDefaultSubtitleOption(mSubtitleEntryList);
            VideoLanguageSettingsActivity.setActiveStatus(true);
            Intent intent = new Intent();
            intent.setClass(getContext(), VideoLanguageSettingsActivity.class);
            intent.putExtra("media", mCrtVideoInfo.getVideoEntry());
            intent.putExtra("time_shift_value", mCrtTimeShiftValue);
            intent.putExtra("has_station_subtitle_encoding", mHasStationSubtitleEncoding);
            // With nothing chosen yet, selection falls back to entry 0, the disable entry.
            if(mCrtSubtitleEntry ==null){
                mCrtSubtitleEntry = mSubtitleEntryList.get(0);
            }
            // Entries with option 6 are matched by embedded id, and option 1 by the first entry
            // with that option; any other entry is found by identity. When no match exists, no
            // index is put in the intent.
            if(mCrtSubtitleEntry.getSubtitleOption() == 6){
                for (int i = 0; i < mSubtitleEntryList.size(); i++) {
                    if(mCrtSubtitleEntry.getEmbeddedId() == mSubtitleEntryList.get(i).getEmbeddedId()){
                        mCrtSubtitleEntry =  mSubtitleEntryList.get(i);
                        intent.putExtra("selected_subtitle_index",i);
                        break;
                    }
                }
            }else if(mCrtSubtitleEntry.getSubtitleOption() == 1){
                for(int i=0;i< mSubtitleEntryList.size();i++){
                    if(mSubtitleEntryList.get(i).getSubtitleOption() == 1){
                        mCrtSubtitleEntry = mSubtitleEntryList.get(i);
                        intent.putExtra("selected_subtitle_index",i);
                        break;
                    }
                }
            }else {
                intent.putExtra("selected_subtitle_index", mSubtitleEntryList.indexOf(mCrtSubtitleEntry));
            }
            VideoLanguageSettingsActivity.setSubtitleList(mSubtitleEntryList);
            if(!mAudioTrackList.isEmpty()) {
                intent.putParcelableArrayListExtra("audio_list", mAudioTrackList);
            }

            mFragment.startActivityForResult(intent, 1);
        } else if (action == mPipAction){
            try {
                // Picture-in-picture needs both checks to pass; any failure is only logged.
                if (QCL_AndroidVersion.isNougatOrLatter() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((Activity) getContext()).enterPictureInPictureMode();
                }
            }catch (Exception e){
                DebugLog.log(e);
            }
        } else if (action == mInfoAction) {
            // The info page opens only when the glue is hosted in a BasePlayerActivity.
            if(getContext() instanceof  BasePlayerActivity){
                ((BasePlayerActivity)getContext()).openFileInfoPage(mCrtVideoInfo.getVideoEntry());
            }
        } else if (action == mBookmarkAction) {
            // Opens bookmarks for the current entry with request code 2.
            VideoBookmarkActivity.setActiveStatus(true);
            Intent intent = new Intent();
            intent.setClass(getContext(), VideoBookmarkActivity.class);
            intent.putExtra("media", mCrtVideoInfo.getVideoEntry());
            mFragment.startActivityForResult(intent, 2);
        } else {
            super.onActionClicked(action);
        }
    }

    @Override
    public boolean isMediaPlaying() {
        return (mVideoPlayer == null) ? false : mVideoPlayer.isPlaying();
    }

    /**
     * Prefers the length from the entry. For example, with mTotalLength 0, a player duration of
     * 60000 and an offset of 30000 it returns 90000; with mTotalLength 120000 it returns 120000
     * whatever the player reports; without a back end it returns 0.
     */
    public int getMediaDuration() {
        return (mVideoPlayer == null) ? 0 : (int) (mTotalLength == 0 ? (mVideoPlayer.getDuration() != 0 ? (mVideoPlayer.getDuration() + mSeekOffsetPos) : mTotalLength) : mTotalLength);
    }

    /**
     * Player time plus mSeekOffsetPos, narrowed to int.
     */
    public int getCurrentPosition() {
        return (int) getPlayTimeWithSeekTime();
    }


    /**
     * Does nothing without audio focus. After an unexpected end it reloads at the current
     * position. For an initialised item whose surface was destroyed it seeks to the position and
     * plays, except for transcoded streams, whose seek already reloads them. Otherwise
     * prepareIfNeededAndPlay starts the item or resumes it.
     */
    @Override
    public void play(int duration) {
        if (requestAudioFocus()) {
            mAudioFocus = 1;
            if(mUnexpectedEndReached){
                mUnexpectedEndReached = false;
                playWithNewProgress(mCrtVideoInfo,getCurrentPosition());
            }else if(mInitialized && mWasSurfaceDestroyed) {
                mWasSurfaceDestroyed = false;
                seekTo(getCurrentPosition());
                if(!mCrtVideoInfo.isRtt())
                    play();
            }else {
                prepareIfNeededAndPlay(mCrtVideoInfo);
            }
            try {
                if (mSurfaceView != null) {
                    mSurfaceView.setKeepScreenOn(true);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Video player could not obtain audio focus in startPlayback");
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (isMediaPlaying()) {
            mVideoPlayer.pause();
            updateVideoSessionPlayState(PlaybackState.STATE_PAUSED);
            try {
                if (mSurfaceView != null) {
                    mSurfaceView.setKeepScreenOn(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void seekTo(int newPosition) {
        if(mInitialized) {
            if(mUnexpectedEndReached){
                mUnexpectedEndReached = false;
                playWithNewProgress(mCrtVideoInfo,newPosition);
            }else if(mCrtVideoInfo!=null && mCrtVideoInfo.isRtt()){
                // The server takes whole seconds: 125400 ms becomes ss=125 appended to the item
                // URL.
                long seekTime = newPosition/1000;
                DebugLog.log("0. playUrl time: " + newPosition);
                String seekUrl = mCrtVideoInfo.getUrl() + "&ss=" + seekTime;
                DebugLog.log("seek seekUrl:"+seekUrl);
                if(mProcessSeekRunnable != null){
                    mProcessSeekRunnable.stopThread();
                }
                if(mGetSeekSecondThread != null){
                    mGetSeekSecondThread.interrupt();
                    mGetSeekSecondThread = null;
                }

                // The same URL serves as both play and transfer URL, and the real-time flag makes
                // the worker reload the stream instead of seeking in place.
                mProcessSeekRunnable = new ProcessSeekStep(seekTime, seekUrl, seekUrl, true);
                mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                mGetSeekSecondThread.start();
            }else {
                // After the end the back end has stopped, so a seek alone would not play;
                // startPlayback runs with the position queued in mNewProgressAfterInitial.
                if(mEndReached && newPosition < getMediaDuration()) {
                    mNewProgressAfterInitial = newPosition;
                    startPlayback();
                }else {
                    mVideoPlayer.seekTo(newPosition);
                    updateProgress();
                }
            }
        }else{
            mNewProgressAfterInitial = newPosition;
        }
    }

    @Override
    public void next() {
        if(mVideoInfoList == null || mCrtVideoInfo == null){
            return;
        }
        if(!mEndReached)
            setPlayProgress(false);

        int index = mVideoInfoList.indexOf(mCrtVideoInfo);
        if(index < 0 || index > mVideoInfoList.size()-2){
            return;
        }else {
            index = index +1;
            if (index < mVideoInfoList.size()) {
                // The old item stops before the next is prepared; false skips the resume prompt.
                mVideoPlayer.stop();
                prepareIfNeededAndPlay(mVideoInfoList.get(index), false);
            } else {
                if(mVideoPlayer.isPlaying()) {
                    mVideoPlayer.stop();
                }
            }
        }
    }

    @Override
    public void previous() {
        if(mVideoInfoList == null || mCrtVideoInfo == null){
            return;
        }
        if(!mEndReached)
            setPlayProgress(false);
        int index = mVideoInfoList.indexOf(mCrtVideoInfo);
        if(index<=0){
            return;
        }else{
            mVideoPlayer.stop();
            prepareIfNeededAndPlay(mVideoInfoList.get(index-1), false);
        }
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isSeekKey = false;

        isSeekKey = (isSeekKey || mSelectedAction instanceof PlaybackControlsRow.RewindAction);
        isSeekKey = (isSeekKey || mSelectedAction instanceof PlaybackControlsRow.FastForwardAction);
        if (isSeekKey && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    isSeekKey = true;
        }else {
            isSeekKey = false;
        }

        isSeekKey |= (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND);
        isSeekKey |= (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);

        if(isSeekKey) {

            // Before the first playing event seeking is not handled here; the hold is reset and
            // the base glue gets the key.
            if(!mInitialized){
                mFirstKeyDownEvent = 0;
                return super.onKey(v, keyCode, event);
            }
            int duration = 0;
            // Presses less than 200 ms after the last accepted one are ignored, which limits how
            // fast auto-repeat can move the position.
            if (event.getAction() == KeyEvent.ACTION_DOWN && ((System.currentTimeMillis() - mLastKeyDownEvent) > 200) ) {
                mLastKeyDownEvent = System.currentTimeMillis();
                if(mFirstKeyDownEvent == 0){
                    mFirstKeyDownEvent = mLastKeyDownEvent;
                }
                // Playback pauses during the hold; mNeedResume lets mPlayRunnable resume it after
                // release.
                if(isPlaying()) {
                    mNeedResume = true;
                    pause();
                }
                // the skip step grows by 10 seconds for every second the key is held
                long skipTime = ((mLastKeyDownEvent - mFirstKeyDownEvent)/1000 +1) * 10 * 1000;
                // A first press gives 10000 ms; after holding 2.5 s, (2500/1000 + 1) * 10 * 1000 =
                // 30000 ms. Values above Integer.MAX_VALUE are clamped so the cast to int cannot
                // wrap.
                if(skipTime > Integer.MAX_VALUE){
                    duration = Integer.MAX_VALUE;
                }else{
                    duration = (int)skipTime;
                }

                int currentPosition = getCurrentPosition();
                int newPos = currentPosition;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        newPos = newPos - duration;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        // Forward steps add one extra millisecond.
                        newPos = newPos+duration + 1;
                        break;
                    default:
                        if( mSelectedAction instanceof PlaybackControlsRow.FastForwardAction){
                            newPos = newPos+duration + 1;
                        }else if(mSelectedAction instanceof PlaybackControlsRow.RewindAction){
                            newPos = newPos - duration;
                        }
                }
                int totalLength = getMediaDuration();
                // The target is clamped to 0 at the start, and anything past the duration seeks to
                // the duration.
                if (newPos < 0) newPos = 0;
                if (newPos > getMediaDuration()) {
                    seekTo(totalLength);
                } else {
                    // Transcoded streams do not reload on every step: the step is only added to
                    // mSeekOffsetPos, so from 60000 to 80000 the offset grows by 20000 and the
                    // progress bar jumps at once. The real reload comes from mPlayRunnable after
                    // release.
                    if(mCrtVideoInfo.isRtt()){
                        mSeekOffsetPos += newPos - currentPosition;
                    }else {
                        seekTo(newPos);
                    }
                }
                updateProgress();
            }else if(event.getAction() == KeyEvent.ACTION_UP ){
                // Key-up ends the hold and re-arms the delayed resume, so only the last release in
                // the window runs it.
                mFirstKeyDownEvent = 0;
                mDelayPlayHandler.removeCallbacks(mPlayRunnable);
                mDelayPlayHandler.postDelayed(mPlayRunnable, RESUME_PLAY_DELAY_TIME);
            }
            // Seek keys are consumed here in both the down and up paths.
            return true;
        }
        return super.onKey(v, keyCode, event);
    }

    /**
     * Actions the session advertises: play, pause, fast-forward, rewind, skip to next and skip to
     * previous.
     */
    private long getPlaybackStateActions() {
        long actions = PlaybackState.ACTION_PLAY |
                PlaybackState.ACTION_PAUSE |
                PlaybackState.ACTION_FAST_FORWARD |
                PlaybackState.ACTION_REWIND;

            actions |= PlaybackState.ACTION_SKIP_TO_NEXT |
                    PlaybackState.ACTION_SKIP_TO_PREVIOUS;

        return actions;
    }

    public boolean isNeedResumePlay() {
        return mPlayWhenResume;
    }

    public void setResumePlay(boolean enable) {
        this.mPlayWhenResume = enable;
    }

    /**
     * Single-state control with an icon and label, reusing the lb_control_high_quality id as its
     * action id.
     */
    public static class InfoAction extends PlaybackControlsRow.MultiAction {

        public InfoAction(Context context) {
            this(context, 0);
        }

        public InfoAction(Context context, int colorResourceId) {
            super(R.id.lb_control_high_quality);
            Drawable[] drawables = new Drawable[1];
            drawables[0] = context.getResources().getDrawable(R.drawable.qbu_ic_actionbar_information);
            setDrawables(drawables);
            String[] labels = new String[1];
            labels[0] = context.getString(R.string.tv_info);
            setLabels(labels);
        }
    }

    /**
     * Single-state control reusing the lb_control_more_actions id; clicking it opens
     * VideoBookmarkActivity.
     */
    public static class BookmarkAction extends PlaybackControlsRow.MultiAction {

        public BookmarkAction(Context context) {
            this(context, 0);
        }

        public BookmarkAction(Context context, int colorResourceId) {
            super(R.id.lb_control_more_actions);
            Drawable[] drawables = new Drawable[1];
            drawables[0] = context.getResources().getDrawable(R.drawable.action_cion_bookmark);
            setDrawables(drawables);
            String[] labels = new String[1];
            labels[0] = context.getString(R.string.tv_bookmark);
            setLabels(labels);
        }
    }

    @Override
    public void setupControlsRowPresenter(PlaybackControlsRowPresenter presenter) {
        presenter.setProgressColor(getContext().getResources().getColor(R.color.player_progress_color));
        presenter.setBackgroundColor(getContext().getResources().getColor(R.color.player_background_color));
    }

    /**
     * Requests full focus on the music stream with this glue as listener; play and
     * prepareIfNeededAndPlay stop early when it is refused.
     */
    public boolean requestAudioFocus() {
        return mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonAudioFocus() {
        return mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Audio focus listener; only a permanent loss abandons the focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AudioFocus Gained");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Focus changes only log here and never pause or resume playback; a permanent loss
                // also gives the focus back.
                abandonAudioFocus();
                Log.d(TAG, "AudioFocus loss");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AudioFocus loss transient.");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AudioFocus loss transient can duck.");
                break;
        }
    }

    /**
     * Applies the stored subtitle choice on the VLC back end only. It reads the index under
     * VideoSubtitlePref-<mediaId> and the charset from the per-media key when the server supplied
     * one, else from the shared key. Index 0 selects the disable entry, a changed index or charset
     * downloads the entry again, and values above 100 carry an embedded id.
     */
    public void checkSubtitleAndUpdateIfNeed(){
        if(!(mVideoPlayer instanceof VlcVideoPlayerImpl)){
            return;
        }
        int newSubtitleEntryIndex = 0;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String key = "VideoSubtitlePref-" + mCrtVideoInfo.getVideoEntry().getMediaId();
        newSubtitleEntryIndex = Integer.parseInt(sharedPreferences.getString(key, "0"));
        String base = "VideoCharsetPref-";
        String keySubtitleEncoding = mHasStationSubtitleEncoding ? (base + mCrtVideoInfo.getVideoEntry().getMediaId()):base;
        String oldSubtitleEncoding = mCrtSubtitleEncoding;
        mCrtSubtitleEncoding = sharedPreferences.getString(keySubtitleEncoding, "UTF-8");

        // The disable entry's embedded id is recorded in the MediaDatabase under field 15 and set
        // on the back end.
        if(newSubtitleEntryIndex == 0 && !mSubtitleEntryList.isEmpty()){
            mCrtSubtitleEntry = mSubtitleEntryList.get(0);
            MediaDatabase.getInstance().updateMedia(Uri.parse(mCrtVideoInfo.getUrl()), 15, mCrtSubtitleEntry.getEmbeddedId());
            mVideoPlayer.setEmbeddedSubtitleId(mCrtSubtitleEntry.getEmbeddedId());
        }else if( newSubtitleEntryIndex < mSubtitleEntryList.size()
                && (newSubtitleEntryIndex != mSubtitleEntryList.indexOf(mCrtSubtitleEntry) || !mCrtSubtitleEncoding.equals(oldSubtitleEncoding))){
            mCrtSubtitleEntry = mSubtitleEntryList.get(newSubtitleEntryIndex);
            startDownloadSubtitleTask(0);
        }else if(newSubtitleEntryIndex > 100){
            // values above 100 hold an embedded subtitle id
            int subtitleOption = newSubtitleEntryIndex -100;
            for(int i=0;i<mSubtitleEntryList.size();i++){
                if(subtitleOption == mSubtitleEntryList.get(i).getEmbeddedId()){
                    mCrtSubtitleEntry =  mSubtitleEntryList.get(i);
                    MediaDatabase.getInstance().updateMedia(Uri.parse(mCrtVideoInfo.getUrl()), 15, subtitleOption);
                    mVideoPlayer.setEmbeddedSubtitleId(subtitleOption);
                    break;
                }
            }
        }
    }
    /**
     * Restores the audio track stored under VideoAudioPref-<mediaId>, default -1, only when a
     * track with that id exists; setESTracks also applies any pending subtitle track.
     */
    public void checkAudioAndUpdateIfNeed(){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String key = "VideoAudioPref-" + mCrtVideoInfo.getVideoEntry().getMediaId();
        int audioIndex  = Integer.parseInt(sharedPreferences.getString(key, "-1"));
        for(int i=0; i < mAudioTrackList.size(); i++){
            if(mAudioTrackList.get(i).getId() == audioIndex){
                mLastAudioTrack = audioIndex ;
                setESTracks();
            }
        }
    }

    /**
     * Only a changed value reaches the back end. For example, 2.0 seconds gives (long)(2000) *
     * 1000 = 2000000.
     */
    public void checkSubtitleTimeShiftAndUpdateIfNeed(float timeShiftValue){
        if(timeShiftValue != mCrtTimeShiftValue) {
            mCrtTimeShiftValue = timeShiftValue;
            long newDelay = (long)(mCrtTimeShiftValue * 1000)*1000;
            DebugLog.log("delay:"+newDelay);
            mVideoPlayer.setSubtitleTimeShift( newDelay);
        }
    }

    /**
     * Runs through mUpdateUiHandler after each selectPlayer. The captions action is present only
     * for the VLC back end; it is added at the front once and removed for the native one.
     */
    private void updateSecondActionAdapter() {
        if( getControlsRow() == null)
            return;
        ObjectAdapter adapter = getControlsRow().getSecondaryActionsAdapter();
        if(!(adapter instanceof  ArrayObjectAdapter))
            return;

        ArrayObjectAdapter secondaryActionsAdapter = (ArrayObjectAdapter)adapter;

        if( mVideoPlayer instanceof VlcVideoPlayerImpl){
            if (secondaryActionsAdapter.indexOf(mClosedCaptioningAction) == -1) {
                secondaryActionsAdapter.add(0, mClosedCaptioningAction);
            }
        }else{
            secondaryActionsAdapter.remove(mClosedCaptioningAction);
        }
    }

    /**
     * Throws when no item is set. The title goes in at once, but the session metadata is only
     * published from the image callbacks, with the loaded art or, on failure, the default video
     * icon.
     */
    private void updateVideoSessionMetaData() {

        if (mCrtVideoInfo == null) {
            throw new IllegalArgumentException("mCurrentMediaItem is null in updateMediaSessionMetaData!");
        }

        final MediaMetadata.Builder metaDataBuilder = new MediaMetadata.Builder();
        if(mCrtVideoInfo.getVideoEntry().getPictureTitle() != null) {
            metaDataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, mCrtVideoInfo.getVideoEntry().getPictureTitle());
        }

        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if(mVideoSession != null) {
                    metaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART,
                            bitmap);
                    mVideoSession.setMetadata(metaDataBuilder.build());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (getContext() != null && mVideoSession != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_video_default);
                    metaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART,
                            bitmap);
                    mVideoSession.setMetadata(metaDataBuilder.build());
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps only a weak reference to a Target, so this field keeps it alive until the
        // image arrives.
        mArtTarget = target;
        metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI,mCrtVideoInfo.getAlbumArtURL());
        // With no art URL the default drawable is loaded, so the callbacks still publish metadata.
        if(mCrtVideoInfo.getAlbumArtURL() != null && !mCrtVideoInfo.getAlbumArtURL().isEmpty()) {
            Picasso.with(getContext()).load(mCrtVideoInfo.getAlbumArtURL()).into(target);
        }else {
            Picasso.with(getContext()).load(R.drawable.ic_video_default).into(target);
        }
    }

    /**
     * Publishes the given state with the current position, speed 1.0 and the fixed action set; it
     * does nothing before createMediaSessionIfNeeded.
     */
    private void updateVideoSessionPlayState(int state) {
        if (mVideoSession == null) {
            return;
        }
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
        stateBuilder.setState(state, getCurrentPosition(), 1.0f)
                .setActions(getPlaybackStateActions());

        mVideoSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Points the session at VideoPlayerActivity with the current item and its URL.
     * FLAG_CANCEL_CURRENT replaces the pending intent from a previous item. A null URL shows a
     * toast instead.
     */
    private void updateMediaSessionIntent() {
        if (mVideoSession == null) {
            return;
        }

        String mediaUriStr = mCrtVideoInfo.getUrl();

        if (mediaUriStr != null) {
            Intent mediaIntent =
                    new Intent(getContext(), VideoPlayerActivity.class);
            mediaIntent.putExtra("VideoPlayerActivity", mCrtVideoInfo);
            mediaIntent.setData(Uri.parse(mediaUriStr));
            PendingIntent pi = PendingIntent.getActivity(getContext(), 0, mediaIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            mVideoSession.setSessionActivity(pi);
        } else {
            QCL_HelperUtil.toastMessage((Context)getContext(), "URL not found", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hands the views and mPlayerCallbackHandler to the active back end. Non-null views are kept
     * so selectPlayer can attach them to a back end created later. The layout listener is built
     * once and posts a resize whenever the frame's bounds change, removing any resize still queued
     * first.
     */
    public void setSurfaceView(FrameLayout surfaceFrame, SurfaceView surfaceView, SurfaceView subtitlesSurfaceView){
        mVideoPlayer.setSurface(surfaceView, subtitlesSurfaceView, mPlayerCallbackHandler);
        if (surfaceFrame != null) {
            mSurfaceFrame = surfaceFrame;
        }
        if (surfaceView != null) {
            mSurfaceView = surfaceView;
        }
        if (subtitlesSurfaceView != null) {
            mSubtitleSurfaceView = subtitlesSurfaceView;
        }

        if (AndroidUtil.isHoneycombOrLater) {
            if (mOnLayoutChangeListener == null) {
                mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            changeSurfaceViewSize(mCrtVideoInfo);
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.post(mRunnable);
                        }
                    }
                };
            }
            mSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }


    public void destroySurfaceView(){
        if(mVideoPlayer!=null)
            mVideoPlayer.destroySurface();
    }
    //assume you need to play the new Video if it's not initialized
    public void prepareIfNeededAndPlay(final VideoInfo videoInfo) {
        prepareIfNeededAndPlay(videoInfo, true);
    }
    /**
     * The network steps (session lookup and quality URL) and player selection run on a new thread,
     * while the subtitle list task is started on the UI thread. The worker picks one of three
     * paths: reload after an end, resume the same initialised item, or start a new item by
     * fetching its saved progress.
     */
    public void prepareIfNeededAndPlay(final VideoInfo videoInfo, boolean needSeekToPlayProgress) {
        // Compared against the item before it is replaced, so both the worker and the subtitle
        // step know whether the item changed.
        final boolean isSameVideo = videoInfo.equals(mCrtVideoInfo);
        if (videoInfo == null) {
            throw new RuntimeException("Provided metadata is null!");
        }

        new Thread( ){
            @Override
            public void run() {
                super.run();
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
                // When a session exists, there is a current item and the URL lacks the session id,
                // the URL is rebuilt from the quality map for the item's resolution.
                if(session!= null && !session.getSid().isEmpty()) {
                    if(mCrtVideoInfo == null || videoInfo.getUrl().contains(session.getSid())){
                    }else {
                        HashMap<Integer, String> qualityMap = VideoDisplayHelper.getAvailableVideoQualityList(videoInfo.getVideoEntry(), session);
                        videoInfo.setUrl(qualityMap.get(videoInfo.getResolution()));
                    }
                }
                if (requestAudioFocus()) {
                    mAudioFocus = 1;
                    // The HEVC rule in selectPlayer may switch to the native back end for this
                    // item.
                    selectPlayer(mSelPlayerIndex, videoInfo);
                    createMediaSessionIfNeeded();
                    if(mEndReached) { // restart from the beginning, or a queued position, if the end was previously reached.
                        if(mNewProgressAfterInitial < 0) {
                            mNewProgressAfterInitial = 0;
                        }
                        prepareNewMedia(videoInfo);
                    } else if (mInitialized && isSameVideo) {
                        if (!isMediaPlaying()) {
                            Log.d(TAG, "Video Player is started (meta data is the same)");
                            mVideoPlayer.play();
                            updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                            mHandler.sendEmptyMessage(ON_STATE_CHANGED);
                        }
                    } else {
                        // New item: user-added subtitle files are dropped, the metadata is
                        // published, the choose-player flag is reset, and the saved progress
                        // decides where playback starts.
                        mSubtitleSelectedFiles.clear();
                        setMediaMetaData(videoInfo);
                        mWasOpenWithOtherAppDialogShown = false;
                        startGetPlayProgressAndPlay(videoInfo,needSeekToPlayProgress);
                    }
                } else {
                    Log.e(TAG, "Video player could not obtain audio focus in prepareIfNeededAndPlay");
                }
            }
        }.start();

        try {
            // The subtitle list is fetched again when none is known yet or the item changed;
            // AsyncTask.execute has to run on the UI thread, hence runOnUiThread.
            if(mNasSubtitleEntryList == null || mNasSubtitleEntryList.isEmpty() || !isSameVideo) {
                if(getContext() instanceof Activity ) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSubtitleListTask = new SubtitleListTask(videoInfo);
                            mSubtitleListTask.execute();
                        }
                    });
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    /**
     * Redraws the controls from the current metadata and state.
     */
    public void saveUIState() {
        onMetadataChanged();
        onStateChanged();
    }

    /**
     * Only updates the current item and posts the metadata refresh; the back end is not touched.
     */
    public void setMediaMetaData(VideoInfo videoInfo) {
        mCrtVideoInfo = videoInfo;
        mHandler.sendEmptyMessage(ON_METADATA_CHANGED);
    }

    /**
     * Order matters: resetPlayer clears mInitialized so the next playing event does the first-time
     * setup, and the length must be set before the controls read the duration.
     */
    private void prepareNewMedia(VideoInfo videoInfo) {
        mCrtTimeShiftValue = 0;
        resetPlayer();

        setMediaMetaData(videoInfo);
        // The entry duration is in seconds: "95" becomes 95000 ms, and an empty string becomes 0,
        // which makes getMediaDuration use the player's value.
        mTotalLength = (Long.parseLong(mCrtVideoInfo.getVideoEntry().getDuration().equals("") ? "0" :mCrtVideoInfo.getVideoEntry().getDuration()) * 1000L);
        updateMediaSessionIntent();
        try {
            String location = videoInfo.getUrl();
            if (location != null) {
                // The surface is resized for the new item's dimensions before the location loads.
                mPlayerCallbackHandler.sendEmptyMessage(3);
                playLocation(location, videoInfo.getVideoEntry().getPictureTitle(), null, 0, 0);
            }

        }catch (Exception e){
            throw new RuntimeException(e);
        }
        updateVideoSessionPlayState(PlaybackState.STATE_BUFFERING);
        mHandler.sendEmptyMessage(ON_STATE_CHANGED);
        updatePreviousNextBtn();
    }

    public void updateSurfaceViewSize(){
        changeSurfaceViewSize(mCrtVideoInfo);
    }

    /**
     * Fits the video inside the screen and keeps its aspect ratio. On 1920x1080, a 1440x1080 video
     * (ratio 1.33 < 1.78) gets 1440x1080, and a 1920x800 video (ratio 2.4) gets 1920x800. An
     * unknown size fills the screen. Nothing changes when the screen size is not positive.
     */
    private  void changeSurfaceViewSize(VideoInfo videoInfo){
        if(videoInfo==null || videoInfo.getVideoEntry()==null){
            return;
        }

        int videoW = videoInfo.getVideoEntry().getWidth();
        int videoH = videoInfo.getVideoEntry().getHeight();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        int[] windowSize = QCL_ScreenUtil.getScreenSize((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        int w = windowSize[0];
        int h = windowSize[1];

        if (w > 0 && h > 0) {
            if (videoW > 0 && videoH > 0) {
                float windowRatio = (float) w / (float) h;
                float videoRatio = (float) videoW / (float) videoH;

                if (videoRatio < windowRatio) {
                    lp.width = (int) Math.ceil((float) videoW * h / (float) videoH);
                    lp.height = h;
                } else {
                    lp.width = w;
                    lp.height = (int) Math.ceil((float) videoH * w / (float) videoW);
                }
            } else {
                lp.width = w;
                lp.height = h;
            }

            if (mVideoPlayer != null) {
                mVideoPlayer.changeWindowSize(lp.width, lp.height);
            }
            RelativeLayout.LayoutParams video = (RelativeLayout.LayoutParams) mSurfaceFrame.getLayoutParams();
            // -1 is RelativeLayout.TRUE, which centres the frame in its parent.
            video.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            video.width = lp.width;
            video.height = lp.height;

            mSurfaceFrame.setLayoutParams(video);
        }
    }

    public Bundle getArguments(){
        return mArguments;
    }

    public Bundle getBundle()
    {
        return mArguments;
    }

    public void setArguments(Bundle arguments){
        mArguments = arguments;
    }

    /**
     * Queues the start position, then branches on the stored choice: 1 sends every entry in the
     * list to other apps, 2 goes through checkMXPlayerSubtitleIsReady, and 0 or 3 load the item in
     * this player.
     */
    public void playWithNewProgress(VideoInfo videoInfo, int newProgress) {
        mNewProgressAfterInitial = newProgress;
        switch (mSelPlayerIndex) {
            case 1: // other apps
                ArrayList videoEntryList = new ArrayList<VideoEntry>();
                if(mVideoInfoList!=null){
                    for(int i=0;i< mVideoInfoList.size();i++){
                        videoEntryList.add(mVideoInfoList.get(i).getVideoEntry());
                    }
                }
                VideoCommonResource.playVideoWithOtherApps(getContext(), videoInfo.getVideoEntry(), videoEntryList);
                break;
            case 2: // MX Player
                checkMXPlayerSubtitleIsReady();
                break;
            case 0: // VLC
            case 3: // native player
                prepareNewMedia(videoInfo);
                break;
            default:
        }
    }

    /**
     * Like the shorter overload, but also replaces the length with totalLength.
     */
    public void playLocation(final String location, String playerTitle, String[] qualityItem, int qualityIndex, final long progress, final long totalLength){
        if(progress<=0){
            mSeekOffsetPos = 0;

        }else{
            mSeekOffsetPos = progress;
        }
        mTotalLength = (int)totalLength;
        playLocation(location, playerTitle,  qualityItem,  qualityIndex);
    }

    /**
     * A positive progress becomes the offset added to player time, and anything else resets it to
     * 0. ProcessSeekStep passes 1000 * seconds, so a seek to 125 s gives an offset of 125000.
     */
    public void playLocation(final String location, String playerTitle, String[] qualityItem, int qualityIndex, final long progress){
        if(progress<=0){
            mSeekOffsetPos = 0;

        }else{
            mSeekOffsetPos = progress;
        }
        playLocation(location, playerTitle,  qualityItem,  qualityIndex);
    }

    /**
     * Does nothing without a back end. https locations go through getUrlFromTransferHttpServer
     * with the server's unique id when a session exists. The result is stored in the argument
     * Bundle, the stored resume time is cleared, and the media list is emptied before load so it
     * plays only this location.
     */
    public void playLocation(final String location, String playerTitle, String[] qualityItem, int qualityIndex) {
        if (mVideoPlayer == null) {
            DebugLog.log("Unexpected null videoPlayer");
            return;
        }

        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }

        String newLocation = location;

        if(location != null && !location.isEmpty()) {
            if (location.startsWith("https")) {

                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
                if (session != null && session.getServer() != null) {
                    newLocation = QmediaShareResource.getUrlFromTransferHttpServer(getContext(), location, session.getServer().getUniqueID());
                }
            }
        }

        Log.i(TAG, "[QNAP]---playLocation location:" + newLocation);
        Log.i(TAG, "[QNAP]---playLocation title:" + playerTitle);

        b.putString(KEY_ITEM_LOCATION, newLocation);
        b.putString(KEY_ITEM_TITLE, playerTitle);
        b.putStringArray(KEY_QUALITY_ITEM, qualityItem);
        b.putInt(KEY_QUALITY_INDEX, qualityIndex);
        setArguments(b);

        if (getContext() != null) {
            SharedPreferences preferences = getContext().getSharedPreferences(NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(VIDEO_RESUME_TIME, -1);
            editor.commit();
        }
        // -1 makes load add the new location rather than replay an old list index.
        mSavedIndexPosition = -1;

        mVideoPlayer.clearMediaList();
        load();
        addSubtitleToVLC();
        try {
            if (mSurfaceView != null) {
                mSurfaceView.setKeepScreenOn(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clearing mInitialized makes the next playing event run the one-time setup again.
     */
    public void resetPlayer(){
        mInitialized = false;

        if(mVideoPlayer!= null) {
            updateVideoSessionPlayState(PlaybackState.STATE_PAUSED);
        }
    }

    /**
     * The raw choice is stored, but only 3 gets the native back end and every other value uses
     * VLC. A non-transcoded HEVC item forces native: choice 2 with an H.264 item plays on VLC with
     * 2 remembered, and with an HEVC item it plays on native.
     */
    public void selectPlayer(int selPlayer, VideoInfo videoInfo){
        mSelPlayerIndex = selPlayer ;

        // anything other than the native player (3) plays with VLC (0)
        if(selPlayer != 3){
            selPlayer = 0;
        }

        if(videoInfo != null && videoInfo.getVideoEntry() != null
                && videoInfo.getVideoEntry().getVideoCodec().equals("HEVC")
                && !videoInfo.isRtt()
                ){
            selPlayer = 3;
        }
        mVideoPlayer = mExistPlayerMap.get(selPlayer);
        if(mVideoPlayer == null) {
            if(selPlayer == 0){
                mVideoPlayer = new VlcVideoPlayerImpl(getContext(), mEventHandler);
            }else if(selPlayer == 3){
                mVideoPlayer = new NativeVideoPlayerImpl(getContext(), mEventHandler);
            }
            mExistPlayerMap.put(selPlayer, mVideoPlayer);
        }

        // A back end created after the views exist gets them here; one that already has a surface
        // keeps it.
        if( mSurfaceView != null && mVideoPlayer.getSurfaceView() == null) {
            setSurfaceView(mSurfaceFrame, mSurfaceView, mSubtitleSurfaceView);
        }

        mUpdateUiHandler.sendEmptyMessage(MSG_UPDATE_SECOND_ACTION);
    }

    public void restart(){
        if(mVideoPlayer!= null) {
            mVideoPlayer.restart();
        }
    }

    /**
     * Choice 1 hands every entry in the list to other apps; choices 0, 2 and 3 go through play
     * with the back end chosen by selectPlayer.
     */
    public void changePlayerAndPlay(int newPlayer){
        selectPlayer(newPlayer, mCrtVideoInfo);
        switch (newPlayer){
            case 1: // other apps
                ArrayList videoEntryList = new ArrayList<VideoEntry>();
                if(mVideoInfoList!=null){
                    for(int i=0;i< mVideoInfoList.size();i++){
                        videoEntryList.add(mVideoInfoList.get(i).getVideoEntry());
                    }
                }
                VideoCommonResource.playVideoWithOtherApps(getContext(), mCrtVideoInfo.getVideoEntry(), videoEntryList);
                break;
            case 0:
            case 2:
            case 3:
                play();
                break;
            default:
        }

    }
    /**
     * Cleanup runs on its own thread, so mVideoPlayer may still be set when this method returns.
     * Both subtitle tasks are cancelled, the back end is released and set to null, focus is given
     * back, and a pending progress fetch is interrupted.
     */
    public void releaseMediaPlayer(){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mSubtitleListTask != null){
                        mSubtitleListTask.cancel(true);
                    }
                    if(mDownloadSubtitleTask != null){
                        mDownloadSubtitleTask.cancel(true);
                    }

                    resetPlayer();
                    if (mVideoPlayer != null) {
                        mVideoPlayer.release();
                        mVideoPlayer = null;
                    }
                    if (!abandonAudioFocus()) {
                        Log.e(TAG, "Video player could not abandon audio focus in releaseResources");
                    }
                    if(mGetPlayProgressAndPlayThread != null) {
                        mGetPlayProgressAndPlayThread.interrupt();
                    }
                }
            }).start();

        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
    }

    /**
     * Created once per glue: it handles media buttons and transport controls, starts in
     * STATE_NONE, and is wired to the fragment's activity through a MediaController.
     */
    public void createMediaSessionIfNeeded() {
        if (mVideoSession == null) {
            mVideoSession =
                    new MediaSession(getContext(), "VideoPlayer Session");
            mVideoSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mVideoSession.setCallback(new VideoSessionCallback());
            mVideoSession.setActive(true);

            // Init a valid state in the session.
            updateVideoSessionPlayState(PlaybackState.STATE_NONE);

            mFragment.getActivity().setMediaController(
                    new MediaController(getContext(), mVideoSession.getSessionToken()));
        }
    }
    /**
     * Play and pause from the session reach startPlayback and pause; the other callbacks keep the
     * default behaviour.
     */
    private class VideoSessionCallback extends MediaSession.Callback {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d(TAG, "onMediaButtonEvent in VideoSessionCallback called with event: " + event);
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPlay() {
            Log.d(TAG, "onPlay in VideoSessionCallback called");
            startPlayback();
        }

        @Override
        public void onPause() {
            Log.d(TAG, "onPause in VideoSessionCallback called");
            pause();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public void onRewind() {
            super.onRewind();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }

    }

    /**
     * Player time plus the offset; 0 without a back end, and an exception from the back end is
     * logged and also yields 0.
     */
    public long getPlayTimeWithSeekTime(){
        long playTime = 0 ;
        try {
            if(mVideoPlayer!=null) {
                playTime = mVideoPlayer.getTime() + mSeekOffsetPos;
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return playTime;
    }
    /**
     * Releases the session and gives up audio focus; updateVideoSessionPlayState does nothing
     * afterwards.
     */
    public void releaseMediaSession() {
        Log.d(TAG, "Media session being released!");
        if (mVideoSession != null) {
            mVideoSession.release();
            mVideoSession = null;
        }
        if (!abandonAudioFocus()) {
            Log.e(TAG, "Video player could not abandon audio focus in releaseResources");
        }
    }

    /**
     * The previous fetch is interrupted first; its run method checks isInterrupted after the
     * network call, so an old result is not applied to the new item.
     */
    public void startGetPlayProgressAndPlay(VideoInfo videoInfo, boolean needSeekToPlayProgress){
        try{
            if(mGetPlayProgressAndPlayThread != null){
                mGetPlayProgressAndPlayThread.interrupt();
            }
            mGetPlayProgressAndPlayThread = new GetPlayProgressAndPlayThread(videoInfo, needSeekToPlayProgress);
            mGetPlayProgressAndPlayThread.start();
        }catch (Exception e){
            DebugLog.log(e.toString());
        }
    }

    /**
     * Fetches the server's saved progress and applies the subtitle name and charset from it. With
     * a resume request and progress above 0 it shows the resume dialog and stops. Otherwise it
     * starts the item from 0 on the main thread.
     */
    private class GetPlayProgressAndPlayThread extends Thread{
        private VideoInfo videoInfo ;
        private boolean needSeekToPlayProgress;

        public GetPlayProgressAndPlayThread(VideoInfo videoInfo, boolean needSeekToPlayProgress){
            super();
            this.videoInfo = videoInfo;
            this.needSeekToPlayProgress = needSeekToPlayProgress;
        }
        @Override
        public void run() {
            super.run();
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if (videoStationAPI != null) {
                VSPlayProgressEntry playProgress = videoStationAPI.getPlayProgress(videoInfo.getVideoEntry(), new QtsHttpCancelController());
                if(!isInterrupted() ){
                    if(playProgress!=null) {
                        updateCurrentSubtitle(playProgress.getSubtitle());

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                        // A charset from the server is stored under the per-media key; without
                        // one, the shared VideoCharsetPref- value or UTF-8 is used.
                        mHasStationSubtitleEncoding = !playProgress.getEncoding().isEmpty();
                        if(mHasStationSubtitleEncoding) {
                            mCrtSubtitleEncoding = playProgress.getEncoding();
                            String key = "VideoCharsetPref-" + videoInfo.getVideoEntry().getMediaId();
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString(key, mCrtSubtitleEncoding);
                            edit.commit();
                        }else {
                            mCrtSubtitleEncoding = sharedPreferences.getString("VideoCharsetPref-", "UTF-8");
                        }


                        // Progress is in seconds: 95.5 leads to a prompt that would resume at
                        // 95500 ms.
                        if(needSeekToPlayProgress && playProgress.getProgress()>0) {
                            mGetPlayProgressAndPlayThread = null;
                            showSeekToDialog(videoInfo, playProgress.getProgress());
                            return;
                        }
                    }else{
                        updateCurrentSubtitle(null);
                        mCrtSubtitleEncoding = "UTF-8";
                    }

                }
            }
            mGetPlayProgressAndPlayThread = null;
            // A one-off handler on the main looper moves playWithNewProgress onto the UI thread.
            new Handler(Looper.getMainLooper()){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    playWithNewProgress(videoInfo,0);
                }
            }.sendEmptyMessage(0);

        }
    }

    public void setPlayProgress(boolean itemDone){
        setPlayProgress(itemDone,-1);
    }
    /**
     * The server takes progress in seconds. An explicit newProgress wins, then itemDone gives 0,
     * else the current position is used. The upload runs on a new thread with a VideoInfo built
     * from the current item, and any previous upload thread is interrupted.
     */
    public void setPlayProgress(boolean itemDone, int newProgress){
        if (mSetPlayProgressThread != null) {
            mSetPlayProgressThread.interrupt();
            mSetPlayProgressThread = null;
        }

        VideoInfo copyCrtVideoInfo = new VideoInfo(mCrtVideoInfo);
        VSPlayProgressEntry crtPlayProgressEntry = new VSPlayProgressEntry();
        if(newProgress != -1){
            // Integer division: 30500 ms becomes 30.
            crtPlayProgressEntry.setProgress(newProgress/1000);
        }else if(itemDone){
            crtPlayProgressEntry.setProgress(0.0f);
        }else{
            // Long division: 95400 ms becomes 95.
            crtPlayProgressEntry.setProgress(getPlayTimeWithSeekTime()/1000);
        }

        if (mCrtSubtitleEntry != null) {
            // Index 0 is the disable entry, so an empty subtitle name is sent;
            // updateCurrentSubtitle later maps an empty name back to index 0.
            if (mSubtitleEntryList!=null && mSubtitleEntryList.indexOf(mCrtSubtitleEntry) == 0){
                crtPlayProgressEntry.setSubtitle("");
            }else{
                crtPlayProgressEntry.setSubtitle(mCrtSubtitleEntry.getSubtitleName());
            }
        }

        if(mSubtitleEntryList!=null){
            int subtitleCount = 0 ;
            for(int i=0; i< mSubtitleEntryList.size();i++){
                if(mSubtitleEntryList.get(i).getSubtitleOption() == 6){
                    continue ;
                }
                subtitleCount ++;
            }
            // Option-6 entries are not counted. The charset is sent only above two entries, for
            // example the disable entry plus two server files.
            if(subtitleCount > 2 && mCrtSubtitleEncoding != null){
                crtPlayProgressEntry.setEncoding(mCrtSubtitleEncoding);
            }
        }
        mSetPlayProgressThread = new SetPlayProgressThread(copyCrtVideoInfo, crtPlayProgressEntry);
        mSetPlayProgressThread.start();
    }

    private class SetPlayProgressThread extends Thread{
        private VideoInfo mCopyCrtVideoInfo = null ;
        private VSPlayProgressEntry mCrtPlayProgressEntry = null;

        public SetPlayProgressThread(VideoInfo copyCrtVideoInfo, VSPlayProgressEntry crtPlayProgressEntry){
            super();
            mCopyCrtVideoInfo = copyCrtVideoInfo;
            mCrtPlayProgressEntry = crtPlayProgressEntry;
        }
        @Override
        public void run() {
            super.run();
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if (videoStationAPI != null) {
                videoStationAPI.setPlayProgress(mCopyCrtVideoInfo.getVideoEntry(), mCrtPlayProgressEntry, new QtsHttpCancelController());
            }
        }
    }

    /**
     * Reloads a transcoded stream at a new time off the UI thread. isRunning is checked between
     * steps, so stopThread from a newer seek ends this one before it downloads subtitles or
     * reloads.
     */
    private class ProcessSeekStep implements Runnable{
        private boolean isRunning = true;
        private long seekTime = 0;
        private String seekUrl = "";
        private String seekTransferUrl = "";
        private boolean isRealTimeCase = true;

        public ProcessSeekStep(long seekTime, String seekUrl, String seekTransferUrl, boolean isRealTimeCase){
            this.seekTime = seekTime;
            this.seekUrl = seekUrl;
            this.seekTransferUrl = seekTransferUrl;
            this.isRealTimeCase = isRealTimeCase;
        }

        @Override
        public void run() {

            if(!isRunning){
                return;
            }
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();

            if(videoStationAPI ==null){
                return;
            }

            DebugLog.log("ProcessSeekStep() seekTime:" + seekTime);
            DebugLog.log("ProcessSeekStep() seekUrl:" + seekUrl);
            DebugLog.log("ProcessSeekStep() seekTransferUrl:" + seekTransferUrl);
            long newPos = 0;

            newPos = seekTime;
            if(!isRunning){
                return;
            }
            DebugLog.log("4. playUrl download subtitle, newPos = " + newPos);
            if(isRealTimeCase){
                DebugLog.log("ProcessSeekStep Real time case");

                // Real-time subtitles are downloaded from the seek offset in seconds so they line
                // up with the restarted stream.
                startDownloadSubtitleTask(newPos);
            }else{
                DebugLog.log("ProcessSeekStep Origin file case");
                startDownloadSubtitleTask(0);

            }
            if(!isRunning){
                return;
            }

            DebugLog.log("5. playUrl +++++");
            if(isRealTimeCase)
            {
                // Seconds become milliseconds for the offset, so the position reads correctly
                // after the reload.
                playLocation(seekTransferUrl,mCrtVideoInfo.getVideoEntry().getPictureTitle(),null,0, 1000 * seekTime);
                mUpdateUiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }else{
                mVideoPlayer.seekTo(newPos);
            }
        }

        public void stopThread(){
            isRunning = false;
        }
    }

    /**
     * Aborts without a context or while the back end is still stopping the previous media. The
     * location from the Bundle is turned into a URI: http, https and file links through
     * LocationToUri, anything else through PathToUri, with http and https marked as streaming. It
     * then plays the item, restores a position and merges stored subtitle files.
     */
    private void load() {
        Log.i(TAG, "load() called");
        Context context = getContext();
        if(context==null){
            Log.i(TAG, "load getActivity() == null");
            return;
        }

        if (mVideoPlayer.waitingForPreviousMediaStopped()){
            return;
        }

        mEndReached = false;
        mUnexpectedEndReached = false;
        try {
            mLocation = null;

            Bundle bundle = getBundle();
            boolean IsFromMediaLibrary = true;

            if(null != bundle) {
                mLocation = getBundle().getString(KEY_ITEM_LOCATION);
                Log.i(TAG, "load media mLocation:" + mLocation);
                // An empty location ends the load; a null one continues, and the later null checks
                // skip the playing and restore steps.
                if(mLocation != null && mLocation.length() == 0){
                    Log.i(TAG, "mLocation null or empty, don't load media");

                    return;
                }

                mIsStreamingFile = false;
                if(getBundle().getString(KEY_ITEM_LOCATION)!=null) {
                    String contentLink = getBundle().getString(KEY_ITEM_LOCATION);
                    if (contentLink.startsWith("http://") || contentLink.startsWith("https://")) {
                        mIsStreamingFile = true;
                    }
                    mLocation = (contentLink.startsWith("http://") || contentLink.startsWith("https://") || contentLink.startsWith("file://")) ?
                            AndroidUtil.LocationToUri(contentLink).toString() :
                            AndroidUtil.PathToUri(contentLink).toString();
                }
                Log.i(TAG, "Location After Util parsed : " + mLocation);
            }

            DebugLog.log("VideoMediaPlayerGlue load () mLocation: " + mLocation);
            // A saved index replays that list entry; playLocation resets it to -1, so this happens
            // only when load runs again for the same item, for example through callback message 1.
            if (mSavedIndexPosition > -1) {
                DebugLog.log("load media mSavedIndexPosition > -1");

                mVideoPlayer.playIndex(mSavedIndexPosition);
                IsFromMediaLibrary = false;
            } else {

                // After clearing, the new location is the only entry, so the saved index becomes
                // 0.
                if(mLocation!=null && mLocation.length()>0){
                    mVideoPlayer.clearMediaList();
                    mVideoPlayer.addMedia(mLocation);

                    mSavedIndexPosition = mVideoPlayer.getMediaListSize()-1;
                    DebugLog.log("load media mSavedIndexPosition :" + mSavedIndexPosition );

                    mVideoPlayer.playIndex(mSavedIndexPosition);
                }
                else{
                    DebugLog.log("load media---location is empty!!");
                    IsFromMediaLibrary = false;
                }

            }

            DebugLog.log("After load media mSavedIndexPosition");
            if(mLocation!=null && mLocation.length()>0){


                SharedPreferences preferences = context.getSharedPreferences(NAME,
                        Context.MODE_PRIVATE);
                // A freshly added item restores the time and tracks recorded by the back end; a
                // replayed index uses VIDEO_RESUME_TIME, which is read once and reset to -1.
                if (IsFromMediaLibrary) {
                    DebugLog.log("load media in media library");
                    if( mVideoPlayer.getMediaTime(mSavedIndexPosition)  > 0)
                        mVideoPlayer.seekTo(mVideoPlayer.getMediaTime(mSavedIndexPosition));
                    mLastAudioTrack = mVideoPlayer.getEmbeddedAudioId();
                    mLastSpuTrack = mVideoPlayer.getEmbeddedSubtitleId();


                }else {
                    DebugLog.log("load media not in media library");

                    // Get possible position
                    long rTime = preferences.getLong(VIDEO_RESUME_TIME, -1);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(VIDEO_RESUME_TIME, -1);
                    editor.commit();

                    DebugLog.log("VideoMediaPlayerGlue-----rTime:" + rTime );
                    if (rTime > 0) {
                        mVideoPlayer.seekTo(rTime);
                    }

                }


                // The stored value is deserialised as a list of paths; a failure leaves the list
                // empty, and paths already selected are not added twice.
                String subtitlesList = preferences.getString(VIDEO_SUBTITLE_FILES, null);
                ArrayList<String> actualSubtitleList = new ArrayList<String>();
                if (subtitlesList != null) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(subtitlesList.getBytes());
                    try {
                        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                        actualSubtitleList = (ArrayList<String>) objectInputStream.readObject();
                    } catch (ClassNotFoundException e) {
                    } catch (IOException e) {
                    }
                }
                for (String x : actualSubtitleList) {
                    if (!mSubtitleSelectedFiles.contains(x)) {
                        DebugLog.log("VideoMediaPlayerGlue load():mSubtitleSelectedFiles.add(x)");
                        mSubtitleSelectedFiles.add(x);
                    }
                }

            }

        }catch(Exception e){
            DebugLog.log("Exception: " + e.toString() );
        }
    }

    /**
     * Passes every selected file to the back end; it runs after each load and after a subtitle
     * download.
     */
    private void addSubtitleToVLC(){
        DebugLog.log("VideoMediaPlayerGlue addSubtitleTrack");
        if (mSubtitleSelectedFiles.size() > 0) {
            for(String t:mSubtitleSelectedFiles) {
                DebugLog.log("VideoMediaPlayerGlue Adding user-selected subtitle: " + t);
                if(mVideoPlayer!=null)
                    mVideoPlayer.addSubtitle(t);
            }
        }
    }

    private void setESTracks() {
        if (mLastAudioTrack >= -1) {
            mVideoPlayer.setEmbeddedAudioId(mLastAudioTrack );
            mLastAudioTrack = -1;
        }
        if (mLastSpuTrack >= -1) {
            mVideoPlayer.setEmbeddedSubtitleId(mLastSpuTrack);
            mLastSpuTrack = -2;
        }
    }

    /**
     * Audio tracks are copied only when the back end reports more than two, for example three
     * entries; with two or fewer the previous list stays. The first time for a media id, the first
     * track with id above -1 is stored as the preference.
     */
    private void setESTrackLists(boolean needRefresh) {
        if(needRefresh) {
            ArrayList<VideoEmbeddedAudioEntry> list = mVideoPlayer.getEmbeddedAudioEntryList();
            if(list.size() > 2) {
                mAudioTrackList.clear();
                mAudioTrackList.addAll(list);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                String key = "VideoAudioPref-"+ mCrtVideoInfo.getVideoEntry().getMediaId();

                if(!sharedPreferences.contains(key)){
                    for( int i = 0; i < mAudioTrackList.size(); i++ )
                        if( mAudioTrackList.get(i).getId() > -1 ) {
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString(key, Integer.toString(mAudioTrackList.get(i).getId()));
                            edit.apply();
                            break;
                        }
                }
            }
        }

        if(mEmabeddedSubtitleEntryList.isEmpty() || needRefresh) {
            // embedded subtitle tracks are not read from the player, so this list stays empty
            ArrayList<SubtitleEntry> list = new ArrayList<>();
            if(list.size() > 0) {
                DebugLog.log("VideoMediaPlayerGlue getSpuTracksCount: " + list.size());
                mEmabeddedSubtitleEntryList.clear();
                mEmabeddedSubtitleEntryList.addAll(list);

            }
            else {
                DebugLog.log("VideoMediaPlayerGlue getSpuTracksCount = 0 ");
            }
        }
    }

    /**
     * Cancels any running download; newPos is the offset in seconds passed to the server.
     */
    private void startDownloadSubtitleTask(long newPos) {
        if(mDownloadSubtitleTask != null){
            mDownloadSubtitleTask.cancel(true);
        }
        mDownloadSubtitleTask = new DownloadSubtitleTask(newPos);
        mDownloadSubtitleTask.execute();
    }

    /**
     * OK resumes at the saved time converted to milliseconds (95.5 s becomes 95500). Back or
     * Cancel cancels the dialog, which plays from 0.
     */
    private void showSeekToDialog(VideoInfo videoInfo, float newProgress){

        showCustomDialog(R.string.seek_to_last_watched_progress, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                playWithNewProgress(videoInfo,(int)(newProgress*1000));
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                playWithNewProgress(videoInfo,0);
            }
        });
    }

    @Deprecated
    private  void showOpenWith3rdPartyDialog(){
        showCustomDialog(getContext().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station) + "\n\n" + getContext().getString(R.string.play_by_3rd_party_msg), R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ArrayList videoEntryList = new ArrayList<VideoEntry>();
                if(mVideoInfoList!=null){
                    for(int i=0;i< mVideoInfoList.size();i++){
                        videoEntryList.add(mVideoInfoList.get(i).getVideoEntry());
                    }
                }
                VideoCommonResource.playVideoWithOtherApps(getContext(), mCrtVideoInfo.getVideoEntry(), videoEntryList);
                setPlayPauseBtnIndex(1);
                onStateChanged();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPlayWhenResume=false;
                updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                onStateChanged();
            }
        });
    }
    @Deprecated
    private void showOpenWithMXPlayerDialog(){
        mMXPlayerInstallStatus = VideoCommonResource.getMXPlayerInstallStatus(getContext());
        final boolean isNotInstalled = mMXPlayerInstallStatus == 0;
        int stringId = isNotInstalled?R.string.install:R.string.ok;
        showCustomDialog(getContext().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station) + "\n\n" + getContext().getString(R.string.play_by_mx_player_msg), stringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mPlayWhenResume = mPlayWhenResume || isNotInstalled;
                if(isNotInstalled){
                    mIsGoToMXPlayerStore = true;
                    QCL_HelperUtil.downloadApplication(getContext() ,"com.mxtech.videoplayer.ad");
                }else {
                    checkMXPlayerSubtitleIsReady();
                }
                setPlayPauseBtnIndex(1);
                onStateChanged();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPlayWhenResume=false;
                updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                onStateChanged();
            }
        });
    }

    /**
     * OK opens SelectVideoPlayerActivity with request code 4, passing 3 for the native back end or
     * 0 otherwise; cancelling skips to the next item.
     */
    private void showOpenWithSelectedPlayer(){
        String message = getContext().getString(R.string.str_this_video_does_not_support_online_playback_or_does_not_exist);
        if( mCrtVideoInfo.isRtt()) {
            message += "\n"+ getContext().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
        }
        message += "\n\n" + getContext().getString(R.string.str_select_another_player);
        showCustomDialog(message, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(getContext(), SelectVideoPlayerActivity.class);
                    intent.putExtra("selected_player", mVideoPlayer instanceof NativeVideoPlayerImpl ? 3 : 0);
                    intent.putExtra("is_realtime_transcode", mCrtVideoInfo.isRtt());
                    mFragment.startActivityForResult(intent, 4);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                next();
            }
        });
    }

    private void showCustomDialog(int msgId, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        showCustomDialog(getContext().getString(msgId), R.string.ok, listener, cancelListener);
    }


    private void showCustomDialog(int msgId, int posBtnStrRes,DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener){
        showCustomDialog(getContext().getString(msgId), posBtnStrRes, listener, cancelListener);
    }
    /**
     * Built on the UI thread and skipped once the activity is destroyed. Cancel calls
     * dialog.cancel so the cancel listener runs, and the positive button takes focus when shown so
     * the D-pad lands on it. mWasOpenWithOtherAppDialogShown stays true while the dialog is up and
     * is cleared on dismiss.
     */
    private void showCustomDialog(String msg, int posBtnStrRes,DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener){
        try {
            if( getContext() instanceof Activity){
                final Activity activity = (Activity)getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(activity.isDestroyed()){
                            return;
                        }
                        // The application context is only a null check and the title's context;
                        // the builder uses the activity context.
                        final Context applicationContext = getContext().getApplicationContext();

                        if(applicationContext != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            Resources resources = getContext().getResources();
                            int padding = resources.getDimensionPixelOffset(R.dimen.lb_action_with_icon_padding_end);
                            TextView customTitle = new TextView(applicationContext);
                            customTitle.setPadding(padding, padding, padding, padding);
                            customTitle.setTypeface(null, Typeface.BOLD);
                            customTitle.setTextColor(Color.WHITE);
                            customTitle.setTextSize(0, resources.getDimension(R.dimen.lb_browse_row_hovercard_title_font_size));
                            customTitle.setText(msg);
                            builder.setCustomTitle(customTitle);

                            builder.setPositiveButton(posBtnStrRes, listener);
                            builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    button.setFocusable(true);
                                    button.setFocusableInTouchMode(true);
                                    button.requestFocus();
                                }
                            });
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    mWasOpenWithOtherAppDialogShown = false;

                                }
                            });
                            alertDialog.setOnCancelListener(cancelListener);
                            alertDialog.show();
                            mWasOpenWithOtherAppDialogShown = true;

                        }
                    }
                });
            }

        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    /**
     * Mutates the given list: the disable entry goes first, embedded entries from index 1 with a
     * non-empty name follow, and the online-search entry (option 5) goes last when the server
     * enables search. Server files [a, b] with search on give [disable, a, b, search].
     */
    private void addDefaultSubtitleOption(ArrayList<SubtitleEntry> mSubtitleList){
        SubtitleEntry checked = new SubtitleEntry(getContext().getString(R.string.disable),-2,-1);
        SubtitleEntry onlineSearchEntry = new SubtitleEntry(getContext().getString(R.string.subtitle_name_online_search),5);
        mSubtitleList.add(0,checked);
        if(mEmabeddedSubtitleEntryList !=null && mEmabeddedSubtitleEntryList.size() > 1) {
            for(int i = 1; i< mEmabeddedSubtitleEntryList.size(); i++ ) {
                DebugLog.log("Embedded subtitle: " + mEmabeddedSubtitleEntryList.get(i).getSubtitleName());
                if(!mEmabeddedSubtitleEntryList.get(i).getSubtitleName().isEmpty())
                    mSubtitleList.add(mEmabeddedSubtitleEntryList.get(i));
            }
        }
        if((mSearchSubtitleSetting!= null && mSearchSubtitleSetting.isSearchEnable())) {
            mSubtitleList.add(onlineSearchEntry);
        }
    }

    /**
     * Turns the subtitle name saved on the server into an index stored under
     * VideoSubtitlePref-<mediaId>. null picks index 1 unless that entry is online search, an empty
     * name picks 0, and any other name picks the first matching entry. The lock makes this wait
     * until SubtitleListTask has built the list.
     */
    private void updateCurrentSubtitle(final String newSubtitleName){
        if(mUpdateCurrentSubtitleThread != null){
            mUpdateCurrentSubtitleThread.interrupt();
        }

        mUpdateCurrentSubtitleThread = new Thread(){
            @Override
            public void run() {
                super.run();
                try{
                    mGetSubtitleListThreadLock.lock();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    String base = "VideoSubtitlePref-";
                    String key = base + mCrtVideoInfo.getVideoEntry().getMediaId();
                    SharedPreferences.Editor edit = sharedPreferences.edit();

                    mSubtitleSelectedFiles.clear();

                    if(newSubtitleName == null){
                        if(mSubtitleEntryList != null && mSubtitleEntryList.size() > 1 && mSubtitleEntryList.get(1).getSubtitleOption() != 5){
                            edit.putString(key,"1");
                            edit.apply();
                        }
                    }else if(newSubtitleName.isEmpty()){
                        edit.putString(key,"0");
                        edit.apply();
                    }else{
                        if( mSubtitleEntryList!= null){
                            for(int i=0;i< mSubtitleEntryList.size() && !isInterrupted();i++){
                                if(mSubtitleEntryList.get(i).getSubtitleName().equals(newSubtitleName)){
                                    edit.putString(key,Integer.toString(i));
                                    edit.apply();
                                    break;
                                }

                            }
                        }
                    }
                    checkSubtitleAndUpdateIfNeed();
                }finally {
                    mGetSubtitleListThreadLock.unlock();
                    mUpdateCurrentSubtitleThread = null;
                }
            }
        };
        mUpdateCurrentSubtitleThread.start();

    }

    /**
     * For streams: with no network it only shows a toast; when checkIsFireTv is true or the choice
     * is not 2, it asks once for another player and stays. A local file shows a toast and moves
     * on, as does a stream in the remaining case.
     */
    private void encounteredError(){
        if(getContext() == null){
            return;
        }
        if(mIsStreamingFile){
            if(!QCL_NetworkCheck.checkNetwork()){
                Toast.makeText(getContext(), R.string.noNetwork, Toast.LENGTH_SHORT).show();
                return;
            }
            if(QmediaShareResource.checkIsFireTv(getContext()) || mSelPlayerIndex != 2){
                if(!mWasOpenWithOtherAppDialogShown){
                    showOpenWithSelectedPlayer();
                }
                return;
            }
        }else{
            Toast.makeText(getContext(), R.string.encountered_error_message_local, Toast.LENGTH_SHORT).show();
        }
        next();
    }

    /**
     * Fetches the server's subtitle settings and list for one item, then rebuilds
     * mSubtitleEntryList with the defaults and releases the lock.
     */
    private class SubtitleListTask extends AsyncTask<String, Void, Boolean> {
        private VideoInfo crtVideoInfo;

        public SubtitleListTask(VideoInfo videoInfo){
            crtVideoInfo = videoInfo;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Locked on the UI thread; onPostExecute and onCancelled also run there, so the
                // thread that owns this ReentrantLock is the one that unlocks it.
                mGetSubtitleListThreadLock.lock();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... uri) {
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if (videoStationAPI != null) {
                mSearchSubtitleSetting = videoStationAPI.getSubtitleSettings(new QtsHttpCancelController());
                ArrayList<VSSubtitleEntry> subtitleList = videoStationAPI.getSubtitleInfoList(crtVideoInfo.getVideoEntry(), new QtsHttpCancelController());

                mNasSubtitleEntryList.clear();
                if(subtitleList==null || subtitleList.size() == 0){
                    return true;
                }

                for(int i=0;i<subtitleList.size();i++){
                    VSSubtitleEntry subtitleEntry = subtitleList.get(i);
                    int type = VideoCommonResource.transferToSubtitleEntryType(subtitleEntry.getType());
                    if( type != -1) {
                        // Type 7 entries are kept only when the track is text and the item is
                        // transcoded in real time.
                        if(type == 7){
                            if(subtitleEntry.getTrackCodec().equals("text") && crtVideoInfo.isRtt()){
                                mNasSubtitleEntryList.add(new SubtitleEntry(subtitleEntry.getFileName(), type, subtitleEntry.getTrackLang(), "", "", subtitleEntry.geTtrackId(), subtitleEntry.getSubtitleStatus()));
                            }
                        }else {
                            mNasSubtitleEntryList.add(new SubtitleEntry(subtitleEntry.getFileName(), type, subtitleEntry.getTrackLang(), "" ,"", subtitleEntry.geTtrackId(), subtitleEntry.getSubtitleStatus()));
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if(mNasSubtitleEntryList != null){
                mSubtitleEntryList = new ArrayList<SubtitleEntry>(mNasSubtitleEntryList);
            }else{
                mSubtitleEntryList = new ArrayList<SubtitleEntry>();
            }
            addDefaultSubtitleOption(mSubtitleEntryList);
            mGetSubtitleListThreadLock.unlock();
            mSubtitleListTask = null;
            // An external-player start that was waiting for the list runs now.
            if(mStartMXPlayerThread != null){
                mStartMXPlayerThread.start();
            }
        }

        @Override
        protected void onCancelled(Boolean isSuccess) {
            super.onCancelled(isSuccess);
            mGetSubtitleListThreadLock.unlock();
            mSubtitleListTask = null;
        }
    }

    /**
     * Clears the pending field before starting, so onPostExecute does not start the same thread
     * twice.
     */
    private class StartMXPlayerThread extends Thread{

        @Override
        public void run() {
            super.run();

            mStartMXPlayerThread = null;
            startPlayToMXPlayer();
        }
    }



    /**
     * Downloads the current subtitle entry into the cache's subtitle folder. Options 1 and 2 get
     * the srt extension and send the fixed names download and import, while other entries send
     * their own name. A non-empty file becomes the only item in mDownloadSubtitleList.
     */
    private class DownloadSubtitleTask extends AsyncTask<String, Void, Boolean> {
        private long mOffset=0;
        public DownloadSubtitleTask(){
            mOffset = 0;
        }
        public DownloadSubtitleTask(long offset){
            mOffset = offset;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... uri) {
            // External cache first, internal cache when it is unavailable.
            File cacheDir = getContext().getExternalCacheDir() ;
            if(cacheDir==null){
                cacheDir =  getContext().getCacheDir();
            }
            if(mCrtSubtitleEntry == null){
                return false;
            }
            VSSubtitleEntry newSubtitleEntry = new VSSubtitleEntry();
            newSubtitleEntry.setType(mCrtSubtitleEntry.getSubtitleOption());
            String filename = mCrtSubtitleEntry.getSubtitleName();
            if (mCrtSubtitleEntry.getSubtitleOption() ==  1) {
                if (!filename.contains(VideoCommonResource.SUBTITLE_SRT_EXTENSTION)) {
                    filename = filename + VideoCommonResource.SUBTITLE_SRT_EXTENSTION;
                }
                newSubtitleEntry.setFileName("download");
            }else if (mCrtSubtitleEntry.getSubtitleOption() ==  2) {
                if (!filename.contains(VideoCommonResource.SUBTITLE_SRT_EXTENSTION)) {
                    filename = filename + VideoCommonResource.SUBTITLE_SRT_EXTENSTION;
                }
                newSubtitleEntry.setFileName("import");

            }else {
                newSubtitleEntry.setFileName(filename);
            }

            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if( videoStationAPI != null ){
                File hlsFile = videoStationAPI.downloadSubtitle(mCrtVideoInfo.getVideoEntry(),newSubtitleEntry, cacheDir.getAbsolutePath()+"/subtitle/"+ VideoCommonResource.renameDownloadSubtitleToLocal(filename), mOffset, mCrtSubtitleEncoding, new QtsHttpCancelController());

                if(hlsFile != null && hlsFile.length() >0) {

                    mDownloadSubtitleList = new ArrayList<SubtitleInfoItem>();
                    SubtitleInfoItem subtitleInfoItem = new SubtitleInfoItem();
                    subtitleInfoItem.setSubtitleDisplayName(filename);
                    subtitleInfoItem.setSubtitlePathName(filename);
                    subtitleInfoItem.setSubtitleFilePath(hlsFile.getPath());
                    mDownloadSubtitleList.add(subtitleInfoItem);

                    return true;
                }
                else{
                    return false;
                }
            }else{
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // On success the downloaded file replaces all selected files and is added to the back
            // end. On failure, an entry whose status is not "1" shows the please-wait toast.
            if(isSuccess){

                if(mDownloadSubtitleList!=null && !mDownloadSubtitleList.isEmpty() && !isCancelled())
                {
                    mSubtitleSelectedFiles.clear();
                    mSubtitleSelectedFiles.add(mDownloadSubtitleList.get(0).getSubtitleFilePath());
                    addSubtitleToVLC();
                }
            }else if(mCrtSubtitleEntry != null && !mCrtSubtitleEntry.getStatus().equals("1") && getContext() instanceof Activity) {
                String message = getContext().getString(R.string.adding_subtitle_please_wait);
                QCL_HelperUtil.toastMessage((Activity)getContext(), message, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Returns true once after the app-store visit; if the external player is now installed,
     * starting it continues.
     */
    public boolean checkIsGoToMXPlayerStore(){
        if(mIsGoToMXPlayerStore) {
            mIsGoToMXPlayerStore = false;
            if(VideoCommonResource.getMXPlayerInstallStatus(getContext()) != 0){
                checkMXPlayerSubtitleIsReady();
            }
            return true;
        }
        return false;
    }

    /**
     * When status 0 means not installed, a dialog asks first. Either way the start thread runs at
     * once when no subtitle fetch holds the lock; otherwise SubtitleListTask.onPostExecute starts
     * it.
     */
    public void checkMXPlayerSubtitleIsReady(){
        mMXPlayerInstallStatus = VideoCommonResource.getMXPlayerInstallStatus(getContext());
        if( mMXPlayerInstallStatus == 0 ){

            showCustomDialog(R.string.not_install_mx_player_msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss ();
                    mStartMXPlayerThread = new StartMXPlayerThread();
                    if(!mGetSubtitleListThreadLock.isLocked()) {
                        mStartMXPlayerThread.start();
                    }
                }
            },null);


        } else {
            mStartMXPlayerThread = new StartMXPlayerThread();
            if(!mGetSubtitleListThreadLock.isLocked()) {
                mStartMXPlayerThread.start();
            }
        }
        updatePreviousNextBtn();
    }

    /**
     * With status 0 it opens the store. Otherwise it opens MXPlayerSubtitleActivity with request
     * code 3, passing the item (a new one from createVideoInfo for transcoded items), the queued
     * or current position, the charset, the stored subtitle index and, when in range, its entry.
     * It starts only while the fragment is added.
     */
    public void startPlayToMXPlayer(){

        mMXPlayerInstallStatus = VideoCommonResource.getMXPlayerInstallStatus(getContext());

        DebugLog.log("startPlayByMXPlayer status: " + mMXPlayerInstallStatus );

        if( mMXPlayerInstallStatus == 0 ){
            mIsGoToMXPlayerStore = true;
            QCL_HelperUtil.downloadApplication(getContext() ,"com.mxtech.videoplayer.ad");
        } else {
            ArrayList<SubtitleEntry> tempList = new ArrayList<SubtitleEntry>(mNasSubtitleEntryList);
            addDefaultSubtitleOption(tempList);

            VideoInfo videoInfo;
            if(mCrtVideoInfo.isRtt()){
                videoInfo = VideoCommonResource.createVideoInfo(mCrtVideoInfo.getVideoEntry(), 0);
            }else {
                videoInfo = new VideoInfo(mCrtVideoInfo);
            }
            Intent intent = new Intent();
            intent.setClass(getContext(), MXPlayerSubtitleActivity.class);
            intent.putExtra("video_info", videoInfo);
            intent.putExtra("video_resume_time", mNewProgressAfterInitial < 0 ? getCurrentPosition():mNewProgressAfterInitial);
            if(!mCrtSubtitleEncoding.isEmpty()){
                intent.putExtra("key_selected_subtitle_charset", mCrtSubtitleEncoding);
            }
            String key = "VideoSubtitlePref-" + mCrtVideoInfo.getVideoEntry().getMediaId();
            String selectedIndex = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, "0");
            intent.putExtra("key_selected_subtitle_index", Integer.parseInt(selectedIndex));
            try {
                int index = Integer.parseInt(selectedIndex);
                if(index < tempList.size()){
                    intent.putExtra("key_selected_subtitle_entry", (Parcelable) tempList.get(index));
                }
            }catch (NumberFormatException e){

            }

            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
            if (session != null && session.getServer() != null) {
                intent.putExtra("server", session.getServer());
            }
            MXPlayerSubtitleActivity.setSubtitleList(tempList);
            if (mFragment.isAdded()) {
                mFragment.startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Holds the glue weakly and drops messages once it is gone.
     */
    private static class VideoPlayerHandler extends WeakHandler<VideoMediaPlayerGlue> {

        public VideoPlayerHandler(VideoMediaPlayerGlue media) {
            super(media);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoMediaPlayerGlue media = (VideoMediaPlayerGlue) getOwner();
            if (media == null)
                return;
            switch (msg.what) {
                case ON_STATE_CHANGED:
                    media.onStateChanged();
                    break;
                case ON_METADATA_CHANGED:
                    media.onMetadataChanged();
                    break;
            }
        }
    }
}

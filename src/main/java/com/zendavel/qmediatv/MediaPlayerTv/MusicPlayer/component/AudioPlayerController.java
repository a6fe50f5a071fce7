/*
 * Plays a queue of audio entries for the music player through two interchangeable player objects,
 * one backed by the Android media player and one by the VLC library. Public calls such as play,
 * next, previous and seek end in playback(), which checks the format, stores a start position in
 * milliseconds and an offset in seconds, and posts playRunnable. playRunnable starts an
 * AudioMediaPlayerThread, which builds a source (a local path, a TAS path, a MusicStationAPI URL,
 * a cached file or a local transfer-server URL), picks a player and calls prepareAsync. The
 * player's prepared, completion and error callbacks post runnables to mAudioPlayerHandler, which
 * update the status, start and seek the player, or advance the queue. Queue, current entry,
 * offsets and status are fields shared by the caller, the player thread and the handler.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.zendavel.playerlibrary.IMediaPlayer;
import com.zendavel.playerlibrary.QMediaPlayerFactory;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.cachefile.CacheFileTaskManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MS_DefineValue;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Owns the two player instances, the queue and the playback status behind MusicPlayerInterface.
 * The constructor registers a media button receiver, and release() undoes it.
 */
public class AudioPlayerController implements MusicPlayerInterface
{
    private static final String TAG = "AudioPlayerController - ";
    /**
     * These codes are sent to mHandler. Only MESSAGE_UNSUPPORT_FORMAT does more than show a debug
     * toast naming the chosen decoder or transcode target.
     */
    private static final int MESSAGE_UNSUPPORT_FORMAT        = 0;
    private static final int MESSAGE_DECODER_ANDROIDSDK	     = 1;
    private static final int MESSAGE_DECODER_VLCLIB 	     = 2;
    private static final int MESSAGE_DECODER_OTHER_APP 	     = 3;
    private static final int MESSAGE_TRANSCODE_TO_MP3	     = 11;
    private static final int MESSAGE_TRANSCODE_TO_WAV	     = 12;
    private static final int MESSAGE_TRANSCODE_TO_FLV	     = 13;
    private QmediaConnectionHelper mQmediaConnectionHelper = null;
    private QCL_AudioEntry mCurrentAudioFile = null;
    /**
     * This is whichever entry of mPlayerList is selected for the current track. It is null before
     * the first track is set up and again after releaseMediaPlayer.
     */
    private IMediaPlayer mMediaPlayer = null;
    /**
     * Holds the Android player first and the VLC player second. Every lookup of the form
     * MEDIAPLAYER_TYPE_X - 1 relies on the order of the two add calls in play().
     */
    private ArrayList<IMediaPlayer> mPlayerList = new ArrayList<IMediaPlayer>();
    /**
     * play() compares this field with itself, so a thread whose track has been replaced stops
     * before it touches the shared player.
     */
    private AudioMediaPlayerThread mCurrentAudioMediaPlayerThread = null;
    private AudioPlayerStatusListener mAudioPlayerStatusListener = null;
    private AudioErrorListener mAudioPlayerErrorListener = null;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that built the
     * controller. Every runnable below runs on that looper.
     */
    private final Handler mAudioPlayerHandler = new Handler();
    /**
     * Holds the last value passed to updatePlayerStatus. getDuration and getCurrentPosition only
     * query the player when this is 1 or 2 or the player is playing.
     */
    private int mAudioPlayerStatus = 0;
    /**
     * Uses 1 for repeating the current track and 2 for repeating the whole list, as onPrepared,
     * next and previous read it. Any other value means no repeat.
     */
    private int mCurrentAudioLoopStatus = 0;
    private int mCurrentShuffleStatus = 0;
    /**
     * A position in milliseconds to seek to once the player has started. -1 means start at 0.
     * startPlayRunnable consumes it and resets it to -1.
     */
    private int mPlayThenSeekPos = -1;
    /**
     * An offset in seconds. For a live transcoded stream it is sent as &ss= and added back in
     * getCurrentPosition. For a local or cached file it is turned into mPlayThenSeekPos and
     * cleared.
     */
    private int mSeekOffsetSec = 0;
    private ArrayList<QCL_AudioEntry> mAudioList = new ArrayList<QCL_AudioEntry>();
    private Context mContext = null;
    private AudioManager mAudioManager = null;
    private MusicStationAPI mMusicStationAPI = null;
    private CacheFileTaskManager mCFTM = null;
    /**
     * errorHandlingRunnable only advances the queue while this is true. play() sets it, and
     * interrupt() and the end-of-list branch of exceptionHandle clear it.
     */
    private boolean mPlayNextAfterException = true;
    private Toast mToast = null;
    /**
     * mNowPlayingListReady is never changed here. mPlayerStatusReady is cleared by initStatus and
     * set again by the next getPlaylist call.
     */
    private boolean mNowPlayingListReady = true;
    private boolean mPlayerStatusReady = true;
    private boolean mIsRRT = false; // if true, then the play url will contain &ss=... for specific offset in seconds
    /**
     * Built without a looper, so it uses the constructing thread's looper. The player thread sends
     * decoder and format notices here so that toasts are raised on the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages are ignored unless this handler's looper is the main looper. Toasts need
            // that thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                String message = "";
                switch(msg.what) {
                    case MESSAGE_UNSUPPORT_FORMAT:
                        // Left empty so that this case shows only the regular toast and not the
                        // debug toast at the end.
                        message = "";
                        if(mContext != null)
                        {
                            mToast = Toast.makeText(mContext, R.string.currently_not_support_this_music_format, Toast.LENGTH_SHORT);
                            mToast.show();
                        }
                        // After one second the queue moves on by itself. nextRunnable calls
                        // next(true), which forces the next track even in repeat-one mode.
                        mAudioPlayerHandler.postDelayed(nextRunnable, 1000);
                        break;
                    case MESSAGE_DECODER_ANDROIDSDK:
                        message = "Decoder android sdk";
                        break;
                    case MESSAGE_DECODER_VLCLIB:
                        message = "Decoder vlc lib";
                        break;
                    case MESSAGE_DECODER_OTHER_APP:
                        message = "Decoder other APP";
                        break;
                    case MESSAGE_TRANSCODE_TO_WAV:
                        message = "Transcode to WAV";
                        break;
                    case MESSAGE_TRANSCODE_TO_FLV:
                        message = "Transcode to FLV";
                        break;
                    case MESSAGE_TRANSCODE_TO_MP3:
                        message = "Transcode to MP3";
                        break;
                    default:
                        break;
                }
                if (mContext != null && !message.isEmpty()) {
                    DebugToast.show(mContext, message, Toast.LENGTH_LONG);
                }
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });

    /**
     * Logs only. Returning false leaves the info event to the player's default handling.
     */
    private IMediaPlayer.OnInfoListener audioInfoEvent = new IMediaPlayer.OnInfoListener()
    {
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Log.d("PlayerTest", "!!!!!!!!!!!!!!!!!!! onInfo: what=" + Integer.toString(what) + ", extra= " + Integer.toString(extra));
            DebugLog.logE("onInfo: what=" + Integer.toString(what) + ", extra= " + Integer.toString(extra));
            return false;
        }
    };

    /**
     * Shows a "cannot play" toast and then posts errorHandlingRunnable, which skips to the next
     * track or stops at the end of the list.
     */
    private IMediaPlayer.OnErrorListener audioErrorEvent = new IMediaPlayer.OnErrorListener()
    {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d("PlayerTest", "!!!!!!!!!!!!!!!!!!! onError: what=" + Integer.toString(what) + ", extra= " + Integer.toString(extra));
            DebugLog.logE("onError" + Integer.toString(what) + " " + Integer.toString(extra));

            // The toast is raised from a message on a Handler created on the callback's thread.
            // Handler() without a looper argument needs that thread to have a looper.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Toast.makeText(AudioPlayerController.this.mContext, AudioPlayerController.this.mContext.getString(R.string.cannot_play_video), Toast.LENGTH_LONG).show();
                }
            }.sendEmptyMessage(0);

            mAudioPlayerHandler.post(errorHandlingRunnable);

            return true;
        }
    };

    /**
     * The player calls this once prepareAsync finishes. It reapplies the repeat-one flag to the
     * newly prepared player and posts activation and then start, in that order, so listeners see
     * status 5 before status 1.
     */
    private IMediaPlayer.OnPreparedListener audioPreparedEvent = new IMediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(IMediaPlayer mp)
        {

            // 1: repeat the current track
            if(mCurrentAudioLoopStatus == 1)
            {
                mMediaPlayer.setLooping(true);
            } else {
                mMediaPlayer.setLooping(false);
            }

            mAudioPlayerHandler.post(activateRunnable);
            mAudioPlayerHandler.post(startPlayRunnable);

            DebugLog.log(TAG+"audioPreparedEvent ");
        }
    };

    private IMediaPlayer.OnCompletionListener audioPlayCompletedEvent = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp)
        {
            // Clearing the offset means the next track does not inherit the &ss= offset or the
            // position shift of this stream.
            mSeekOffsetSec = 0;
            DebugLog.log(TAG+"audioPlayCompletedEvent");
            // onCompletion=true stops the player at the end of the queue. forceNext=false lets
            // repeat-one replay this same entry.
            next(true, false);

        }
    };

    /**
     * Logs partial buffering only. No state changes.
     */
    private IMediaPlayer.OnBufferingUpdateListener audioBufferingUpdateEvent = new IMediaPlayer.OnBufferingUpdateListener()
    {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent)
        {
            if (percent != 100) {
                DebugLog.log(TAG+"Buffering "+percent+"%");
            }
        }
    };

    Runnable errorHandlingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A thread that was interrupted clears the flag first, so a late error from a track
            // that has been replaced does not skip the queue.
            if(mPlayNextAfterException)
            {
                exceptionHandle();
            }
        }
    };

    /**
     * Posted by the player thread just before it sets up a player. activateRunnable posts the
     * matching status 5 once preparation is done.
     */
    Runnable deactivateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updatePlayerStatus(4);
        }
    };

    Runnable activateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updatePlayerStatus(5);
        }
    };

    /**
     * Runs on the handler after onPrepared. It reports status 1 before calling start, so a start
     * that throws is followed by exceptionHandle moving on or ending the queue.
     */
    Runnable startPlayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updatePlayerStatus(1);
            if(mMediaPlayer != null)
            {
                if (!mMediaPlayer.isPlaying())
                {
                    try
                    {
                        DebugLog.log(TAG + "mediaplayer: start");

                        mMediaPlayer.start();
                    }
                    catch(Exception e)
                    {
                        DebugLog.logE("mediaplayer: start() error");
                        DebugLog.log(e);
                        exceptionHandle();
                    }
                }
                else
                {
                    DebugLog.log(TAG + "Media player is playing");
                }

                // The pending position is clamped to the duration. For example, a pending 200000
                // with a duration of 180000 seeks to 180000, and -1 seeks to 0. A seek always
                // happens, even to 0.
                int startPos = 0;
                if (mPlayThenSeekPos >= 0)
                {
                    if (mPlayThenSeekPos > getDuration())
                    {
                        startPos = getDuration();
                    }
                    else
                    {
                        startPos = mPlayThenSeekPos;
                    }
                }
                // Cleared before seeking so that a later resume or restart does not jump to this
                // position again.
                mPlayThenSeekPos = -1;
                mMediaPlayer.seekTo(startPos);
            }
            else
            {
                // With no player there is nothing to start, so the status reported a line earlier
                // is replaced by 0.
                updatePlayerStatus(0);
                DebugLog.log(TAG+"Media player: null and do nothing");
            }
        }
    };

    /**
     * Posted when the network check fails. It pauses whatever is playing, reports status 3 and
     * passes error code -1 to the error listener.
     */
    Runnable noNetworkHandlingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(mMediaPlayer != null && mMediaPlayer.isPlaying())
            {
                mMediaPlayer.pause();
            }
            updatePlayerStatus(3);
            if (mAudioPlayerErrorListener != null)
            {
                mAudioPlayerErrorListener.onAudioError(-1, 0);
            }
        }
    };

    /**
     * Applies the same clamping as startPlayRunnable but only seeks, without starting the player.
     * A negative pending position seeks to 0.
     */
    Runnable playThenSeekRunnable = new Runnable()
    {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                int seekOffset = 0;
                if (mPlayThenSeekPos < 0) {
                    seekOffset = 0;
                } else {
                    if (mPlayThenSeekPos > getDuration()) {
                        seekOffset = getDuration();
                    } else {
                        seekOffset = mPlayThenSeekPos;
                    }
                }
                mPlayThenSeekPos = -1;
                mMediaPlayer.seekTo(seekOffset);
            }
        }
    };

    /**
     * Posted by playback(). It drops any pending runnables of the previous track and forgets the
     * old thread, so that thread sees it is no longer current. It then starts a thread for the
     * current entry, or for the first queued entry if none is current.
     */
    Runnable playRunnable = new Runnable(){
        @Override
        public void run() {
            if(mCurrentAudioMediaPlayerThread != null)
            {
                // This also removes playRunnable itself, which is harmless here because the
                // instance that is removed is the one already running.
                removeAllCallbacks();
                mCurrentAudioMediaPlayerThread = null;
            }

            if(mCurrentAudioFile != null)
            {
                // If there is neither a current entry nor a queued entry, no thread is created and
                // nothing happens.
                mCurrentAudioMediaPlayerThread = new AudioMediaPlayerThread(mCurrentAudioFile);
            }
            else if(mAudioList != null && mAudioList.size() > 0)
            {
                mCurrentAudioFile = mAudioList.get(0);
                mCurrentAudioMediaPlayerThread = new AudioMediaPlayerThread(mCurrentAudioFile);
            }

            if(mCurrentAudioMediaPlayerThread != null)
            {
                mCurrentAudioMediaPlayerThread.start();
            }
        }
    };

    /**
     * Posted one second after an unsupported-format toast. It is not among the callbacks that
     * removeAllCallbacks cancels.
     */
    Runnable nextRunnable = new Runnable()
    {
        @Override
        public void run() {
            next(true);
        }
    };

    /**
     * Runs one track's setup off the handler thread. It resolves the source, selects and resets a
     * player, sets the data source and listeners, and calls prepareAsync. From that point the
     * player's callbacks take over.
     */
    public class AudioMediaPlayerThread extends Thread
    {
        private QCL_AudioEntry currentAudioFile = null;
        public AudioMediaPlayerThread(QCL_AudioEntry audioEntry)
        {
            // The entry must be non-null, because its file name is read at once for logging.
            currentAudioFile = audioEntry;
            DebugLog.log("currentAudioFile in Thread: "+currentAudioFile.getFileName());
        }

        @Override
        public void run()
        {
            // Raises this thread to audio priority before the possibly slow URL lookups and
            // setDataSource calls.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            play();
        }

        /**
         * Releases both players, clears the cache task list and unregisters the media button
         * receiver, then defers to Thread.destroy.
         */
        @Override
        public void destroy()
        {
            releaseMediaPlayer();
            mCFTM.clearAllCacheList();
            ComponentName mRemoteControl = new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
            if(mAudioManager != null)
            {
                mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControl);
            }

            super.destroy();
        }

        @Override
        public void interrupt()
        {
            // Cleared first so that an error callback already queued for this track will not
            // advance the queue.
            mPlayNextAfterException = false;
            DebugLog.log(TAG+"AudioMediaPlayerThread interrupt()");
            // Closing the stream releases the file descriptor that was given to the Android player
            // for a local or cached file.
            closeFS();
            super.interrupt();
        }

        private void closeFS()
        {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The Android player is given this stream's file descriptor rather than a path. It stays
         * open as a field until the thread is interrupted or setup fails.
         */
        FileInputStream fs = null;

        private void play()
        {
            if (currentAudioFile != null && !currentAudioFile.equals(""))
            {
                RemoteControlManager.getSingletonObject().turnOnOffHeadsetControl(true);
                DebugLog.log(TAG+"play()");
                // Re-arms advance-on-error for this new track, after any earlier interrupt or end
                // of queue cleared it.
                mPlayNextAfterException = true;
                String playUrl = "";
                String newPlayUrl = "";

                // The path decides the route. A path without "http" is treated as a local file
                // even when isLocalFile() is false.
                String playtime = currentAudioFile.getPath();
                // The API is looked up again on each play, so a change of server since
                // construction is picked up. Its server id is passed to the transfer server.
                mMusicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
                String sourceId = "";
                if (mMusicStationAPI != null)
                {
                    sourceId = mMusicStationAPI.getServerId();
                }
                try
                {
                    boolean isLocalFile = currentAudioFile.isLocalFile();
                    if(isLocalFile || !playtime.contains("http"))
                    {
                        playUrl = getFileURL(currentAudioFile);
                    }
                    else
                    {
                        QCL_Server server = null;
                        if (mMusicStationAPI != null) {
                            server = mMusicStationAPI.getServer();
                        }
                        String mediaItempath = currentAudioFile.getFilePath();
                        String realPath = currentAudioFile.getRealPath();
                        DebugLog.log("realPath = "+realPath);
                        // On a TAS device, an automatic TV remote server plays from the local TAS
                        // file system. Other servers still get a MusicStationAPI play URL.
                        if(server != null && QCL_BoxServerUtil.isTASDevice())
                        {
                            // automatic TV remote: play the item from the local TAS path
                            if (server.isTVRemoteByAuto())
                            {
                                if(realPath != null && !realPath.equals("")) {
                                    // The real path comes first. The path is marked local so that
                                    // the local branch below feeds it straight to a player.
                                    playUrl = QCL_BoxServerUtil.getTasLocalRealTransferPath(server, realPath, false);
                                    isLocalFile = true;
                                }else if(mediaItempath != null && !mediaItempath.equals("")) {
                                    // Adds a leading slash to relative paths. For example,
                                    // "Music/a.mp3" becomes getTASLocalPath() + "/Music/a.mp3".
                                    if (!mediaItempath.startsWith("/")) {
                                        mediaItempath = "/" + mediaItempath;
                                    }
                                    playUrl = QCL_BoxServerUtil.getTASLocalPath() + mediaItempath;
                                    isLocalFile = true;
                                }
                                else
                                {
                                    // With no usable path the URL stays empty but is still treated
                                    // as local. setDataSource then decides whether it fails.
                                    playUrl = "";
                                    isLocalFile = true;
                                }
                            }
                            else
                            {
                                mMusicStationAPI.updateSession();
                                playUrl = mMusicStationAPI.getPlayURL(currentAudioFile, false);
                            }
                        }
                        else {
                            // The network check comes before any session or URL request. On
                            // failure the handler pauses playback and reports the error, and this
                            // thread leaves the player alone.
                            if(!mMusicStationAPI.checkNetworkAvailable(mContext, server)) {
                                mAudioPlayerHandler.post(noNetworkHandlingRunnable);
                                return;
                            }

                            mMusicStationAPI.updateSession();
                            playUrl = mMusicStationAPI.getPlayURL(currentAudioFile, false);
                        }
                    }

                    // A thread interrupted or replaced for another track while it fetched the
                    // URL leaves the shared player to the thread of that track.
                    if(isInterrupted() || mCurrentAudioMediaPlayerThread != this)
                    {
                        return;
                    }

                    // Reports status 4 before the player is reset or replaced, so listeners see
                    // the track as not ready during setup.
                    mAudioPlayerHandler.post(deactivateRunnable);

                    // Read once, so one track's setup uses a single setting for every branch
                    // below.
                    boolean httpServerOn = MusicCommonResource.LOCAL_HTTP_SERVER_ON;
                    // The first track creates both players. Later tracks reset the one last used,
                    // so setDataSource can be called on it again.
                    if(mMediaPlayer == null)
                    {
                        mPlayerList.clear();
                        mPlayerList.add(QMediaPlayerFactory.getMediaPlayer(mContext, QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID));
                        mPlayerList.add(QMediaPlayerFactory.getMediaPlayer(mContext, QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC));
                    }
                    else {
                        mMediaPlayer.reset();
                    }

                    String extension = currentAudioFile.getExtension();

                    // PLAYBACK_PLAYER 2 forces VLC and 1 forces the Android player. Any other
                    // value picks VLC when it supports the extension and the Android player
                    // otherwise.
                    if(MS_DefineValue.PLAYBACK_PLAYER == 2)
                    {
                        mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC -1);
                        DebugLog.log(TAG+"Using VLC decoder");
                        mHandler.sendEmptyMessage(MESSAGE_DECODER_VLCLIB);
                    }
                    else if(MS_DefineValue.PLAYBACK_PLAYER == 1)
                    {
                        mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID -1);
                        DebugLog.log(TAG+"Using Media player");
                        mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);
                    }
                    else
                    {
                        // use VLC when it supports the format, otherwise the Android media player
                        if(QMediaPlayerFactory.checkSupportFormat(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC, extension))
                        {
                            mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC-1);
                            DebugLog.log(TAG+"Using VLC decoder");
                            mHandler.sendEmptyMessage(MESSAGE_DECODER_VLCLIB);
                        }
                        else
                        {
                            mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID -1);
                            DebugLog.log(TAG+"Using Media player");
                            mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);
                        }
                    }

                    // The next entry is found by identity (==), not equals. It stays null when the
                    // current entry is last or is not in the queue.
                    QCL_AudioEntry nextPlayFile = null;
                    for(int i=0; i<mAudioList.size(); i++)
                    {
                        if(currentAudioFile == mAudioList.get(i))
                        {
                            if(i+1 < mAudioList.size())
                                nextPlayFile = mAudioList.get(i+1);
                            break;
                        }
                    }

                    if(isLocalFile)
                    {
                        // On devices other than TAS, when a next track exists, the file is routed
                        // through the local transfer server if it is on. The next track's URL and
                        // cache name are passed along only when that track is remote and not
                        // live-transcoded.
                        if(nextPlayFile != null && !QCL_BoxServerUtil.isTASDevice())
                        {
                            if(httpServerOn)
                            {
                                if(!nextPlayFile.isLocalFile() && !isSupportRTT(nextPlayFile))
                                {
                                    String transPlayUrl = "";
                                    if(mMusicStationAPI != null)
                                    {
                                        transPlayUrl = mMusicStationAPI.getPlayURL(nextPlayFile, true);
                                    }
                                    playUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, transPlayUrl, getCacheFileName(nextPlayFile), sourceId);
                                }
                                else
                                {
                                    playUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, sourceId);
                                }
                            }

                            // When the transfer server is off, playUrl is still the plain local
                            // path here.
                            mMediaPlayer.setDataSource(playUrl);
                        }
                        else
                        {
                            if(QMediaPlayerFactory.getPlayerType(mMediaPlayer) == QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {
                                File audioFile = new QCL_File(mContext, playUrl);
                                fs = new FileInputStream(audioFile);
                                mMediaPlayer.setDataSource(fs.getFD());
                            }
                            else
                            {
                                playUrl = "file://"+playUrl;
                                mMediaPlayer.setDataSource(playUrl);
                            }
                        }
                        // A local file can be seeked directly, so an offset of 30 s becomes a
                        // pending seek to 30000 ms and the offset is cleared. Otherwise
                        // getCurrentPosition would add it a second time.
                        if(mSeekOffsetSec > 0) {
                            mPlayThenSeekPos = mSeekOffsetSec * 1000;
                            mSeekOffsetSec = 0;
                        }
                        // With this false, seek() moves the player directly instead of restarting
                        // the stream.
                        mIsRRT = false;
                    }
                    else
                    {
                        // Live transcoding applies only when isSupportRTT allows it. The source
                        // URL is changed to request a transcoded format, and the player is chosen
                        // to match that format.
                        if(isSupportRTT(currentAudioFile))
                        {
                            if(playUrl.contains("&mode=dl"))
                            {
                                QCL_Session session = null;
                                if (mQmediaConnectionHelper != null) {
                                    session = mQmediaConnectionHelper.getMusicSession(new QBW_CommandResultController());
                                }

                                // When the session's firmware version falls between the two bounds
                                // by compareNASFWversion, MP3 with the Android player is used,
                                // whatever REALTIME_TRANSCODE_FORMAT says.
                                if(session != null && (QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0) && QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", session.getFirmwareVersion()) < 0) {
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_MP3);
                                    playUrl = playUrl.replace("&mode=dl", "&tt=mp3");
                                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID - 1);
                                    mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);
                                    extension = "mp3";
                                } else if(MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 0)
                                {
                                    DebugLog.log(TAG+"Transcode to MP3");
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_MP3);
                                    playUrl = playUrl.replace("&mode=dl", "&tt=mp3");
                                    extension = "mp3";
                                }
                                else if(MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 1)
                                {
                                    DebugLog.log(TAG+"Transcode to WAV");
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_WAV);
                                    playUrl = playUrl.replace("&mode=dl", "&tt=wav");
                                    extension = "wav";
                                }
                                else if(MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 2)
                                {
                                    DebugLog.log(TAG+"Transcode to FLV");
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_FLV);
                                    playUrl = playUrl.replace("&mode=dl", "");
                                    extension = "flv";

                                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC -1);
                                    DebugLog.log(TAG+"Using VLC decoder");
                                    mHandler.sendEmptyMessage(MESSAGE_DECODER_VLCLIB);
                                }
                                else
                                {
                                    // With an unknown format the URL is left as it is and the
                                    // cache name gets no suffix.
                                    extension = "";
                                }
                            }
                            else
                            {
                                QCL_Session session = null;
                                if (mQmediaConnectionHelper != null) {
                                    session = mQmediaConnectionHelper.getMusicSession(new QBW_CommandResultController());
                                }
                                if(session != null && (QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0) && QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", session.getFirmwareVersion()) < 0) {
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_MP3);
                                    playUrl = playUrl.replace("&mode=dl", "&tt=mp3");
                                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID - 1);
                                    mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);
                                    extension = "mp3";
                                } else if(MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 0)
                                {
                                    DebugLog.log(TAG+"Transcode to MP3");
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_MP3);
                                    playUrl = playUrl + "&tt=mp3";
                                    extension = "mp3";
                                }
                                else if(MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 1)
                                {
                                    DebugLog.log(TAG+"Transcode to WAV");
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_WAV);
                                    playUrl = playUrl + "&tt=wav";
                                    extension = "wav";
                                }
                                else if(MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 2)
                                {
                                    DebugLog.log(TAG+"Transcode to FLV");
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_FLV);
                                    playUrl = "" + playUrl;
                                    extension = "flv";

                                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC -1);
                                    DebugLog.log(TAG+"Using VLC decoder");
                                    mHandler.sendEmptyMessage(MESSAGE_DECODER_VLCLIB);
                                }
                                else
                                {
                                    extension = "";
                                }
                            }

                            // The format is appended with no dot. For example, a cache name X with
                            // MP3 gives the path Xmp3. Each transcode format therefore has its own
                            // cache file.
                            String cacheFilePath = getCacheFileName(currentAudioFile) + extension;
                            File cacheFile = new QCL_File(mContext, cacheFilePath);

                            // A complete, non-empty cached transcode is played from disk, just as
                            // a local file is.
                            if(cacheFile.isFile() && cacheFile.exists() && cacheFile.length() > 0) {
                                if(QMediaPlayerFactory.getPlayerType(mMediaPlayer) == QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {
                                    fs = new FileInputStream(cacheFile);
                                    mMediaPlayer.setDataSource(fs.getFD());
                                }
                                else
                                {
                                    cacheFilePath = "file://"+cacheFilePath;
                                    mMediaPlayer.setDataSource(cacheFilePath);
                                }
                                // As for a local file, the offset becomes a seek after start.
                                if(mSeekOffsetSec > 0) {
                                    mPlayThenSeekPos = mSeekOffsetSec * 1000;
                                    mSeekOffsetSec = 0;
                                }
                                mIsRRT = false;
                            }
                            else {
                                // Without a cache the transcoded stream starts at the offset on
                                // the server. For example, an offset of 45 adds "&ss=45", and
                                // getCurrentPosition later adds 45000 ms to the player's position.
                                playUrl = playUrl + "&ss=" + mSeekOffsetSec;
                                if(httpServerOn) {
                                    newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, cacheFilePath, false, sourceId);
                                } else {
                                    newPlayUrl = playUrl;
                                }
                                mMediaPlayer.setDataSource(newPlayUrl);
                                // From here on, seek() restarts the stream with a new &ss value
                                // instead of seeking the player.
                                mIsRRT = true;
                            }
                            DebugLog.log(TAG+"AudioMediaPlayerThread newPlayUrl: "+newPlayUrl);

                        }
                        else
                        {
                            // Remote playback without transcoding uses the same next-track routing
                            // as local files. Here the current track's cache name is also given to
                            // the transfer server, and the next URL is requested with false.
                            if(nextPlayFile != null && !QCL_BoxServerUtil.isTASDevice())
                            {
                                if(httpServerOn)
                                {
                                    if(!nextPlayFile.isLocalFile())
                                    {
                                        String transPlayUrl = "";
                                        if(mMusicStationAPI != null)
                                        {
                                            transPlayUrl = mMusicStationAPI.getPlayURL(nextPlayFile, false);
                                        }
                                        newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, getCacheFileName(currentAudioFile), transPlayUrl, getCacheFileName(nextPlayFile), sourceId);
                                    }
                                    else
                                    {
                                        newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, getCacheFileName(currentAudioFile), sourceId);
                                    }
                                }
                                else
                                {
                                    newPlayUrl = playUrl;
                                }

                                mMediaPlayer.setDataSource(newPlayUrl);
                            }
                            else
                            {
                                // On TAS devices, or for the last track, an existing cache file
                                // for this entry is played directly. Otherwise the stream is
                                // played, through the transfer server when it is on.
                                File cacheFile = getCacheFile(currentAudioFile);
                                if (cacheFile != null && cacheFile.exists()){
                                    if(QMediaPlayerFactory.getPlayerType(mMediaPlayer) == QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {
                                        fs = new FileInputStream(cacheFile);
                                        mMediaPlayer.setDataSource(fs.getFD());
                                    }
                                    else
                                    {
                                        String cacheFileUrl = "file://"+cacheFile.getPath();
                                        mMediaPlayer.setDataSource(cacheFileUrl);
                                    }
                                }
                                else {
                                    if(httpServerOn) {
                                        newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, getCacheFileName(currentAudioFile), sourceId);
                                    } else {
                                        newPlayUrl = playUrl;
                                    }
                                    mMediaPlayer.setDataSource(newPlayUrl);
                                }
                            }

                            DebugLog.log(TAG+"AudioMediaPlayerThread MEDIAPLAYER_TYPE:"+ QMediaPlayerFactory.getPlayerType(mMediaPlayer));
                            DebugLog.log(TAG+"AudioMediaPlayerThread newPlayUrl: "+newPlayUrl);

                            mIsRRT = false;
                        }

                        DebugLog.log(TAG+"AudioMediaPlayerThread playUrl: "+playUrl);
                    }

                    // The stream type and all five listeners are set on whichever of the two
                    // players was selected for this track, because the selection can change from
                    // track to track.
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    mMediaPlayer.setOnCompletionListener(audioPlayCompletedEvent);
                    mMediaPlayer.setOnPreparedListener(audioPreparedEvent);
                    mMediaPlayer.setOnInfoListener(audioInfoEvent);
                    mMediaPlayer.setOnErrorListener(audioErrorEvent);
                    mMediaPlayer.setOnBufferingUpdateListener(audioBufferingUpdateEvent);

                    // Returns without waiting. audioPreparedEvent continues the sequence, and
                    // audioErrorEvent handles failures that come later.
                    mMediaPlayer.prepareAsync();
                    DebugLog.log(TAG+"AudioMediaPlayerThread prepareAsync: ");
                }
                catch(Exception e)
                {
                    DebugLog.log(e);
                    DebugLog.logE("AudioMediaPlayerThread Exception play audio");

                    mAudioPlayerHandler.post(errorHandlingRunnable);

                    closeFS();
                }
            }
        }

        /**
         * Same location as getCacheFileName, but returned as a File. Neither method adds a format
         * suffix.
         */
        private File getCacheFile(QCL_AudioEntry qcl_audioEntry)
        {
            String cachePathDir = QCL_StorageHelper.getCacheDirectory(mContext).getPath();
            String cacheFileName = MusicCommonResource.getCahceFileNameSha256(qcl_audioEntry);

            return new QCL_File(mContext, cachePathDir, cacheFileName);
        }

        private String getCacheFileName(QCL_AudioEntry qcl_audioEntry)
        {
            String cachePathDir = QCL_StorageHelper.getCacheDirectory(mContext).getPath();
            String cacheFileName = MusicCommonResource.getCahceFileNameSha256(qcl_audioEntry);

            return cachePathDir+File.separator+cacheFileName;
        }

        /**
         * Returns the path unchanged when it already ends with the extension, with or without a
         * leading dot. Otherwise it joins path and file name with one slash. For example, path
         * "/music" and name "a.mp3" give "/music/a.mp3". A null entry gives "".
         */
        private String getFileURL(QCL_AudioEntry qcl_audioEntry)
        {
            String playUrl = "";
            if (qcl_audioEntry != null) {

                String fileExtension = qcl_audioEntry.getExtension();
                if (fileExtension.contains(".")) {
                    if (qcl_audioEntry.getPath().endsWith(fileExtension)) {
                        return qcl_audioEntry.getPath();
                    }
                } else {
                    if (qcl_audioEntry.getPath().endsWith("." + fileExtension)) {
                        return qcl_audioEntry.getPath();
                    }
                }
                String slash = "";
                String path = qcl_audioEntry.getPath();
                if (!path.endsWith("/")) {
                    slash = "/";
                }
                String fileName = qcl_audioEntry.getFileName();
                playUrl = path + slash + fileName;
            }

            return playUrl;
        }
    }

    /**
     * Registers the media button receiver. release() unregisters it.
     */
    public AudioPlayerController(Context context) {
        mContext = context;
        mQmediaConnectionHelper = QmediaConnectionHelper.getSingletonObject();
        // The same AudioManager serves the media button registration and all the volume methods.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        ComponentName mRemoteControl = new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControl);
        RemoteControlManager.getSingletonObject().init(mContext);
        mMusicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
        // The cache task manager is created once here and cleared by release() and by the thread's
        // destroy().
        mCFTM = new CacheFileTaskManager(mContext);
    }

    /**
     * All status changes pass through here, from the caller, the player thread or the handler. The
     * listener is called on whichever thread makes the change.
     */
    private void updatePlayerStatus(int status)
    {
        mAudioPlayerStatus = status;
        if (mAudioPlayerStatusListener != null)
        {
            mAudioPlayerStatusListener.onPlayerStatusChanged(status);
        }
    }

    /**
     * Finds the current index by identity, using 0 when the entry is not found. If a later entry
     * exists, it skips forward with the next track forced. On the last entry (for example index 2
     * of 3) or an empty queue, it stops, clears the current entry, disables further auto-advance,
     * reports error -2 and sets status 0.
     */
    private void exceptionHandle()
    {
        DebugLog.log(TAG + "exceptionHandle()");
        int playedTimes = 0;
        //Mark if it is the last file on the MusicList
        boolean markForEnd = false;

        for(int i = 0; i < mAudioList.size(); i++)
        {
            if(mCurrentAudioFile == mAudioList.get(i))
            {
                playedTimes = i;
                break;
            }
        }

        if(playedTimes < mAudioList.size() - 1)
        {
            markForEnd = false;
        } else {
            markForEnd = true;
        }

        if(!markForEnd)
        {
            next(true);
        }
        else
        {
            stopMediaPlayer();
            mCurrentAudioFile = null;
            mPlayNextAfterException = false;

            if(mAudioPlayerErrorListener != null)
            {
                mAudioPlayerErrorListener.onAudioError(-2, 0);
            }

            updatePlayerStatus(0);
        }
    }

    /**
     * Resumes a paused track when a thread exists, otherwise restarts the current entry with the
     * stored offset. See playback().
     */
    @Override
    public void play()
    {
        playback();
    }

    @Override
    public void play(QCL_AudioEntry qcl_audioEntry)
    {
        playback(qcl_audioEntry);
    }

    @Override
    public void play(QCL_AudioEntry qcl_audioEntry, int startPos)
    {
        playback(qcl_audioEntry, startPos);
    }

    @Override
    public void pause()
    {
        pauseMediaPlayer();
    }

    @Override
    public void stop()
    {
        stopMediaPlayer();
    }

    /**
     * Forces the next track, so repeat-one does not replay the same entry. At the end of the
     * queue, without repeat-all, the player is not stopped. Only the status is set to 3 if nothing
     * is playing.
     */
    @Override
    public void next()
    {
        next(false);
    }

    @Override
    public void previous()
    {
        // Defaults to index 0 when the current entry is not found by identity, so going back from
        // an unknown entry behaves as going back from the first one.
        int playedTimes = 0;

        for(int i = 0; i < mAudioList.size(); i++)
        {
            if(mCurrentAudioFile == mAudioList.get(i))
            {
                playedTimes = i;
                break;
            }
        }

        if(mAudioList.size() > 0 && playedTimes == mAudioList.size())
        {
            DebugLog.log(TAG+"cannot find correct index");
        }
        DebugLog.log(TAG+"Current Audio Index: "+playedTimes);

        if(mCurrentAudioFile != null && mCurrentAudioFile.getTitle() != null)
        {
            DebugLog.log("Current Audio File: "+mCurrentAudioFile.getTitle());
            DebugLog.log(TAG+"Audio List Size: "+mAudioList.size());

        }

        QCL_AudioEntry nextAudioFile = null;

        // Shuffle picks a random entry other than the current one and does not depend on the
        // position.
        if(mCurrentShuffleStatus == 1 && !mAudioList.isEmpty())
        {
            int randNext = getRandomIndex();
            nextAudioFile = mAudioList.get(randNext);
        }
        else if(playedTimes - 1 >= 0)
        {
            nextAudioFile = mAudioList.get(playedTimes - 1);
        }
        else
        {
            // At the first entry, going back wraps to the last entry only in repeat-all mode.
            // Repeat-one has no effect on previous().
            int mLoopingState = mCurrentAudioLoopStatus;
            // 2: repeat the whole list
            if (mLoopingState == 2 && !mAudioList.isEmpty()) {
                nextAudioFile = mAudioList.get(mAudioList.size()-1);
            } else {
                if(mMediaPlayer != null && mMediaPlayer.isPlaying() == false)
                {
                    updatePlayerStatus(3);
                }
                return;
            }
        }

        if(nextAudioFile != null)
        {
            DebugLog.log(TAG+"Previous Audio File: "+nextAudioFile.getFileName());
        }
        play(nextAudioFile);
    }

    /**
     * Stops the player, then empties the queue, which also interrupts the player thread. It
     * cancels pending handler work and drops the thread, so no runnable from the old track runs
     * afterwards.
     */
    @Override
    public void reset()
    {
        stopMediaPlayer();
        mCurrentAudioFile = null;
        clearPlaylist();
        updatePlayerStatus(0);
        removeAllCallbacks();
        if (mCurrentAudioMediaPlayerThread != null)
        {
            mCurrentAudioMediaPlayerThread.interrupt();
            mCurrentAudioMediaPlayerThread = null;
        }
    }

    @Override
    public void release()
    {
        // The cache list is cleared before reset. Then both players are released and the media
        // button receiver that the constructor registered is unregistered.
        mCFTM.clearAllCacheList();
        reset();
        releaseMediaPlayer();
        mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName()));
    }

    /**
     * The flag is applied to the current player at once. onPrepared applies it again for each new
     * track.
     */
    @Override
    public void setRepeatMode(int repeatStatus)
    {
        mCurrentAudioLoopStatus = repeatStatus;
        if(mMediaPlayer != null)
        {
            if(repeatStatus == 1)
            {
                mMediaPlayer.setLooping(true);
            } else {
                mMediaPlayer.setLooping(false);
            }
        }
    }

    @Override
    public void setShuffleMode(int shuffleStatus)
    {
        mCurrentShuffleStatus = shuffleStatus;
    }

    @Override
    public void setPlayerStatusListener(AudioPlayerStatusListener audioPlayerStatusListener)
    {
        mAudioPlayerStatusListener = audioPlayerStatusListener;
    }

    @Override
    public void setErrorListener(AudioErrorListener audioErrorListener)
    {
        mAudioPlayerErrorListener = audioErrorListener;
    }

    @Override
    public int getPlayerStatus()
    {
        return mAudioPlayerStatus;
    }

    @Override
    public void deinitStatus() {

    }

    /**
     * Returns true, so seek() never exits through its -1 guard.
     */
    @Override
    public boolean canSeek()
    {
        return true;
    }

    /**
     * Reading the current entry also selects the first queued entry when none is set.
     */
    @Override
    public QCL_AudioEntry getCurrentPlaybackFile()
    {
        if(mCurrentAudioFile == null && mAudioList.size() > 0)
        {
            mCurrentAudioFile = mAudioList.get(0);
        }
        return mCurrentAudioFile;
    }

    /**
     * The queue and current entry are cleared before the thread is interrupted, so the interrupted
     * thread has no entry left to fall back on.
     */
    @Override
    public void clearPlaylist()
    {
        if(mAudioList != null)
        {
            mAudioList.clear();
            mCurrentAudioFile = null;
        }

        interruptAudioPlayerThread();
    }

    /**
     * In stream mode the stream restarts at whole seconds, so 95500 ms becomes offset 95, and 0 is
     * returned. Otherwise the position is clamped to [0, duration] and the clamped value is
     * returned, so -5 gives 0. With no player it returns 0.
     */
    @Override
    public int seek(int msec)
    {
        if(!canSeek())
            return -1;

        if(mIsRRT)
        {
            playback(msec/1000);
        }
        else if(mMediaPlayer != null)
        {
            if(msec < 0)
            {
                msec = 0;
            }

            if(msec > getDuration())
            {
                msec = getDuration();
            }
            mMediaPlayer.seekTo(msec);
            return msec;
        }
        return 0;
    }

    @Override
    public int getRepeatMode()
    {
        return mCurrentAudioLoopStatus;
    }

    @Override
    public int getShuffleMode()
    {
        return mCurrentShuffleStatus;
    }

    @Override
    public void connectDevice(String serverAddress, String accountName) {

    }

    @Override
    public void disconnectDevice(String serverAddress, String accountName) {

    }

    @Override
    public void setHandlerCallback(Handler handler) {
        //Do nothing.
    }

    @Override
    public void addPlaylistItems(ArrayList<QCL_AudioEntry> audioList, int action) {
        // Synchronized on the controller, like the other queue edits and the player start, pause,
        // stop and release methods.
        synchronized (this) {
            // Action 1 inserts right after the current entry. For example, with [A,B,C], current B
            // and [X], the result is [A,B,X,C]. If the current entry is not found, insertion is at
            // index 0. If the current entry is last, the items are appended.
            if (action == 1) {
                // add to the next slot
                int playOrder = -1;
                int mQueueSize = 0;
                if (mAudioList != null) {
                    mQueueSize = mAudioList.size();
                    if (mCurrentAudioFile != null) {
                        for (int i = 0; i < mQueueSize; i++) {
                            if (mCurrentAudioFile == mAudioList.get(i)) {
                                playOrder = i;
                                break;
                            }
                        }
                    }
                    if (playOrder + 1 < mQueueSize) {
                        addToPlayList(audioList, playOrder + 1);
                    } else {
                        if (mQueueSize == 0) {
                            addToPlayList(audioList, 0);
                        } else {
                            addToPlayList(audioList, Integer.MAX_VALUE);
                        }
                    }
                }
            } else if (action == 0) {
                // add to the beginning of the queue
                addToPlayList(audioList, 0);
            } else {
                // add to the end of the queue
                addToPlayList(audioList, Integer.MAX_VALUE);
            }
            // The listener is told about the change before any current entry is chosen.
            notifyChange(65536);
            // When nothing was current, the first entry becomes current and status 3 is reported.
            // Playback does not start.
            if (mCurrentAudioFile == null) {
                mCurrentAudioFile = mAudioList.get(0);
                updatePlayerStatus(3);
            }
        }
    }

    /**
     * Each given entry is removed once, matched by identity and searched from the end. If the
     * current entry is removed, playItem plays whatever now sits at its old index. For example,
     * deleting current B from [A,B,C] plays C, and deleting current C plays A.
     */
    @Override
    public void deletePlaylistItems(ArrayList<QCL_AudioEntry> audioList) {
        synchronized (this) {
            int playOrder = -1;
            int listPos = 0;
            if (audioList != null && audioList.size() > 0) {
                for (QCL_AudioEntry audioEntry : audioList) {
                    for (listPos = mAudioList.size() - 1; listPos >= 0; listPos--) {
                        if (audioEntry == mAudioList.get(listPos)) {
                            mAudioList.remove(listPos);
                            // if it matches with the current one
                            if (audioEntry == mCurrentAudioFile) playOrder = listPos;
                            break;
                        }
                    }
                }
            }
            // An emptied queue is cleared through clearPlaylist, which also interrupts the player
            // thread. If the current entry was among those removed, playItem then stops the
            // player.
            if (mAudioList.size() == 0) {
                clearPlaylist();
            }
            // if current one has been del, re-play from the same playOrder
            if (playOrder > -1) {
                playItem(playOrder);
            }
        }
    }

    /**
     * Returns the live queue object, not a copy. The first call after initStatus also reports
     * status 12 once, without changing mAudioPlayerStatus.
     */
    @Override
    public ArrayList<QCL_AudioEntry> getPlaylist() {
        ArrayList<QCL_AudioEntry> returnAudioList = mAudioList;
        if(!mPlayerStatusReady) {
            mPlayerStatusReady = true;
            if (mAudioPlayerStatusListener != null) {
                mAudioPlayerStatusListener.onPlayerStatusChanged(12);
            }
        }
        return returnAudioList;
    }

    @Override
    public int getDuration() {
        int audiolen = 0;
        // For a live transcoded stream the length is read from the entry's stored play time
        // instead of the player's duration. An empty string gives 0.
        if(mIsRRT)
        {
            String duration_string = "0";
            if(mCurrentAudioFile != null)
            {
                duration_string = mCurrentAudioFile.getAudioPlayTime();
            }

            if ( duration_string != null ) {
                if(!duration_string.equals(""))
                    audiolen = Integer.parseInt(duration_string);
                else
                    audiolen = Integer.parseInt("0");
            }
        }
        else {
            try {
                if (mMediaPlayer != null) {
                    // The player is asked for the duration only while playing, or at status 1 or
                    // 2. Otherwise the entry's stored play time is used. Parse or player
                    // exceptions are logged and give 0.
                    if (mMediaPlayer.isPlaying() || mAudioPlayerStatus == 2
                            || mAudioPlayerStatus == 1) {
                        audiolen = mMediaPlayer.getDuration();
                    } else {
                        String duration_string = "0";
                        if (mCurrentAudioFile != null) {
                            duration_string = mCurrentAudioFile.getAudioPlayTime();
                        }

                        if (duration_string != null) {
                            if (!duration_string.equals(""))
                                audiolen = Integer.parseInt(duration_string);
                            else
                                audiolen = Integer.parseInt("0");
                        }
                    }

                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return audiolen;
    }

    @Override
    public int getCurrentPosition() {
        int pos = 0;

        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying() || mAudioPlayerStatus == 2
                        || mAudioPlayerStatus == 1) {
                    // The stream offset is added back. For example, a stream started with &ss=60
                    // and played for 5000 ms reports 65000.
                    pos = mMediaPlayer.getCurrentPosition() + mSeekOffsetSec * 1000;
                } else {
                    // When not playing, only a live transcoded stream reports its start offset.
                    // All other cases report 0.
                    if(mIsRRT)
                    {
                        pos = mSeekOffsetSec * 1000;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return pos;
    }

    @Override
    public void changeAudioListData(int listPos, QCL_AudioEntry audioEntry) {
        // Replaces the entry in place. An index outside the queue makes ArrayList.set throw.
        if (mAudioList != null) mAudioList.set(listPos, audioEntry);
    }

    @Override
    public void setVolume(int volume) {
        // Clamps to the stream's range, so with a maximum of 15 a request of 20 sets 15 and -3
        // sets 0. Flag 0 shows no volume UI.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (volume > maxVolume) volume = maxVolume;
        else if(volume < 0) volume = 0;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean isPlaying() {
        return (mMediaPlayer != null && mMediaPlayer.isPlaying());
    }

    @Override
    public void changePlaylistAndPlay(ArrayList<QCL_AudioEntry> audioList, QCL_AudioEntry audioEntry, int startPos) {
        // The existing list object is refilled rather than replaced, so references obtained from
        // getPlaylist see the new contents. startPos is in milliseconds.
        synchronized (this) {
            if (mAudioList == null) mAudioList = new ArrayList<>();
            mAudioList.clear();
            mAudioList.addAll(audioList);
            notifyChange(65536);
            play(audioEntry, startPos);
        }
    }

    @Override
    public boolean isNowPlayinglistReady() {
        return mNowPlayingListReady;
    }

    @Override
    public boolean isPlayerStatusReady() {
        return mPlayerStatusReady;
    }

    /**
     * Pairs with getPlaylist. After this call, the next getPlaylist reports status 12 once and
     * marks the status ready again.
     */
    @Override
    public void initStatus() {
        mPlayerStatusReady = false;
    }

    @Override
    public void initController()
    {
        // Fetches the MusicStationAPI again, as the constructor and each play() do.
        mMusicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
    }

    @Override
    public void volumeUp() {
        if(mAudioManager == null)
            return;

        // Raises the level by one step and clamps it at the maximum. The adjust call then changes
        // the level by 0 with FLAG_SHOW_UI, so only the system volume UI is shown.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume++;
        if(currentVolume > maxVolume)
        {
            currentVolume = maxVolume;
        }
        DebugLog.log("audioVolumeUp: Max: " + maxVolume + "currentVolume: " + currentVolume);

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public void volumeDown() {
        if(mAudioManager == null)
            return;

        // Lowers the level by one step and clamps it at 0. The adjust call only shows the volume
        // UI.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume--;
        if(currentVolume < 0)
        {
            currentVolume = 0;
        }

        DebugLog.log("audioVolumeDown: Max: " + maxVolume + "currentVolume: " + currentVolume);

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    private void playback()
    {
        // Status 2 is what pauseMediaPlayer sets, so with a live thread this resumes in place.
        // Otherwise the current entry restarts with the stored offset.
        if(mCurrentAudioMediaPlayerThread != null && mAudioPlayerStatus == 2)
        {
            playMediaPlayer();
        }
        else if(mCurrentAudioFile != null)
        {
            playback(mCurrentAudioFile, -1, mSeekOffsetSec);
        }
    }

    /**
     * Restarts the current entry at an offset in seconds. seek() uses this for live transcoded
     * streams.
     */
    private void playback(int offset) {

        if(mCurrentAudioFile != null)
        {
            playback(mCurrentAudioFile, -1, offset);
        }
    }

    private void playback(QCL_AudioEntry audioFile)
    {
        playback(audioFile, -1);
    }

    private void playback(QCL_AudioEntry audioFile, int startPos)
    {
        playback(audioFile, startPos, 0);
    }

    /**
     * startPos is in milliseconds and applied after start. offset is in seconds and becomes &ss
     * for a transcoded stream or a pending seek for files. Preparation is scheduled 100 ms later
     * on the handler.
     */
    private void playback(QCL_AudioEntry audioFile, int startPos, int offset)
    {
        if(audioFile == null)
        {
            return;
        }

        try {
            // Runs before mCurrentAudioFile is replaced, so getDuration reads the track that was
            // current until now. An offset within a second of the end is dropped. With a duration
            // of 180000, offset 179 becomes 0 and 178 is kept. A duration of 0 always drops the
            // offset.
            if((offset+1)*1000 >= getDuration())
                offset = 0;

            if(mCurrentAudioMediaPlayerThread != null)
            {
                // Stops and resets the player and interrupts the old thread before the new entry
                // becomes current.
                interruptAudioPlayerThread();
            }
            mCurrentAudioFile = audioFile;
            // Cancels a playRunnable that is still pending, so rapid successive calls start only
            // the last requested track.
            mAudioPlayerHandler.removeCallbacks(playRunnable);
            updatePlayerStatus(4);
            String extension = "";
            if(mCurrentAudioFile != null)
            {
                extension = mCurrentAudioFile.getExtension();
            }
            // An extension the app does not support at all is rejected. The toast handler then
            // skips to the next track after one second.
            if(!QMediaPlayerFactory.checkAPPSupportFormat(QMediaPlayerFactory.SUPPORT_FORMAT_TYPE_ALL, extension))
            {
                mHandler.sendEmptyMessage(MESSAGE_UNSUPPORT_FORMAT);
                updatePlayerStatus(3);
                return;
            }
            if(isSupportRTT(audioFile)) {
                // realtime transcoding needs a format the APP can transcode
                if(!QMediaPlayerFactory.checkAPPSupportFormat(QMediaPlayerFactory.SUPPORT_FORMAT_TYPE_TRANSCODE, extension))
                {
                    mHandler.sendEmptyMessage(MESSAGE_UNSUPPORT_FORMAT);
                    updatePlayerStatus(3);
                    return;
                }
            }
            mPlayThenSeekPos = startPos;
            mSeekOffsetSec = offset;
            mAudioPlayerHandler.postDelayed(playRunnable, 100);
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
    }
    /**
     * Only remote entries qualify, and only when the preference "pref_music_rtt_on" is 1. MP3, WAV
     * and FLV, compared without regard to case, are never transcoded. A null extension counts as
     * transcodable.
     */
    public boolean isSupportRTT(QCL_AudioEntry audioItem) {
        if(audioItem == null) return false;

        if (audioItem.isLocalFile() == false) {
            int rttOn = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("pref_music_rtt_on", 0);
            if (rttOn != 1) return false;
            String extension = audioItem.getExtension();
            if(extension != null && (
                    extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("flv"))) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Status 1 is reported even when the player was already playing.
     */
    private synchronized void playMediaPlayer()
    {
        if(mMediaPlayer != null)  {
            if(!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
            updatePlayerStatus(1);
        }
    }
    private synchronized void pauseMediaPlayer()
    {
        if (mMediaPlayer != null)  {
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            updatePlayerStatus(2);
        }
    }

    /**
     * Uses mMediaPlayer as the loop variable to stop and release every player in mPlayerList.
     * mPlayerList keeps the released objects, but mMediaPlayer becomes null, so the next play()
     * fills the list with new players.
     */
    private synchronized void releaseMediaPlayer()
    {
        if(mMediaPlayer != null)
        {
            if(mPlayerList.size() > 0)
            {
                for(int i=0; i<mPlayerList.size(); i++)
                {
                    mMediaPlayer = mPlayerList.get(i);
                    if(mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    mMediaPlayer.release();
                }
            }
            mMediaPlayer = null;
            updatePlayerStatus(0);
        }
    }

    /**
     * Pauses first, then calls stop unless the status is already 3 or 0. IllegalStateException is
     * only logged. Status 3 is reported even when there is no player.
     */
    private synchronized void stopMediaPlayer()
    {
        if(mMediaPlayer != null)
        {
            try {
                if(mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
                if(mAudioPlayerStatus != 3 && mAudioPlayerStatus != 0) {
                    mMediaPlayer.stop();
                }
            }
            catch (IllegalStateException e) {
                DebugLog.log(e);
            }
        }
        updatePlayerStatus(3);
    }

    /**
     * Two-argument form with forceNext=true. Used by error handling and the delayed skip after an
     * unsupported format.
     */
    private void next(boolean onCompletion)
    {
        next(onCompletion, true);
    }
    /**
     * Finds the current index by identity, defaulting to 0. Repeat-one replays that index unless
     * forced. Shuffle picks at random. Otherwise it moves to index+1. For example, with 4 entries
     * at index 3, repeat-all wraps to 0. With no repeat, a completion stops the player and a
     * manual skip only sets status 3 if nothing is playing.
     */
    public void next(boolean onCompletion, boolean forceNext)
    {
        int playedTimes = 0;

        for(int i = 0; i < mAudioList.size(); i++)
        {
            if(mCurrentAudioFile == mAudioList.get(i))
            {
                playedTimes = i;
                break;
            }
        }

        if(mAudioList.size() > 0 && playedTimes == mAudioList.size())
        {
            DebugLog.log(TAG+"cannot find correct index");
        }
        DebugLog.log(TAG+"Current Audio Index: "+playedTimes);
        QCL_AudioEntry nextAudioFile = null;

        if(mCurrentAudioFile != null && mCurrentAudioFile.getTitle() != null)
        {
            DebugLog.log("Current Audio File: "+mCurrentAudioFile.getTitle());
            DebugLog.log("AudioPlayerController - Audio List Size: "+mAudioList.size());

        }
        // repeat-one keeps the current track unless the next one is forced
        if(mCurrentAudioLoopStatus == 1 && !forceNext){
            nextAudioFile = mAudioList.get(playedTimes);

        } else if(mCurrentShuffleStatus == 1 && !mAudioList.isEmpty())
        {
            int randNext = getRandomIndex();
            nextAudioFile = mAudioList.get(randNext);
        } else if(playedTimes + 1 < mAudioList.size()) {
            nextAudioFile = mAudioList.get(playedTimes + 1);
        } else {
            //end of play queue
            int mLoopingState = mCurrentAudioLoopStatus;
            if (mLoopingState == 2 && !mAudioList.isEmpty()) {
                nextAudioFile = mAudioList.get(0);
            } else {
                if(onCompletion)
                {
                    stopMediaPlayer();
                } else {
                    if(mMediaPlayer != null && mMediaPlayer.isPlaying() == false)
                    {
                        updatePlayerStatus(3);
                    }
                }
                return;
            }
        }

        if(nextAudioFile != null)
        {
            DebugLog.log(TAG+"Next Audio File: "+nextAudioFile.getFileName());
            play(nextAudioFile);
        }
    }

    /**
     * The player is stopped and reset before the thread is interrupted, so the next thread can set
     * a new data source. The thread field is left for the caller to replace or clear.
     */
    private void interruptAudioPlayerThread()
    {
        if(mMediaPlayer != null) {
            stopMediaPlayer();
            mMediaPlayer.reset();
        }
        AudioMediaPlayerThread curAudioMediaPlayerThread = mCurrentAudioMediaPlayerThread;
        if(curAudioMediaPlayerThread != null)
        {
            curAudioMediaPlayerThread.interrupt();
        }
    }

    /**
     * Picks a random index in [0, size) and moves it one step off the current index when the queue
     * has more than one entry. For example, with 5 entries, current 4 and a draw of 4, it gives 3.
     * With current 2 and a draw of 2, it gives 3. An empty queue gives 0.
     */
    private int getRandomIndex()
    {
        int randNext = 0;
        int playIndex = 0;
        if(mAudioList != null && mAudioList.size() > 0)
        {
            Random rnd = new Random();
            randNext = rnd.nextInt(mAudioList.size());

            for(int i=0; i<mAudioList.size(); i++)
            {
                if(mCurrentAudioFile == mAudioList.get(i))
                {
                    playIndex = i;
                    break;
                }
            }

            if(mAudioList.size() > 1)
            {
                if(randNext == playIndex)
                {
                    if(playIndex < mAudioList.size()-1)
                    {
                        randNext += 1;
                    }
                    else
                    {
                        randNext -= 1;
                    }
                }
            }
            DebugLog.log(TAG+"Random index: "+randNext);
        }
        return randNext;
    }

    /**
     * A negative position becomes 0, and a position past the end, such as Integer.MAX_VALUE,
     * becomes the size, which appends. The items keep their order: inserting [X,Y] at 1 into [A,B]
     * gives [A,X,Y,B].
     */
    private void addToPlayList(ArrayList<QCL_AudioEntry> audioEntries, int playOrder) {
        int queueSize = 0;
        int insertSize = audioEntries.size();
        if (playOrder < 0) playOrder = queueSize = 0;
        else if (mAudioList != null) queueSize = mAudioList.size();
        ensurePlayListCapacity(queueSize + insertSize);
        if (playOrder > queueSize) playOrder = queueSize;
        for (int i = 0; i < insertSize; i++) mAudioList.add(playOrder + i, audioEntries.get(i));
    }

    /**
     * Creates the queue if needed and only grows its backing array. The size is unchanged.
     */
    private void ensurePlayListCapacity(int capacity) {
        if (mAudioList == null) mAudioList = new ArrayList<>();
        if (capacity > mAudioList.size()) mAudioList.ensureCapacity(capacity);
    }

    private void notifyChange(int message) {
        if (mAudioPlayerStatusListener != null) mAudioPlayerStatusListener.notifyChange(message);
    }

    /**
     * A position past the end wraps to the first entry. A negative position or an empty queue
     * stops the player instead.
     */
    private void playItem(int pos) {
        if (mAudioList.size() > 0) {
            if (pos >= 0) {
                if (pos < mAudioList.size()) {
                    play(mAudioList.get(pos));
                } else {
                    play(mAudioList.get(0));
                }
            } else {
                stopMediaPlayer();
            }
        } else {
            stopMediaPlayer();
        }
    }

    /**
     * Cancels every runnable that can still be pending for a track. nextRunnable is not in the
     * list, so a skip already scheduled after an unsupported format still runs.
     */
    private void removeAllCallbacks()
    {
        if(mAudioPlayerHandler != null)
        {
            mAudioPlayerHandler.removeCallbacks(playRunnable);
            mAudioPlayerHandler.removeCallbacks(errorHandlingRunnable);
            mAudioPlayerHandler.removeCallbacks(deactivateRunnable);
            mAudioPlayerHandler.removeCallbacks(activateRunnable);
            mAudioPlayerHandler.removeCallbacks(startPlayRunnable);
            mAudioPlayerHandler.removeCallbacks(noNetworkHandlingRunnable);
            mAudioPlayerHandler.removeCallbacks(playThenSeekRunnable);
        }
    }

    /**
     * Only stops the current player. The status is not updated.
     */
    public void resetMediaPlayer(){
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    public int getSeekOffsetSec() {
        return mSeekOffsetSec;
    }

    /**
     * A value set here takes effect on the next playback, for example through
     * playbackWithSeekOffest or play().
     */
    public void setSeekOffsetSec(int seekOffsetSec) {
        this.mSeekOffsetSec = seekOffsetSec;
    }

    /**
     * Restarts the current entry at the stored offset in seconds. playback drops the offset if it
     * is within a second of the end.
     */
    public void playbackWithSeekOffest() {
        if(mCurrentAudioFile != null)
        {
            playback(mCurrentAudioFile, -1, mSeekOffsetSec);
        }
    }



}

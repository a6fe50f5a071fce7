/*
 * Runs music playback as an Android service. Clients bind to it for direct calls, while
 * notification buttons and other senders drive it through start intents that carry an action or a
 * command extra. Every call is forwarded to one audio controller created in onCreate. That
 * controller reports status through a listener which, in streaming mode, starts or stops a
 * one-second progress timer, pushes the state to the media session, notifies registered listeners
 * and rebuilds the foreground notification. Audio focus, a partial wake lock and a wifi lock are
 * held while playing, and flags keep each acquire paired with one release. A transfer HTTP server
 * is started on a background thread in onCreate and stopped in onDestroy after that thread has
 * been joined.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.mediasession.MediaSessionHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.ui.widget.notification.QBU_RemoteView_AudioPlayer;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AudioPlayerService extends Service {

    private static final String TAG = "AudioPlayerService";

    /**
     * Delay in milliseconds between the end of a fast-forward or rewind hold and the posting of
     * mPlayRunnable; another end command inside this window cancels the pending run and restarts
     * the wait.
     */
    private final int RESUME_PLAY_DELAY_TIME = 500;

    /**
     * Volume saved just before ducking so that regaining focus can restore it; -1 means nothing
     * was saved and the volume is left alone.
     */
    private int mCurrentVolume = -1;
    //AudioPlayer notification ID, generated in onCreate().
    private static int mAudioNotificationID = 1;
    /**
     * Used only as the notification channel id, as the string form of this number; the
     * notification itself is posted under mAudioNotificationID.
     */
    private final int mNotificationId = 70001;
    private final String NOTIFICATION_CHANNEL_AUDIO_PLAYER = "Audio Player";

    private final IBinder mBinder;

    //AudioPlayer Controller
    private QCL_Session mMusicSession = null;
    /**
     * Kept so that onDestroy can join this thread before stopping the server, which guarantees
     * that mMusicSession has been written and the start has finished first.
     */
    private Thread mStartServerThread = null;
    /**
     * In OUTPUTMODE_STREAMING, controller status is forwarded to the session and to listeners;
     * OUTPUTMODE_NAS_AUDIO_OUTPUT also turns off the file-path match in getCurrentAudioIndex.
     */
    private int mOutputMode = OUTPUTMODE_STREAMING;
    /**
     * Holds the same object as mPlayerCtrl; this concrete type is used for RTT seeking, volume
     * reads and listener setup, and the interface field is used for the public API.
     */
    private AudioPlayerController mAudioPlayerCtrl = null;
    private MusicPlayerInterface mPlayerCtrl = null;
    /**
     * Created on the thread that builds the service and used to run the progress loop.
     */
    private Handler mHandler = new Handler();
    /**
     * Client handler that receives the controller messages relayed by serviceHandlerCallback; when
     * it is null, messages are dropped.
     */
    private Handler mHandlerCallback = null;
    private Handler mDelayPlayHandler = new Handler();
    /**
     * When false, play/pause intents can still pause but can never start playback.
     */
    private boolean mRemoteControlable = true;
    /**
     * Decides between startForeground for the first notification and a plain notify for later
     * ones; it is cleared whenever the service leaves the foreground.
     */
    private boolean isForegroundStarted = false;
    /**
     * Makes changeAudioFocus idempotent, so repeated acquires issue a single request and repeated
     * releases a single abandon.
     */
    private boolean mHasAudioFocus = false;
    /**
     * Set semantics ignore duplicate registrations; the synchronized wrapper guards add and
     * remove, which also lock on it explicitly.
     */
    private Set<AudioPlayerStatusListener> mPlayerStatusListenerList = Collections.synchronizedSet(new HashSet<AudioPlayerStatusListener>());
    private PowerManager.WakeLock mWakeLock = null;
    private WifiManager.WifiLock mWifiLock = null;
    public static final int OUTPUTMODE_STREAMING = 0;
    public static final int OUTPUTMODE_NAS_AUDIO_OUTPUT = 1;
    /**
     * Time of the last accepted fast-forward or rewind key event, used to drop repeats that arrive
     * less than 200 ms apart.
     */
    private long mLastKeyDownEvent = 0;
    /**
     * Start of the current hold; 0 means no hold is in progress. It is reset by
     * CMD_END_FORWARD_REWIND so the next press starts again at the smallest step.
     */
    private long mFirstKeyDownEvent = 0;
    /**
     * Set when a seek key paused active playback, so that mPlayRunnable resumes only in that case.
     */
    private boolean mNeedResume = false;

    //MediaSession
    private MediaSession mMediaSession;

    //Player Command

    static public final String SERVICECMD = "com.zendavel.qmusic.mediacenter.audioplayer.servicecommand";
    /**
     * Key of the string extra holding one of the CMD_* values; the ACTION_* values are matched
     * against the intent action instead.
     */
    static public final String CMD_NAME = "command";
    static public final String CMD_NEXT = "next";
    static public final String CMD_PREVIOUS = "previous";
    static public final String CMD_TOGGLE_PLAY_PAUSE = "toggleplaypause";
    static public final String CMD_PAUSE = "pause";
    static public final String CMD_STOP = "stop";
    static public final String CMD_CLEAR_NOWPLAYING_LIST = "clear_nowplaying_list";
    static public final String CMD_VOLUME_UP = "volume_up";
    static public final String CMD_VOLUME_DOWN = "volume_down";
    static public final String CMD_REWIND = "rewind";
    static public final String CMD_FAST_FORWARD = "fast_forward";
    static public final String CMD_END_FORWARD_REWIND = "end_forward_rewind";

    // notification, action to listen
    static public final String ACTION_PREVIOUS = "com.zendavel.qmusic.audioplayer.previous";
    /**
     * Actions put on the notification's PendingIntents, which deliver them back to this service's
     * onStartCommand.
     */
    static public final String ACTION_PLAY_PAUSE = "com.zendavel.qmusic.audioplayer.play_pause";
    static public final String ACTION_STOP = "com.zendavel.qmusic.audioplayer.stop";
    static public final String ACTION_NEXT = "com.zendavel.qmusic.audioplayer.next";
    static public final String ACTION_CLEAR_NOWPLAYING_LIST = "com.zendavel.qmusic.audioplayer.clear_nowplaying_list";

    /**
     * Bound clients cast the returned IBinder to this class to reach the service instance
     * directly, so binding works only within the same process.
     */
    public class ServiceBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    public AudioPlayerService() {
        mBinder = new ServiceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The default result is false, so the system will not call onRebind for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The controller listener and the handler callback are attached before anything else can
     * trigger playback, so no early status change is missed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log("onCreate()");
        // Derives a stable notification id from the package name plus "audio".
        mAudioNotificationID = MusicCommonResource.generateNotificationID(this.getApplication().getPackageName() + "audio");
        mAudioPlayerCtrl = new AudioPlayerController(getApplicationContext());
        if (mAudioPlayerCtrl != null) {
            mAudioPlayerCtrl.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);
        }
        mPlayerCtrl = mAudioPlayerCtrl;

        setInternalHandlerCallback();

        //Start Transfer Server
        mStartServerThread = new Thread() {
            public void run() {
                // The session lookup runs on this background thread; mMusicSession is written here
                // and read by onDestroy only after a join, and with no session the server is
                // started with an empty id.
                mMusicSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(new QBW_CommandResultController());
                String serverId = "";
                if (mMusicSession != null) {
                    serverId = mMusicSession.getServer().getUniqueID();
                }
                QmediaShareResource.startTransferHttpServer(AudioPlayerService.this, true, serverId);
            }
        };
        mStartServerThread.start();

        // Sets up the shared media session and names MusicPlayerActivity as the activity that the
        // session UI opens.
        MediaSessionHelper.getInstance().initializeSession(this);
        MediaSessionHelper.getInstance().setUIActivity(MusicPlayerActivity.class);

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is taken and dropped
        // only through switchWakeLock.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioPlayerService Wake lock for audio player");
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A full wifi lock keeps the radio up for network streams; updateWifiLockByEntry takes it
        // only for non-local entries.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "AudioPlayerService Wifi lock for audio player");
    }

    /**
     * Each intent runs at most one branch, chosen by either the command extra or the action;
     * nothing happens when the intent or the controller is null. START_REDELIVER_INTENT asks the
     * system to redeliver the last intent if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(intent != null) {
            String action = intent.getAction();
            String command = intent.getStringExtra(CMD_NAME);
            if (mAudioPlayerCtrl != null) {
                if (CMD_NEXT.equals(command) || ACTION_NEXT.equals(action)) {
                    mAudioPlayerCtrl.next();
                    changeAudioFocus(true);
                } else if (CMD_PREVIOUS.equals(command) || ACTION_PREVIOUS.equals(action)) {
                    // Within the first 2000 ms of a track, previous goes to the prior track; later
                    // it restarts the current one. For example, at 1500 ms previous() is called,
                    // while at 5000 ms the code seeks to 0 and plays.
                    if (mAudioPlayerCtrl.getCurrentPosition() < 2000) {
                        mAudioPlayerCtrl.previous();
                    } else {
                        mAudioPlayerCtrl.seek(0);
                        mAudioPlayerCtrl.play();
                    }
                    changeAudioFocus(true);
                } else if (CMD_TOGGLE_PLAY_PAUSE.equals(command) || ACTION_PLAY_PAUSE.equals(action)) {
                    if (mAudioPlayerCtrl.isPlaying()) {
                        mAudioPlayerCtrl.pause();
                    } else {
                        // Starting playback is gated by mRemoteControlable, while pausing is not.
                        if (mRemoteControlable) {
                            mAudioPlayerCtrl.play();
                            changeAudioFocus(true);
                        }
                    }
                } else if (CMD_PAUSE.equals(command)) {
                    mAudioPlayerCtrl.pause();
                } else if (CMD_STOP.equals(command) || ACTION_STOP.equals(action)) {
                    // Stop and clear both leave the foreground, which also releases focus and both
                    // locks.
                    mAudioPlayerCtrl.stop();
                    stoppingForground();
                } else if (CMD_CLEAR_NOWPLAYING_LIST.equals(command) || ACTION_CLEAR_NOWPLAYING_LIST.equals(action)) {
                    mAudioPlayerCtrl.clearPlaylist();
                    stoppingForground();
                } else if (CMD_VOLUME_DOWN.equals(command) ) {
                    mAudioPlayerCtrl.volumeDown();
                } else if (CMD_VOLUME_UP.equals(command)) {
                    mAudioPlayerCtrl.volumeUp();
                } else if(CMD_FAST_FORWARD.equals(command) || CMD_REWIND.equals(command)) {
                    // Playback is paused while scrubbing, and the flag records that it must resume
                    // once the key is released.
                    if(mAudioPlayerCtrl.isPlaying()){
                        mAudioPlayerCtrl.pause();
                        mNeedResume = true;
                    }

                    doFastForwardRewind(command);
                    // Stops the progress timer so periodic updates do not compete with the jumps
                    // made during a hold.
                    doUpdatePlayProgressLoop(false);
                    // Status 13 starts no timer and maps to no session state, so it only tells
                    // listeners to refresh.
                    doOnPlayerStatusChanged(13);
                }else if(CMD_END_FORWARD_REWIND.equals(command)) {
                    // Ends the hold and replaces any pending resume with a single one that runs
                    // after RESUME_PLAY_DELAY_TIME.
                    mFirstKeyDownEvent = 0;
                    mDelayPlayHandler.removeCallbacks(mPlayRunnable);
                    mDelayPlayHandler.postDelayed(mPlayRunnable, RESUME_PLAY_DELAY_TIME);
                }
            }
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * The step grows with hold time. A first press moves forward 10001 ms or back 10000 ms, and a
     * press 2.5 s into the hold gives effectSec 2 and a step of 30000 ms. The new position is
     * clamped to the range 0 to the duration.
     */
    private void doFastForwardRewind(String command) {
        int FORWARDSTEP = 10000;
        // Events closer than 200 ms to the last accepted one are ignored, which throttles key
        // auto-repeat.
        if(System.currentTimeMillis() - mLastKeyDownEvent > 200) {
            mLastKeyDownEvent = System.currentTimeMillis();
            if(mFirstKeyDownEvent == 0) {
                mFirstKeyDownEvent = mLastKeyDownEvent;
            }

            // The step grows by 10 seconds for every second the key is held down.
            long effectSec = (mLastKeyDownEvent - mFirstKeyDownEvent)/1000;
            long stepMS = (effectSec + 1) * FORWARDSTEP;
            // Caps the long product before narrowing, so very long holds cannot wrap to a negative
            // step.
            int keydownStep = stepMS > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) stepMS;

            int ffStep = keydownStep + 1;
            int rrStep = keydownStep;

            int curPos = mAudioPlayerCtrl.getCurrentPosition();
            int newPos = curPos;

            if(CMD_FAST_FORWARD.equals(command)) {
                newPos = curPos + ffStep;
            }else if(CMD_REWIND.equals(command)) {
                newPos = curPos - rrStep;
            }

            int duration = getDuration();
            // Clamps the position; when the duration is 0, the result is always 0.
            newPos = newPos<0 ? 0 : newPos ;
            newPos = duration<newPos ? duration : newPos;

            // For RTT-capable files the player is stopped and only a whole-second offset is
            // stored, for example 45999 ms becomes 45; mPlayRunnable later starts from it through
            // playbackWithSeekOffest. Other files seek directly.
            if(mAudioPlayerCtrl.isSupportRTT(mAudioPlayerCtrl.getCurrentPlaybackFile())) {
                mAudioPlayerCtrl.stop();
                mAudioPlayerCtrl.setSeekOffsetSec((int)(newPos/1000));
            }else {
                mAudioPlayerCtrl.seek(newPos);
            }
        }
    }

    /**
     * stopForeground(true) also removes the notification, so clearing isForegroundStarted makes
     * the next update call startForeground again.
     */
    private void stoppingForground() {
        stopForeground(true);
        isForegroundStarted = false;
        changeAudioFocus(false);
        switchWakeLock(false);
        switchWifiLock(false);
    }

    /**
     * Waits on a background thread for the start thread to finish, then reads the server ID and
     * stops the transfer server. The progress loop is stopped before the controller is released.
     */
    @Override
    public void onDestroy() {
        DebugLog.log("onDestroy()");

        // Copied into a final local so the anonymous thread can join it after this method returns.
        final Thread startThread = mStartServerThread;
        new Thread() {
            public void run() {
                if (startThread != null) {
                    try {
                        startThread.join();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the server stop below still runs.
                        Thread.currentThread().interrupt();
                    }
                }
                String serverID = "";
                if (mMusicSession != null) {
                    serverID = mMusicSession.getServer().getUniqueID();
                }
                QmediaShareResource.startTransferHttpServer(AudioPlayerService.this, false, serverID);
            }
        }.start();

        doUpdatePlayProgressLoop(false);
        // Drops a pending resume so that mPlayRunnable cannot run against the released controller.
        mDelayPlayHandler.removeCallbacks(mPlayRunnable);
        internalControllerRelease();

        // Turns off headset control before the service leaves the foreground.
        RemoteControlManager.getSingletonObject().turnOnOffHeadsetControl(false);
        stoppingForground();
        super.onDestroy();
    }

    public void setShuffleMode(int shuffleMode) {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.setShuffleMode(shuffleMode);
        }
    }

    public void setRepeatMode(int repeatMode) {
        mPlayerCtrl.setRepeatMode(repeatMode);
    }

    /**
     * A null listener is ignored, and adding the same listener twice keeps one entry.
     */
    public void setOnPlayerStatusChangeListener(AudioPlayerStatusListener l) {
        if (l != null) {
            synchronized (mPlayerStatusListenerList) {
                mPlayerStatusListenerList.add(l);
            }
            DebugLog.log("AudioPlayerService" + "Successfully added the new AudioPlayerStatusListener listener");
        }
    }

    /**
     * Routes controller messages through serviceHandlerCallback, which forwards them to whatever
     * handler setHandlerCallback installed.
     */
    private void setInternalHandlerCallback() {
        if (mAudioPlayerCtrl != null) {
            mAudioPlayerCtrl.setHandlerCallback(serviceHandlerCallback);
        }
    }

    public void setHandlerCallback(Handler messageHandler) {
        mHandlerCallback = messageHandler;
    }

    public void setRemoteControlable(boolean remoteControlable) {
        mRemoteControlable = remoteControlable;
    }

    /**
     * Releases focus, returns to streaming mode and resets the controller; the foreground state
     * and locks are not touched here.
     */
    public void resetAll() {
        changeAudioFocus(false);

        mOutputMode = OUTPUTMODE_STREAMING;
        if (mAudioPlayerCtrl != null) {
            mAudioPlayerCtrl.reset();
        }
    }

    private void internalControllerRelease() {
        if (mAudioPlayerCtrl != null) {
            mAudioPlayerCtrl.release();
        }
    }

    /**
     * Status 1 starts the one-second progress loop and statuses 0, 2 and 3 stop it; any other
     * value, such as 13 from the timer, leaves the loop as it is. The session state is then
     * updated and every listener is called.
     */
    private void doOnPlayerStatusChanged(int playerStatus) {
        switch (playerStatus) {
            case 0:
            case 2:
            case 3:
                doUpdatePlayProgressLoop(false);
                break;
            case 1:
                doUpdatePlayProgressLoop(true);
                break;
        }

        updateRemotePlaybackStatus(playerStatus);

        for (AudioPlayerStatusListener l : mPlayerStatusListenerList) {
            l.onPlayerStatusChanged(playerStatus);
        }
    }

    /**
     * Starting only posts the first run, because the runnable reposts itself; stopping removes any
     * pending run.
     */
    private void doUpdatePlayProgressLoop(boolean loop) {
        if (loop) {
            mHandler.postDelayed(mUpdatePlayProgressRunnable, 1000);
        } else {
            mHandler.removeCallbacks(mUpdatePlayProgressRunnable);
        }
    }

    /**
     * If the position has reached the duration, the controller moves on with next(true, false);
     * otherwise playback resumes only when a seek hold paused it. In every case mNeedResume is
     * cleared afterwards.
     */
    private final Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if(mAudioPlayerCtrl != null) {
                if(getCurrentPosition()>=getDuration()) {
                    mAudioPlayerCtrl.next(true, false);
                }else {
                    if (mNeedResume) {
                        boolean supportRTT = mAudioPlayerCtrl.isSupportRTT(mAudioPlayerCtrl.getCurrentPlaybackFile());
                        if (supportRTT) {
                            mAudioPlayerCtrl.playbackWithSeekOffest();
                        } else {
                            mAudioPlayerCtrl.play();
                        }

                        // Restarts the progress loop that was stopped when the seek began.
                        doUpdatePlayProgressLoop(true);
                    }
                }
            }
            mNeedResume = false;
        }
    };

    /**
     * Maps statuses 0 to 3 to session playback states together with the current position; any
     * other status leaves -1, and nothing is sent.
     */
    private void updateRemotePlaybackStatus(int playerStatus) {
        int playbackState = -1;

        switch (playerStatus) {
            case 2:
                playbackState = PlaybackState.STATE_PAUSED;
                break;
            case 0:
                playbackState = PlaybackState.STATE_NONE;
                break;
            case 1:
                playbackState = PlaybackState.STATE_PLAYING;
                break;
            case 3:
                playbackState = PlaybackState.STATE_STOPPED;
                break;
        }

        if (playbackState != -1) {
            PlaybackState state = MediaSessionHelper.makePlayState(playbackState, this.mPlayerCtrl.getCurrentPosition());
            DebugLog.log("updateRemotePlaybackStatus playerState :"+playerStatus + "duration :"+mPlayerCtrl.getCurrentPosition());
            MediaSessionHelper.getInstance().updatePlayerState( state );
        }
    }

    /**
     * Every PendingIntent uses request code 0, but the different actions keep them distinct, and
     * FLAG_UPDATE_CURRENT refreshes their extras.
     */
    private PendingIntent generatePendingIntentByAction(String action) {
        Intent intent = new Intent(this, AudioPlayerService.class);
        intent.setAction(action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * REORDER_TO_FRONT brings an existing player activity forward instead of stacking a new one.
     */
    private PendingIntent getAudioPlayerPendingIntent() {
        Intent mIntent = new Intent(this, MusicPlayerActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(this, 0, mIntent, 0);
    }

    /**
     * Returns null when there is no controller, when the status is 0, when the status is 3 with an
     * empty playlist, when the notification manager is missing on O or later, or when any step
     * throws.
     */
    private Notification initNotification() {
        try {

            if(mAudioPlayerCtrl != null ){
                int playerStatus = mAudioPlayerCtrl.getPlayerStatus();
                // The playlist is non-empty only if it exists and holds at least one entry.
                boolean isNoEmptyPlaylist = (mAudioPlayerCtrl.getPlaylist() != null && mAudioPlayerCtrl.getPlaylist().size() > 0);
                // No notification when stopped with an empty playlist.
                if (playerStatus != 0
                        && (playerStatus != 3 || isNoEmptyPlaylist)) {

                    PendingIntent playerPendIntent = getAudioPlayerPendingIntent();
                    PendingIntent prevPendingIntent = generatePendingIntentByAction(ACTION_PREVIOUS);
                    PendingIntent playPausePendingIntent = generatePendingIntentByAction(ACTION_PLAY_PAUSE);
                    PendingIntent nextPendingIntent = generatePendingIntentByAction(ACTION_NEXT);
                    PendingIntent clearPendingIntent = generatePendingIntentByAction(ACTION_CLEAR_NOWPLAYING_LIST);

                    String songTitle = "";
                    String albumName = "";
                    String artistName = "";
                    // Each text field falls back to an empty string when it is null; the album
                    // slot is filled from the entry's file name.
                    if (mAudioPlayerCtrl.getCurrentPlaybackFile() != null) {
                        songTitle = (mAudioPlayerCtrl.getCurrentPlaybackFile().getTitle() != null) ? mAudioPlayerCtrl.getCurrentPlaybackFile().getTitle() : "";
                        albumName = (mAudioPlayerCtrl.getCurrentPlaybackFile().getFileName() != null) ? mAudioPlayerCtrl.getCurrentPlaybackFile().getFileName() : "";
                        artistName = (mAudioPlayerCtrl.getCurrentPlaybackFile().getArtist() != null) ? mAudioPlayerCtrl.getCurrentPlaybackFile().getArtist() : "";
                    }
                    // Picks the small icon for the custom view by API level, with 21 as the
                    // threshold.
                    int smallIcon = android.os.Build.VERSION.SDK_INT < 21 ? R.drawable.icon_music_notification :  R.drawable.ic_notification_music;

                    RemoteViews remoteViews = QBU_RemoteView_AudioPlayer.createRemoteView( this, playerStatus == 4,
                            playerStatus == 1, smallIcon,
                            songTitle, albumName, artistName, prevPendingIntent, nextPendingIntent, playPausePendingIntent, clearPendingIntent );

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationCompat.Builder audioPlayerPendBuilder = null;
                    // On O and later a low-importance channel is created the first time and reused
                    // afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationManager == null){
                            return null;
                        }
                        String channelId = String.valueOf(mNotificationId);
                        if(notificationManager.getNotificationChannel(channelId) == null){
                            NotificationChannel audioNotificationChannel = new NotificationChannel(channelId ,
                                    NOTIFICATION_CHANNEL_AUDIO_PLAYER,
                                    NotificationManager.IMPORTANCE_LOW);
                            notificationManager.createNotificationChannel(audioNotificationChannel);
                        }
                        audioPlayerPendBuilder = new NotificationCompat.Builder(this, channelId);

                    } else {
                        audioPlayerPendBuilder = new NotificationCompat.Builder(this);
                    }
                    audioPlayerPendBuilder.setSmallIcon(R.drawable.ic_launcher);
                    audioPlayerPendBuilder.setContentIntent(playerPendIntent);
                    // Makes the frequent rebuilds replace the notification without sounding or
                    // vibrating again.
                    audioPlayerPendBuilder.setOnlyAlertOnce(true);
                    audioPlayerPendBuilder.setContent(remoteViews);

                    return audioPlayerPendBuilder.build();
                }
            }
        }catch (Exception e){
            // Any failure is logged and falls through to return null, so the caller makes no
            // foreground change.
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * The first notification promotes the service to the foreground; later ones replace it under
     * the same ID. If no notification is built, the foreground state and focus are left
     * untouched; a stop still releases the locks.
     */
    private void updateForegroundStatues(int playerStatus) {
        // Runs after every controller status change except stopped or none with an empty playlist.
        Notification notification = initNotification();
        if (notification != null) {
            if (isForegroundStarted) {
                NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notifyManager.notify(mAudioNotificationID, notification);
            } else {
                startForeground(mAudioNotificationID, notification);
                isForegroundStarted = true;
            }

            // Hold the wake and wifi locks only while playing.
            switch (playerStatus) {
                // Playing takes focus and the wake lock; the wifi lock follows whether the entry
                // is local or not.
                case 1:
                    changeAudioFocus(true);
                    switchWakeLock(true);
                    updateWifiLockByEntry(mAudioPlayerCtrl.getCurrentPlaybackFile());
                    break;
                case 0:
                case 2:
                case 3:
                    switchWakeLock(false);
                    switchWifiLock(false);
                    break;
                default:
                    break;
            }
        } else if (playerStatus == 0 || playerStatus == 3) {
            // A stop with no notification still releases both locks.
            switchWakeLock(false);
            switchWifiLock(false);
        }
    }

    /**
     * A null listener is ignored; removing an absent listener does nothing.
     */
    public void removePlayerStatusChangeListener(AudioPlayerStatusListener l) {
        if (l != null) {
            synchronized (mPlayerStatusListenerList) {
                mPlayerStatusListenerList.remove(l);
            }
        }
    }

    /**
     * Focus is requested after the controller starts the new list, and only when a controller
     * exists.
     */
    public void changePlaylistAndPlay(ArrayList<QCL_AudioEntry> aPlaylist, QCL_AudioEntry currentPlaybackFile, int aPosition) {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.changePlaylistAndPlay(aPlaylist, currentPlaybackFile, aPosition);
            changeAudioFocus(true);
        }
    }

    public void play() {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.play();
        }
    }

    public boolean isPlaying() {
        return mPlayerCtrl != null && mPlayerCtrl.isPlaying();
    }

    public void pause() {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.pause();
        }
    }

    /**
     * Runs on the looper of the thread that creates the service and relays only when that is the
     * main looper. It returns true in every case, so each message counts as handled even when
     * nothing receives it.
     */
    private Handler serviceHandlerCallback = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                if(mHandlerCallback != null) {
                    mHandlerCallback.dispatchMessage(msg);
                }
            }
            return true;
        }
    });


    public void playPrevious() {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.previous();
            changeAudioFocus(true);
        }
    }

    public void playNext() {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.next();
            changeAudioFocus(true);
        }
    }

    public void playFile(QCL_AudioEntry file) {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.play(file);
            changeAudioFocus(true);
        }
    }

    /**
     * Returns -1 without a controller; either way status 13 is sent so listeners refresh their
     * position.
     */
    public int seek(int aPosition) {
        int position = -1;
        if (mPlayerCtrl != null) {
            position = mPlayerCtrl.seek(aPosition);
        }
        doOnPlayerStatusChanged(13);
        return position;
    }


    /**
     * Locks on the service and returns the controller's list as it is, or null when there is no
     * controller.
     */
    public ArrayList<QCL_AudioEntry> getQueue() {
        synchronized (this) {
            ArrayList<QCL_AudioEntry> playList = null;
            if (mPlayerCtrl != null) {
                playList = mPlayerCtrl.getPlaylist();
            }
            return playList;
        }
    }

    /**
     * Returns the first index whose non-empty song id matches the current entry. Outside NAS
     * output mode, a non-empty file path may match instead. For a playlist where entries 0 and 2
     * both share the current path, 0 is returned, and -1 means no match or no current entry.
     */
    public int getCurrentAudioIndex() {
        ArrayList<QCL_AudioEntry> listOfAudio = null;
        QCL_AudioEntry currentPlayingAudio = null;

        if (mPlayerCtrl != null) {
            listOfAudio = mPlayerCtrl.getPlaylist();
            currentPlayingAudio = mPlayerCtrl.getCurrentPlaybackFile();
        }

        if (listOfAudio != null && listOfAudio.size() > 0 && currentPlayingAudio != null) {
            for (int index = 0; index < listOfAudio.size(); index++) {
                if ((!listOfAudio.get(index).getSongID().equals("") && listOfAudio.get(index).getSongID().equals(currentPlayingAudio.getSongID())) || (mOutputMode != OUTPUTMODE_NAS_AUDIO_OUTPUT && (!listOfAudio.get(index).getFilePath().equals("") && listOfAudio.get(index).getFilePath().equals(currentPlayingAudio.getFilePath())))) {
                    DebugLog.log("getCurrentAudioIndex: " + index);
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Returns 0 when there is no controller.
     */
    public int getCurrentPlayerStatus() {
        int ret = 0;
        if (mPlayerCtrl != null) {
            ret = mPlayerCtrl.getPlayerStatus();
        }
        return ret;
    }

    public QCL_AudioEntry getCurrentFile() {
        return getCurrentPlaybackFile();
    }

    public int getShuffleMode() {
        int ret = 0;
        if (mPlayerCtrl != null) {
            ret = mPlayerCtrl.getShuffleMode();
        }
        return ret;
    }

    public int getRepeatMode() {
        int ret = 0;
        if (mPlayerCtrl != null) {
            ret = mPlayerCtrl.getRepeatMode();
        }
        return ret;
    }

    public int getDuration() {
        int ret = 0;
        if (mPlayerCtrl != null) {
            ret = mPlayerCtrl.getDuration();
        }
        return ret;
    }

    public int getCurrentPosition() {
        int ret = 0;
        if (mPlayerCtrl != null) {
            ret = mPlayerCtrl.getCurrentPosition();
        }
        return ret;
    }

    public void clearPlaylist() {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.clearPlaylist();
        }
    }

    public boolean isNowPlayinglistReady() {
        boolean isReady = false;
        if (mPlayerCtrl != null) {
            isReady = mPlayerCtrl.isNowPlayinglistReady();
        }
        return isReady;
    }

    /**
     * Defaults to true when there is no controller.
     */
    public boolean canSeek() {
        boolean canSeek = true;
        if (mPlayerCtrl != null) {
            canSeek = mPlayerCtrl.canSeek();
        }
        return canSeek;
    }

    /**
     * Sends status 13 and reposts itself every 1000 ms; only removeCallbacks in
     * doUpdatePlayProgressLoop ends the chain.
     */
    private Runnable mUpdatePlayProgressRunnable = new Runnable() {
        @Override
        public void run() {
            doOnPlayerStatusChanged(13);
            mHandler.postDelayed(mUpdatePlayProgressRunnable, 1000);
        }
    };

    private QCL_AudioEntry getCurrentPlaybackFile() {
        QCL_AudioEntry audioEntry = null;

        if (mPlayerCtrl != null)
            audioEntry = mPlayerCtrl.getCurrentPlaybackFile();

        return audioEntry;
    }

    /**
     * The set stays locked for the whole iteration, and an exception from one listener is logged
     * so the rest are still called.
     */
    private void notifyPlayerStatusChange(int playerStatus) {
        synchronized (mPlayerStatusListenerList) {
            Iterator<AudioPlayerStatusListener> iter = mPlayerStatusListenerList.iterator();
            while (iter.hasNext()) {
                AudioPlayerStatusListener l = iter.next();
                try {
                    l.notifyChange(playerStatus);
                } catch (Exception e) {
                    DebugLog.log("AudioPlayerService" + "notifyChange(): Failed to inform" + e);
                }
            }
        }
    }

    /**
     * The isHeld checks keep the count at one acquire, so one release frees the lock, and repeated
     * calls in the same direction do nothing.
     */
    private void switchWakeLock(boolean on) {
        if (mWakeLock == null) {
            DebugLog.log("WakeLock is null!!!");
            return;
        }

        if (on) {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
                DebugLog.log(TAG + " - WakeLock on");
            }
        } else {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                DebugLog.log(TAG + " - WakeLock off");
            }
        }
    }

    /**
     * Network entries need the wifi lock; a local or null entry releases it.
     */
    private void updateWifiLockByEntry(QCL_AudioEntry entry){
        if(entry != null && !entry.isLocalFile()) {
            switchWifiLock(true);
        } else {
            switchWifiLock(false);
        }
    }

    private void switchWifiLock(boolean on) {
        if (mWifiLock == null) {
            DebugLog.log("WifiLock is null!!!");
            return;
        }

        if (on) {
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
                DebugLog.log(TAG + " - WifiLock on");
            }
        } else {
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
                DebugLog.log(TAG + " - WifiLock off");
            }
        }
    }

    /**
     * Created only on Froyo or later; otherwise the field is null.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = QCL_AndroidVersion.isFroyoOrLater() ? createOnAudioFocusChangeListener() : null;

    @TargetApi(8)
    private AudioManager.OnAudioFocusChangeListener createOnAudioFocusChangeListener() {
        return new AudioManager.OnAudioFocusChangeListener() {
            // Remember what a transient loss changed, so a later gain restores only that.
            private boolean mLossTransientCanDuck = false;

            private boolean mLossTransient = false;

            @Override
            public void onAudioFocusChange(int aFocusChange) {
                switch (aFocusChange) {
                    // Restores the ducked volume if one was saved, and resumes playback only if a
                    // transient loss paused it.
                    case AudioManager.AUDIOFOCUS_GAIN:
                        DebugLog.log("AUDIOFOCUS_GAIN: " + mLossTransientCanDuck
                                + ", " + mLossTransient);
                        if (mLossTransientCanDuck) {
                            if (mCurrentVolume != -1)
                                mPlayerCtrl.setVolume(mCurrentVolume);
                            mLossTransientCanDuck = false;
                        }
                        if (mLossTransient) {
                            mPlayerCtrl.play();
                            mLossTransient = false;
                        }
                        break;
                    // A permanent loss abandons focus, which clears mHasAudioFocus so a later play
                    // can request it again, and then pauses.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        DebugLog.log("AUDIOFOCUS_LOSS");
                        changeAudioFocus(false);
                        pause();
                        break;
                    // Pauses only if playing, so a gain will not start playback that was already
                    // paused.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        DebugLog.log("AUDIOFOCUS_LOSS_TRANSIENT");

                        if (mPlayerCtrl.isPlaying()) {
                            mLossTransient = true;
                            mPlayerCtrl.pause();
                        }
                        break;
                    // Lowers the volume to 30 percent, rounded down; for example a volume of 10
                    // becomes floor(3.0) = 3, and 10 is saved for the restore.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        DebugLog.log("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        double duckVolume = 0.3;
                        if (mPlayerCtrl.isPlaying()) {
                            mCurrentVolume = mAudioPlayerCtrl.getCurrentVolume();
                            int duckingVolume = (int) Math.floor(mCurrentVolume
                                    * duckVolume);
                            mPlayerCtrl.setVolume(duckingVolume);
                            mLossTransientCanDuck = true;
                        }
                        break;
                }

            }
        };
    }

    /**
     * Does nothing when the audio service is unavailable.
     */
    private void changeAudioFocus(boolean acquire) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }

        // Request or release the audio focus.
        if (acquire) {
            // Requests are skipped while focus is held, so repeated play calls add no listener
            // registrations.
            if (!mHasAudioFocus) {
                int requestRes = am.requestAudioFocus(mAudioFocusListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);

                // The bgm_state parameter is set only when focus is granted; after a denial the
                // flag stays false and the next call tries again.
                if (requestRes == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    am.setParameters("bgm_state=true");
                    mHasAudioFocus = true;
                }
            }
        } else {
            if (mHasAudioFocus) {
                am.abandonAudioFocus(mAudioFocusListener);
                am.setParameters("bgm_state=false");
                mHasAudioFocus = false;
            }
        }
    }

    /**
     * A null entry is ignored and the session metadata keeps its last value.
     */
    private void updateRemoteMetaData(QCL_AudioEntry audioEntry) {
        if (audioEntry != null) {
            MediaSessionHelper.getInstance().updateMetaData(audioEntry);
        }
    }

    /**
     * Receives the controller's own status and change events; the rest of the service reacts only
     * through this listener.
     */
    private AudioPlayerStatusListener mAudioPlayerCtrlStatusListener = new AudioPlayerStatusListener() {
        // Status forwarding depends on the output mode, but the foreground handling below runs in
        // every mode. Stopped or none with an empty playlist leaves the foreground; otherwise,
        // when playing, the session metadata is refreshed before the notification is rebuilt.
        @Override
        public void onPlayerStatusChanged(int status) {
            if (mOutputMode == OUTPUTMODE_STREAMING)
                doOnPlayerStatusChanged(status);

            if (mAudioPlayerCtrl != null) {
                if ((status == 0 || status == 3) && mAudioPlayerCtrl.getPlaylist().size() <= 0) {
                    stoppingForground();
                } else {
                    if (status == 1 && mAudioPlayerCtrl != null) {
                        QCL_AudioEntry audioEntry = mAudioPlayerCtrl.getCurrentPlaybackFile();
                        updateRemoteMetaData(audioEntry);
                    }
                    updateForegroundStatues(status);
                }
            }
        }

        // Change events reach the registered listeners only in streaming mode.
        @Override
        public void notifyChange(int status) {
            if (mOutputMode == OUTPUTMODE_STREAMING)
                notifyPlayerStatusChange(status);
        }
    };
}

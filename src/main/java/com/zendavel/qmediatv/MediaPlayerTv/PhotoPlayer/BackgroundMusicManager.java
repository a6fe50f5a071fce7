/*
 * Plays a server playlist as looping background music. queryPlaylistAndPlay fetches the playlist
 * for a link id on a new thread, stores the entries and starts the first track; each finished
 * track then moves to the next, wrapping back to the first. Each track streams through a local
 * transfer HTTP server URL. Audio focus is requested when a track starts and given up on pause or
 * stop. A focus listener pauses, ducks or resumes playback as other apps take and return focus,
 * and shares mState, mMediaPlayer and the focus flag with the public controls.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationDefineValue;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackgroundMusicManager {

    public enum PlayerStates {
        PAUSED, STOPPED, PLAYING
    }

    private PlayerStates mState = PlayerStates.STOPPED;

    private Context mContext = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    private MediaPlayer mMediaPlayer = null;
    private ArrayList<QCL_AudioEntry> mBgMusicList = new ArrayList<>();
    private int mCrtBgMusicIndex = 0;
    private MusicStationAPI mMusicStationAPI = null;
    private AudioManager mAudioManager = null;
    private String mLinkId = "";
    private boolean mHasAudioFocus = false;
    /**
     * Stream volume saved when ducking begins; it stays -1 until the first duck, and setVolume
     * scales the player against it.
     */
    private int mCurrentVolume = -1;
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = QCL_AndroidVersion.isFroyoOrLater() ? createOnAudioFocusChangeListener() : null;

    /**
     * Runs on the thread started by queryPlaylistAndPlay, so the network query and the blocking
     * prepare in play stay off the caller's thread. It requests the first 100 entries for mLinkId,
     * sorted by title ascending.
     */
    private Runnable mPlayBgMusicRunnable = new Runnable() {
        @Override
        public void run() {
            mCommandResultController.reset();
            if (mMusicStationAPI != null) {
                QCL_AudioListInfo playlistInfo = new QCL_AudioListInfo();
                int getPlaylistResult = -1;
                try {
                    int startIndex = 0;
                    int loadPerPage = 100;
                    getPlaylistResult = mMusicStationAPI.getSpecificPlaylist(playlistInfo, mLinkId,
                            28, loadPerPage, startIndex,
                            true, QtsMusicStationDefineValue.MusicSortingType.TITLE, QtsMusicStationDefineValue.SortingDirection.ASC, mCommandResultController);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The list is replaced only if the query was not cancelled, did not return -1 and
                // reported a non-zero total; otherwise the previous list and playback stay as they
                // are.
                if (!mCommandResultController.isCancelled()) {
                    if (getPlaylistResult != -1 && playlistInfo.getTotalCounts() != 0) {
                        mBgMusicList.clear();
                        mBgMusicList.addAll(playlistInfo.getAudioEntryList());

                        // Recreates the player in case release has nulled it since construction.
                        if (mMediaPlayer == null) {
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mMediaPlayer.setOnCompletionListener(onCompletionListener);
                        }

                        if (!mBgMusicList.isEmpty()) {
                            play(0);
                        }
                    }
                }
            }
        }
    };

    public BackgroundMusicManager(Context context) {
        mContext = context;
        mMusicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void queryPlaylistAndPlay(String linkId) {
        mLinkId = linkId;
        new Thread(mPlayBgMusicRunnable).start();
    }

    /**
     * Stop and pause also give up audio focus, so no focus events reach this manager until play
     * requests focus again.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        changeAudioFocus(false);
        mState = PlayerStates.STOPPED;
    }

    public void release() {
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public PlayerStates getPlayerStatus() {
        return mState;
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        changeAudioFocus(false);
        mState = PlayerStates.PAUSED;
    }

    /**
     * Restarts the current track without requesting focus; focus is requested only in play.
     */
    public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        mState = PlayerStates.PLAYING;
    }

    /**
     * Builds the track's URL, then wraps it in a transfer-server URL whose cache file is the cache
     * directory plus the SHA-256 name plus the extension. Reset, setDataSource and the blocking
     * prepare must run in this order before start. A caught exception is printed and skips the
     * rest, so focus and state stay unchanged.
     */
    private void play(int pos) {
        try {
            MediaPlayer player = mMediaPlayer;
            if (player != null) {
                QCL_AudioEntry audio = mBgMusicList.get(pos);
                // Using Http Server for MediaPlayer using Data Source
                String playURL = mMusicStationAPI.getPlayURL(audio, true);
                String cacheFileName = getCacheFileName(audio) + audio.getExtension();
                playURL = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playURL, cacheFileName, false, mMusicStationAPI.getServerId());
                mCrtBgMusicIndex = pos;
                player.reset();
                player.setDataSource(mContext, Uri.parse(playURL));
                player.prepare();
                player.start();
                changeAudioFocus(true);
                mState = PlayerStates.PLAYING;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (!mBgMusicList.isEmpty()) {
                // Advances with wraparound: with three tracks, index 2 finishing starts play(0),
                // so the list loops until it is stopped.
                mCrtBgMusicIndex = (mCrtBgMusicIndex + 1 >= mBgMusicList.size()) ? 0 : mCrtBgMusicIndex + 1;
                play(mCrtBgMusicIndex);
            }
        }
    };

    private void setVolume(int volume) {
        if (mMediaPlayer != null) {
            // Gain is relative to mCurrentVolume. Ducking from 10 passes floor(10*0.3)=3, giving
            // 0.3, and restoring passes 10, giving 1.0. A volume at or above the saved one,
            // including 0 against 0, gives full gain.
            float level = volume >= mCurrentVolume ? 1f : (float) volume / mCurrentVolume;
            mMediaPlayer.setVolume(level, level);
        }
    }

    /**
     * Changes the audio focus state for the active audio output stream.
     *
     * @param hasFocus Whether or not there is audio focus
     */
    private void changeAudioFocus(boolean hasFocus) {
        // mHasAudioFocus keeps requests and abandons paired, so repeated play or pause calls do
        // not stack them. bgm_state is set to true only once focus is granted. A denied request
        // leaves the flag false, so the next play tries again.
        if (mAudioManager == null) {
            return;
        }

        if (hasFocus) {
            if (!mHasAudioFocus) {
                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
                    mAudioManager.setParameters("bgm_state=true");
                    mHasAudioFocus = true;
                }
            }
        } else {
            if (mHasAudioFocus) {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
                mAudioManager.setParameters("bgm_state=false");
                mHasAudioFocus = false;
            }
        }
    }

    private String getCacheFileName(QCL_AudioEntry audio) {
        String targetFolder = QCL_StorageHelper.getCacheDirectory(mContext).getPath();
        String sha256Name = MusicCommonResource.getCahceFileNameSha256(audio);
        return targetFolder + File.separator + sha256Name;
    }

    /**
     * Return an OnAudioFocusChangeListener instance.
     * <p>
     * This deals specially with ducking and transient loss of focus so that we don't get an
     * annoying interruption of the music.
     *
     * @return Listener taking care of the audio focus changes.
     */
    private AudioManager.OnAudioFocusChangeListener createOnAudioFocusChangeListener() {
        return new AudioManager.OnAudioFocusChangeListener() {

            private boolean mLossTransientCanDuck = false;
            private boolean mLossTransient = false;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Permanent loss of audio focus
                        // Pause playback immediately
                        DebugLog.log("AUDIOFOCUS_LOSS");
                        changeAudioFocus(false);
                        pause();
                        break;
                    // Pauses the player directly instead of calling pause(), so focus stays held,
                    // AUDIOFOCUS_GAIN can still arrive, and mLossTransient lets that event resume
                    // playback.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Pause playback
                        DebugLog.log("AUDIOFOCUS_LOSS_TRANSIENT");
                        if (isPlaying()) {
                            mLossTransient = true;
                            mMediaPlayer.pause();
                            mState = PlayerStates.PAUSED;
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Lower the volume
                        DebugLog.log("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        if (isPlaying()) {
                            mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            setVolume((int) Math.floor((double) mCurrentVolume * 0.3D));
                            mLossTransientCanDuck = true;
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resume playback or restore the volume
                        DebugLog.log("AUDIOFOCUS_GAIN: " + mLossTransientCanDuck + ", " + mLossTransient);
                        // Each flag is cleared after use, so a gain that follows no transient loss
                        // leaves volume and playback untouched.
                        if (mLossTransientCanDuck) {
                            if (mCurrentVolume != -1) {
                                setVolume(mCurrentVolume);
                            }
                            mLossTransientCanDuck = false;
                        }
                        if (mLossTransient) {
                            resume();
                            mLossTransient = false;
                        }
                        break;
                }
            }
        };
    }

}

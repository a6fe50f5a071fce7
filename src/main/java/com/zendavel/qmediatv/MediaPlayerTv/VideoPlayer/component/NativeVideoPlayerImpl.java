/*
 * Adapts android.media.MediaPlayer to IVideoPlayer, keeping its own list of media URI strings and
 * playing one entry at a time. playIndex resets the player, sets the chosen source and prepares it
 * asynchronously. onPrepared then marks the player initialized, starts it and notifies the event
 * handler. The mInitialized flag gates the queries and controls that MediaPlayer rejects before
 * preparation, and restart, release and stop clear it. Player callbacks are forwarded to the event
 * handler as integer codes, while track, subtitle and codec methods return fixed neutral values.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

public class NativeVideoPlayerImpl implements IVideoPlayer {
    private Context mContext = null;
    /**
     * One MediaPlayer serves the object's whole life: restart reuses it through reset, while
     * release ends it, as a released MediaPlayer cannot be prepared again.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    private Handler mEventHandler = null;
    private Handler mPlayerCallbackHandler = null;
    /**
     * True only between onPrepared and the next restart or release. getDuration, getTime,
     * isPlaying, play and seekTo check it to keep MediaPlayer out of its illegal-state errors.
     */
    private boolean mInitialized = false;
    /** Whether a seek's completion starts playback again: only a seek made while playing does. */
    private boolean mResumeAfterSeek = false;
    /**
     * Plain URI strings; playIndex parses the chosen one, so clearing the list does not affect
     * media already playing.
     */
    private ArrayList<String> mMeidaList = new ArrayList<>();
    private SurfaceView mSurfaceView = null;

    public NativeVideoPlayerImpl(Context _context, Handler _eventHandler) {
        mContext = _context;
        mEventHandler = _eventHandler;
        init();
    }

    @Override
    public void setSurface(SurfaceView _surfaceView, SurfaceView _subtitleView, Handler _playerCallbackHandler) {
        // If the display cannot be set, the error is only logged and the callback handler is still
        // stored.
        try {
            mSurfaceView = _surfaceView;
            mPlayer.setDisplay(_surfaceView.getHolder());
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
        mPlayerCallbackHandler = _playerCallbackHandler;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public boolean destroySurface() {
        // Nothing is detached here, so false is always returned.
        return false;
    }

    @Override
    public void restart() {
        // Cleared before reset because a reset player is back in the idle state, where position
        // and duration queries are not allowed.
        mInitialized = false;
        mPlayer.reset();
    }

    @Override
    public void release() {
        mInitialized = false;
        mPlayer.release();
    }

    @Override
    public void play() {
        // start is illegal before onPrepared, and a player already playing is left alone, so
        // repeated calls do nothing.
        if (mInitialized && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    @Override
    public void playIndex(int vlcMediaListIndex) {
        // An index outside 0..size-1 is logged and ignored with no event sent; with three entries,
        // index 3 is rejected.
        if (vlcMediaListIndex < 0 || vlcMediaListIndex >= mMeidaList.size()) {
            DebugLog.log("NativeVideoPlayer playIndex" + vlcMediaListIndex + " out of range " + mMeidaList.size());
            return;
        }
        try {
            // Reset first so setDataSource is legal whatever state the player is in. Playback
            // starts only when onPrepared fires, and until then the calls are gated again.
            restart();
            mPlayer.setDataSource(mContext, Uri.parse(mMeidaList.get(vlcMediaListIndex)));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // a source that can't be opened ends as a player error, as a failed prepare does
            mEventHandler.sendEmptyMessage(266);
        } catch (IllegalStateException e) {
            DebugLog.log(e.toString());
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            // Code 261 goes out only when a pause actually happened; pausing while paused or
            // before onPrepared sends nothing.
            mEventHandler.sendEmptyMessage(261);
        }
    }

    @Override
    public void stop() {
        // Nothing loaded yet, still preparing or in error: stop is not allowed there, and the reset
        // below is all that is needed.
        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            DebugLog.log(e.toString());
        }
        restart();
    }

    @Override
    public long getDuration() {
        // Returns 0 until prepared; once prepared, MediaPlayer itself may report -1 when the
        // duration is unknown.
        return mInitialized ? mPlayer.getDuration() : 0L;
    }

    @Override
    public long getTime() {
        return mInitialized ? mPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public boolean isPlaying() {
        return mInitialized && mPlayer.isPlaying();
    }

    @Override
    public void seekTo(long _miliSeconds) {
        if (!mInitialized) return;
        try {
            // Captured before seeking so that onSeekComplete knows whether to start playback
            // again.
            mResumeAfterSeek = mPlayer.isPlaying();
            // Narrowed to int milliseconds, since MediaPlayer.seekTo takes an int.
            mPlayer.seekTo((int) _miliSeconds);
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
    }

    @Override
    public void clearMediaList() {
        mMeidaList.clear();
    }

    @Override
    public void addMedia(String _uriPath) {
        mMeidaList.add(_uriPath);
    }

    @Override
    public int getMediaListSize() {
        return mMeidaList.size();
    }

    @Override
    public long getMediaTime(int _index) {
        // No per-entry time is kept, so every index gives 0.
        return 0;
    }

    @Override
    public void changeWindowSize(int width, int height) {

    }

    @Override
    public ArrayList<VideoEmbeddedAudioEntry> getEmbeddedAudioEntryList() {
        // A new empty list on each call, so callers may change it freely.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<SubtitleEntry> getEmbeddedSubtitleEntryList() {
        return new ArrayList<>();
    }

    @Override
    public void addSubtitle(String _subtitlePath) {

    }

    @Override
    public UnsupportedCodec checkCrtMediaSupport() {
        // Always NONE, so this player never raises a codec warning.
        return UnsupportedCodec.NONE;
    }

    @Override
    public boolean waitingForPreviousMediaStopped() {
        // Never reports waiting, so a caller can load the next media at once; the reset in
        // playIndex takes care of the old one.
        return false;
    }

    @Override
    public int getEmbeddedAudioId() {
        return 0;
    }

    @Override
    public void setEmbeddedAudioId(int _audioId) {

    }

    @Override
    public int getEmbeddedSubtitleId() {
        return 0;
    }

    @Override
    public void setEmbeddedSubtitleId(int _subtitleId) {

    }

    @Override
    public void setSubtitleTimeShift(long _delay) {

    }

    // event codes sent to mEventHandler use the same values as the VLC player events
    private void init() {
        // Routes output to the music stream, the same stream the VLC implementation requests focus
        // on.
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Set before play(), which checks it; in the other order the start would be
                // skipped.
                mInitialized = true;
                play();
                mEventHandler.sendEmptyMessage(260);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mEventHandler.sendEmptyMessage(265);
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                // arg1 carries the buffered percentage reported by MediaPlayer.
                Message msg = new Message();
                msg.what = 259;
                msg.arg1 = i;
                mEventHandler.sendMessage(msg);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                DebugLog.log("Native Player onError:" + i + ", extra:" + i1);
                mEventHandler.sendEmptyMessage(266);
                // Returning false makes MediaPlayer also call onCompletion, so an error sends code
                // 266 and then 265.
                return false;
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                DebugLog.log("Native Player onSeekComplete");
                // A seek made while playing waits 500 ms on the callback thread and starts
                // playback again; one made while paused stays paused.
                if (mResumeAfterSeek) {
                    SystemClock.sleep(500);
                    mediaPlayer.start();
                }
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                DebugLog.log("Native Player onInfo, what:" + i + ", extra:" + i1);
                // Info events are only logged and never forwarded.
                return false;
            }
        });
    }
}

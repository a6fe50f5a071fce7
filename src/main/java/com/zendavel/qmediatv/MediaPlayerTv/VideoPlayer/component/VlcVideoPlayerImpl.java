/*
 * Adapts a libVLC MediaPlayer and a MediaWrapperList to IVideoPlayer, handing index playback to
 * VlcMediaPlayerImpl.playIndex. Every player event passes through one listener. The listener
 * either forwards the event type as the message code to the event handler, or, while a media
 * switch is pending, holds events back until the old media has stopped or finished opening and
 * then sends PLAYER_LOAD_DATA to the callback handler. waitingForPreviousMediaStopped starts such
 * a wait, so callers check it before loading and load again on PLAYER_LOAD_DATA. restart replaces
 * both the player and the shared LibVLC instance, and release drops them.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.zendavel.media.util.MediaFormatUtil;
import com.zendavel.playerlibrary.VlcMediaPlayerImpl;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.medialibrary.media.MediaWrapper;
import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.media.MediaWrapperList;
import org.videolan.vlc.util.VLCInstance;

public class VlcVideoPlayerImpl implements IVideoPlayer
{
    private Context mContext = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;
    /**
     * Holds the entries built by addMedia; playIndex and getMediaTime index into it.
     */
    private MediaWrapperList mVLCMediaList = null;
    private android.os.Handler mPlayerCallbackHandler = null;
    private android.os.Handler mEventHandler = null;
    private SurfaceView mSurfaceView = null;
    /**
     * While set, the event listener swallows every event and stops the player once it has left the
     * opening state; waitingForPreviousMediaStopped clears it.
     */
    private boolean mWaitingForBackgroundMediaOpening = false;
    /**
     * Set when a load is asked for during opening; cleared by the first event after opening ends,
     * which then sends PLAYER_LOAD_DATA.
     */
    private boolean mWaitingForPreviousMediaOpening = false;
    /**
     * Set when waitingForPreviousMediaStopped has issued stop(); cleared by the type 262 event,
     * which then sends PLAYER_LOAD_DATA.
     */
    private boolean mWaitingForPreviousMediaStopped = false;

    /**
     * Compared against getPlayerState(); only the opening, buffering, playing, paused and stopped
     * values are tested in this class.
     */
    private static final int VLC_STATE_NOTHING_SPECIAL = 0;
    private static final int VLC_STATE_OPENING = 1;
    private static final int VLC_STATE_BUFFERING = 2;
    private static final int VLC_STATE_PLAYING = 3;
    private static final int VLC_STATE_PAUSED = 4;
    private static final int VLC_STATE_STOPPED = 5;
    private static final int VLC_STATE_ENDED = 6;
    private static final int VLC_STATE_ERROR = 7;

    public VlcVideoPlayerImpl(Context _context, android.os.Handler _eventHandler) {
        mContext = _context;
        mEventHandler = _eventHandler;
        init();
    }

    @Override
    public void setSurface(final SurfaceView _surfaceView, SurfaceView _subtitleView, android.os.Handler _playerCallbackHandler) {
        // The vout belongs to the current player, so after restart this must run again to give the
        // new player its views.
        final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        mPlayerCallbackHandler = _playerCallbackHandler;
        mSurfaceView = _surfaceView;
        if (vlcVout != null) {
            // Views can only be set while detached, so the old ones are detached before the new
            // video and subtitle views are attached with the layout listener.
            vlcVout.detachViews();
            vlcVout.setVideoView(_surfaceView);
            vlcVout.setSubtitlesView(_subtitleView);
            vlcVout.attachViews(mOnNewVideoLayoutListener);
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public boolean destroySurface() {
        // Returns true only when a vout existed and its views were detached; after release the
        // player is null and false is returned.
        if (mVLCMediaPlayer != null) {
            IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
            if (vlcVout != null) {
                vlcVout.detachViews();
                return true;
            }
        }
        return false;
    }

    @Override
    public void restart() {
        if (mVLCMediaPlayer != null) {
            // The old player is released before the shared LibVLC instance is restarted; the new
            // player starts with no media and no views attached.
            mVLCMediaPlayer.release();
        }
        VLCInstance.restart();
        mLibVLC = VLCInstance.get();
        mVLCMediaPlayer = new org.videolan.libvlc.MediaPlayer(mLibVLC);
        // Registered again because the listener was set on the released player, not the new one.
        mVLCMediaPlayer.setEventListener(mEventListener);
    }

    @Override
    public void release() {
        if (mVLCMediaPlayer != null) {
            mVLCMediaPlayer.release();
        }
        // The media list is cleared but kept, so clearMediaList and getMediaListSize still work;
        // play, seekTo and the track methods dereference mVLCMediaPlayer and need a player again.
        mVLCMediaPlayer = null;
        mLibVLC = null;
        mVLCMediaList.clear();
    }

    @Override
    public void play() {mVLCMediaPlayer.play();}

    @Override
    public void playIndex(int vlcMediaListIndex) {
        VlcMediaPlayerImpl.playIndex(mContext, mLibVLC, mVLCMediaPlayer,mVLCMediaList,vlcMediaListIndex);
    }

    @Override
    public void pause() {
        mVLCMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mVLCMediaPlayer.stop();
    }

    @Override
    public long getDuration() {
        return mVLCMediaPlayer.getLength();
    }

    @Override
    public long getTime() {
        // Checks mLibVLC rather than the player; release nulls both, so 0 is returned after
        // release.
        if (mLibVLC == null)
        {
            return 0;
        }
        return mVLCMediaPlayer.getTime();
    }

    @Override
    public boolean isPlaying() {
        if (mVLCMediaPlayer == null) return false;
        return mVLCMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long _miliSeconds) {
        mVLCMediaPlayer.setTime(_miliSeconds);
    }

    @Override
    public void clearMediaList() {
        mVLCMediaList.clear();
    }

    @Override
    public void addMedia(String _uriPath) {
        // Each entry gets type 0 and flag 1. Flag 2 is added only when
        // mLibVLC.getHareWareAccelerated() is true at the time of adding, so a later change does
        // not touch existing entries.
        MediaWrapper media = new MediaWrapper(Uri.parse(_uriPath));
        media.setType(0);
        media.addFlags(1);
        if (mLibVLC.getHareWareAccelerated())
            media.addFlags(2);
        mVLCMediaList.add(media);
    }

    @Override
    public int getMediaListSize() {
        return mVLCMediaList.size();
    }

    @Override
    public long getMediaTime(int _index) {
        // Out-of-range indexes give 0 instead of throwing; with two entries, both -1 and 2 return
        // 0.
        if (_index < 0 || _index >= mVLCMediaList.size()) return 0;
        return mVLCMediaList.getMedia(_index).getTime();
    }

    @Override
    public void setEmbeddedAudioId(int _audioId) {
        mVLCMediaPlayer.setAudioTrack(_audioId);
    }

    @Override
    public int getEmbeddedAudioId() {
        return mVLCMediaPlayer.getAudioTrack();
    }

    @Override
    public void setEmbeddedSubtitleId(int _subtitleId) {
        mVLCMediaPlayer.setSpuTrack(_subtitleId);
    }

    @Override
    public int getEmbeddedSubtitleId() {
        return mVLCMediaPlayer.getSpuTrack();
    }

    @Override
    public ArrayList<VideoEmbeddedAudioEntry> getEmbeddedAudioEntryList() {
        ArrayList<VideoEmbeddedAudioEntry> audioEntryList = new ArrayList<>();
        // Ids are libVLC track ids, so an entry's id can be passed back to setEmbeddedAudioId; a
        // null or empty array gives an empty list.
        MediaPlayer.TrackDescription[] audioTrackDescriptions = mVLCMediaPlayer.getAudioTracks();
        if (audioTrackDescriptions != null && audioTrackDescriptions.length > 0) {
            for (int i = 0; i < audioTrackDescriptions.length; i += 1) {
                audioEntryList.add(new VideoEmbeddedAudioEntry(audioTrackDescriptions[i].id, audioTrackDescriptions[i].name));
            }
        }
        return audioEntryList;
    }

    @Override
    public ArrayList<SubtitleEntry> getEmbeddedSubtitleEntryList() {
        ArrayList<SubtitleEntry> subtitleEntryList = new ArrayList<>();
        MediaPlayer.TrackDescription[] subtitleTrackDescriptions = mVLCMediaPlayer.getSpuTracks();
        if (subtitleTrackDescriptions != null && subtitleTrackDescriptions.length > 0) {
            for (int i = 0; i < subtitleTrackDescriptions.length; i += 1) {
                // Names ending in the marker are left out; every other track becomes an entry with
                // type 6 and its libVLC id, which setEmbeddedSubtitleId accepts.
                if (!subtitleTrackDescriptions[i].name.endsWith("[QNAPsubtitleTmp]")) {//tmp for external subtitle
                    SubtitleEntry appendEntry = new SubtitleEntry(subtitleTrackDescriptions[i].name, 6, subtitleTrackDescriptions[i].id);
                    subtitleEntryList.add(appendEntry);
                }
            }
        }
        return subtitleEntryList;
    }

    @Override
    public void addSubtitle(String _subtitlePath) {
        // Attaches the file as a subtitle slave of the current media, and the true argument asks
        // libVLC to select it.
        mVLCMediaPlayer.addSlave(Media.Slave.Type.Subtitle, _subtitlePath, true);
    }

    @Override
    public void setSubtitleTimeShift(long _delay) {
        // Passed straight to setSpuDelay, which libVLC measures in microseconds.
        mVLCMediaPlayer.setSpuDelay(_delay);
    }

    @Override
    public void changeWindowSize(int width, int height) {
        // Clearing the aspect ratio and setting scale 0 lets libVLC fit the video to the new
        // window size instead of keeping an earlier forced ratio or zoom.
        mVLCMediaPlayer.setAspectRatio(null);
        mVLCMediaPlayer.setScale(0);
        mVLCMediaPlayer.getVLCVout().setWindowSize(width, height);
    }

    /**
     * Ignores the reported sizes and only sends PLAYER_SURFACE_SIZE, so setSurface must have
     * stored the callback handler before a layout arrives.
     */
    private IVLCVout.OnNewVideoLayoutListener mOnNewVideoLayoutListener =  new IVLCVout.OnNewVideoLayoutListener() {
        public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
            mPlayerCallbackHandler.sendEmptyMessage(PLAYER_SURFACE_SIZE);
        }
    };

    /**
     * Creates LibVLC only when none exists, through VLCApplication.initInstance and then
     * VLCInstance.get, while the media list is always replaced. It runs from the constructor,
     * after both listener fields below are set, because Java runs field initializers before the
     * constructor body.
     */
    private void init() {
        if (mLibVLC == null) {
            VLCApplication.initInstance(mContext);
            mLibVLC = VLCInstance.get();
        }
        if (mVLCMediaPlayer == null) {
            mVLCMediaPlayer = new org.videolan.libvlc.MediaPlayer(mLibVLC);
        }
        mVLCMediaList = new MediaWrapperList();
        mVLCMediaPlayer.setEventListener(mEventListener);
    }

    private MediaPlayer.EventListener mEventListener = new MediaPlayer.EventListener()
    {
        public void onEvent(MediaPlayer.Event event)
        {
            // Type 274 is dropped before any waiting check, so it neither ends a wait nor reaches
            // the event handler.
            if (event.type == 274)
            {
                return;//this event type is not forwarded
            }
            // The three waiting branches are checked in this order and each one returns, so no
            // event reaches mEventHandler while any flag is set.
            if(mWaitingForBackgroundMediaOpening)
            {
                if(mVLCMediaPlayer.getPlayerState()!= VLC_STATE_OPENING)
                {
                    DebugLog.log("!!!!! wait to Background Opening !!!!!");
                    mVLCMediaPlayer.stop();
                }
                return;
            }
            if(mWaitingForPreviousMediaOpening)
            {
                // Any event seen after opening ends completes the wait, whatever its type.
                if(mVLCMediaPlayer.getPlayerState()!= VLC_STATE_OPENING) {
                    DebugLog.log("!!!!! wait to Opening !!!!!");
                    mWaitingForPreviousMediaOpening = false;
                    mPlayerCallbackHandler.sendEmptyMessage(PLAYER_LOAD_DATA);
                }
                return;
            }
            if(mWaitingForPreviousMediaStopped)
            {
                DebugLog.log("!!!!! wait to Stop !!!!!");
                if(event.type == 262) {//stopped
                    mWaitingForPreviousMediaStopped = false;
                    mPlayerCallbackHandler.sendEmptyMessage(PLAYER_LOAD_DATA);
                }
                return;
            }
            // On type 260, audio focus for the music stream is requested before the event is
            // forwarded; with a null listener, later focus changes are not reported back.
            if(event.type == 260)
            {
                Log.d("BenTest", "audioManager.requestAudioFocus !!!!!");
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            mEventHandler.sendEmptyMessage(event.type);
        }
    };

    @Override
    public boolean waitingForPreviousMediaStopped() {
        // Starts as true when a wait is already pending.
        boolean waitingStop = mWaitingForPreviousMediaOpening || mWaitingForPreviousMediaStopped;
        if(mWaitingForPreviousMediaOpening||mWaitingForPreviousMediaStopped) {
            DebugLog.log("!!!!! current playerState is stop, reset mWaitingForPreviousMediaStopped !!!!!");
            // A pending wait whose player has already stopped is cleared and reported as not
            // waiting, so the caller can load at once.
            if(mVLCMediaPlayer != null && mVLCMediaPlayer.getPlayerState()== VLC_STATE_STOPPED) {
                mWaitingForPreviousMediaStopped = false;
                mWaitingForPreviousMediaOpening = false;
                return false;
            }
            else
                waitingStop = true;
        }
        if(mVLCMediaPlayer == null) return false;
        int playerState = mVLCMediaPlayer.getPlayerState();
        // A background wait is only cancelled here; on its own it never makes this method return
        // true.
        if(mWaitingForBackgroundMediaOpening)
        {
            DebugLog.log("!!!!! waiting ==> Background Opening !!!!!");
            mWaitingForBackgroundMediaOpening = false;
        }
        if (playerState == VLC_STATE_OPENING) {//while opening, stop() is not sent; wait for the next player event
            DebugLog.log("!!!!! waiting ==> Opening !!!!!");
            mWaitingForPreviousMediaOpening = true;
            waitingStop = true;
        }
        else if(playerState==VLC_STATE_BUFFERING||playerState==VLC_STATE_PLAYING||playerState==VLC_STATE_PAUSED){
            DebugLog.log("!!!!! waiting ==> Stop !!!!!");
            mWaitingForPreviousMediaStopped = true;
            mVLCMediaPlayer.stop();
            waitingStop = true;
        }
        if (waitingStop) {
            DebugLog.log("load() blocked ,WaitingForPreviousMediaOpening:" + mWaitingForPreviousMediaOpening + " WaitingForPreviousMediaStopped:" + mWaitingForPreviousMediaStopped);
        }
        return waitingStop;
    }

    @Override
    public UnsupportedCodec checkCrtMediaSupport() {
        // Expects a media to be set on the player. Each track's codec is checked by the video
        // verifier first and the audio verifier second, and the first rejection decides the
        // result.
        Media currMedia = mVLCMediaPlayer.getMedia();
        int trackCount = currMedia.getTrackCount();
        for(int i=0; i<trackCount; i++)
        {
            try {
                Media.Track track = currMedia.getTrack(i);
                if (track != null) {
                    DebugLog.log("----- Current MediaTrack info" + i + "-----");
                    DebugLog.log("Codec: " + (track.codec != null ? track.codec : "null"));
                    // A track with a null codec is accepted; only tracks that pass both checks get
                    // their remaining fields logged.
                    if (track.codec != null && !MediaFormatUtil.VerifyVideoFormatSupport(track.codec)) {
                        return UnsupportedCodec.VIDEO;
                    } else if (track.codec != null && !MediaFormatUtil.VerifyAudioFormatSupport(track.codec)) {
                        return UnsupportedCodec.AUDIO;
                    }
                    DebugLog.log("originalCodec: " + (track.originalCodec != null ? track.originalCodec : "null"));
                    DebugLog.log("id: " + track.id);
                    DebugLog.log("level): " + track.level);
                    DebugLog.log("bitrate: " + track.bitrate);
                    DebugLog.log("language: " + (track.language != null ? track.language : "null"));
                    DebugLog.log("description: " + (track.description != null ? track.description : "null"));
                    DebugLog.log("----- End MediaTrack info" + i + "-----");
                }
            }catch(Exception e)
            {
                // A failure while reading one track is logged, and the loop goes on with the next
                // track.
                e.printStackTrace();
            }
        }
        return UnsupportedCodec.NONE;
    }
}

/*
 * Defines the playback contract behind the native MediaPlayer and libVLC implementations. It
 * covers a media list filled with addMedia and played by index, transport controls, embedded audio
 * and subtitle track selection, and a codec check. Callers pass a callback handler through
 * setSurface, and the two codes below are the messages sent to it.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component;

import android.os.Handler;
import android.view.SurfaceView;

import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;

import java.util.ArrayList;

public interface IVideoPlayer
{
    /**
     * The VLC implementation sends this to the setSurface callback handler once a previous media
     * has stopped or finished opening, so the next one can be loaded.
     */
    int PLAYER_LOAD_DATA = 1;
    /**
     * Sent to that handler when the video output reports a new layout.
     */
    int PLAYER_SURFACE_SIZE = 3;

    void setSurface(SurfaceView _surfaceView, SurfaceView _subtitleView, android.os.Handler _playerCallbackHandler);

    SurfaceView getSurfaceView();

    boolean destroySurface();

    void restart();

    void release();

    void play();

    void playIndex(int vlcMediaListIndex);

    void pause();

    void stop();

    long getDuration();

    long getTime();

    boolean isPlaying();

    void seekTo(long _miliSeconds);

    void clearMediaList();

    void addMedia(String _uriPath);

    int getMediaListSize();

    long getMediaTime(int _index);

    //audio
    void setEmbeddedAudioId(int _audioId);
    int  getEmbeddedAudioId();
    //subtitle
    void setEmbeddedSubtitleId(int _subtitleId);
    int getEmbeddedSubtitleId();
    ArrayList<VideoEmbeddedAudioEntry> getEmbeddedAudioEntryList();
    ArrayList<SubtitleEntry> getEmbeddedSubtitleEntryList();
    void addSubtitle(String _subtitlePath);
    //Time Shift
    void setSubtitleTimeShift(long _delay);
    UnsupportedCodec checkCrtMediaSupport();

    boolean waitingForPreviousMediaStopped(); //prevents calling stop() while the state is still opening.

    enum UnsupportedCodec {VIDEO, AUDIO, NONE};


	void changeWindowSize(int width, int height);
}

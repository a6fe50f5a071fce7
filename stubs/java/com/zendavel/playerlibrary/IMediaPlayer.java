/*
 * Stand-in for the maker's audio player interface, shaped like android.media.MediaPlayer.
 */
package com.zendavel.playerlibrary;

import java.io.FileDescriptor;
import java.io.IOException;

public interface IMediaPlayer {
    interface OnPreparedListener { void onPrepared(IMediaPlayer mp); }
    interface OnCompletionListener { void onCompletion(IMediaPlayer mp); }
    interface OnErrorListener { boolean onError(IMediaPlayer mp, int what, int extra); }
    interface OnInfoListener { boolean onInfo(IMediaPlayer mp, int what, int extra); }
    interface OnBufferingUpdateListener { void onBufferingUpdate(IMediaPlayer mp, int percent); }

    void setDataSource(String path) throws IOException;
    void setDataSource(FileDescriptor fd) throws IOException;
    void prepareAsync();
    void start();
    void pause();
    void stop();
    void reset();
    void release();
    void seekTo(int msec);
    boolean isPlaying();
    int getCurrentPosition();
    int getDuration();
    void setLooping(boolean looping);
    void setAudioStreamType(int streamType);
    void setOnPreparedListener(OnPreparedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnInfoListener(OnInfoListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
}

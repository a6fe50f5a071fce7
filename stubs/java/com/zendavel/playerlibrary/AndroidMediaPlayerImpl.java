/*
 * Part of the stand-in for the maker's player library: IMediaPlayer on android.media.MediaPlayer.
 */
package com.zendavel.playerlibrary;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public class AndroidMediaPlayerImpl implements IMediaPlayer {
    private final MediaPlayer mPlayer = new MediaPlayer();

    @Override public void setDataSource(String path) throws IOException { mPlayer.setDataSource(path); }
    @Override public void setDataSource(FileDescriptor fd) throws IOException { mPlayer.setDataSource(fd); }
    @Override public void prepareAsync() { mPlayer.prepareAsync(); }
    @Override public void start() { mPlayer.start(); }
    @Override public void pause() { mPlayer.pause(); }
    @Override public void stop() { mPlayer.stop(); }
    @Override public void reset() { mPlayer.reset(); }
    @Override public void release() { mPlayer.release(); }
    @Override public void seekTo(int msec) { mPlayer.seekTo(msec); }
    @Override public boolean isPlaying() { return mPlayer.isPlaying(); }
    @Override public int getCurrentPosition() { return mPlayer.getCurrentPosition(); }
    @Override public int getDuration() { return mPlayer.getDuration(); }
    @Override public void setLooping(boolean looping) { mPlayer.setLooping(looping); }
    @Override public void setAudioStreamType(int streamType) { mPlayer.setAudioStreamType(streamType); }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }
}

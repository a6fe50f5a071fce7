/*
 * Part of the stand-in for the maker's player library: IMediaPlayer on the libVLC player
 * stand-in, and the helper that starts one entry of a VLC play list.
 */
package com.zendavel.playerlibrary;

import android.content.Context;
import android.net.Uri;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.vlc.media.MediaWrapperList;
import org.videolan.vlc.util.VLCInstance;

import java.io.FileDescriptor;
import java.io.IOException;

public class VlcMediaPlayerImpl implements IMediaPlayer {
    private final LibVLC mLibVLC;
    private final MediaPlayer mPlayer;
    private Uri mUri = null;
    private boolean mLooping = false;
    private boolean mPrepared = false;
    private OnPreparedListener mOnPreparedListener = null;
    private OnCompletionListener mOnCompletionListener = null;
    private OnErrorListener mOnErrorListener = null;

    public VlcMediaPlayerImpl(Context context) {
        org.videolan.vlc.VLCApplication.initInstance(context);
        mLibVLC = VLCInstance.get();
        mPlayer = new MediaPlayer(mLibVLC);
        mPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.Playing:
                        // the first Playing of a prepared media means it could be opened
                        if (!mPrepared) {
                            mPrepared = true;
                            mPlayer.pause();
                            if (mOnPreparedListener != null) {
                                mOnPreparedListener.onPrepared(VlcMediaPlayerImpl.this);
                            }
                        }
                        break;
                    case MediaPlayer.Event.EndReached:
                        if (mLooping) {
                            mPlayer.setTime(0);
                            mPlayer.play();
                        } else if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(VlcMediaPlayerImpl.this);
                        }
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(VlcMediaPlayerImpl.this, 1, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** Plays entry index of list on player. */
    public static void playIndex(Context context, LibVLC libVLC, MediaPlayer player, MediaWrapperList list, int index) {
        if (index < 0 || index >= list.size()) {
            return;
        }
        player.setMedia(new Media(libVLC, list.getMedia(index).getUri()));
        player.play();
    }

    @Override
    public void setDataSource(String path) {
        mUri = Uri.parse(path);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        throw new IOException("the VLC player takes URLs only");
    }

    @Override
    public void prepareAsync() {
        mPrepared = false;
        mPlayer.setMedia(new Media(mLibVLC, mUri));
        mPlayer.play();
    }

    @Override public void start() { mPlayer.play(); }
    @Override public void pause() { mPlayer.pause(); }
    @Override public void stop() { mPlayer.stop(); }

    @Override
    public void reset() {
        mPlayer.stop();
        mUri = null;
        mPrepared = false;
    }

    @Override public void release() { mPlayer.release(); }
    @Override public void seekTo(int msec) { mPlayer.setTime(msec); }
    @Override public boolean isPlaying() { return mPlayer.isPlaying(); }
    @Override public int getCurrentPosition() { return (int) mPlayer.getTime(); }
    @Override public int getDuration() { return (int) mPlayer.getLength(); }
    @Override public void setLooping(boolean looping) { mLooping = looping; }
    @Override public void setAudioStreamType(int streamType) { }
    @Override public void setOnPreparedListener(OnPreparedListener listener) { mOnPreparedListener = listener; }
    @Override public void setOnCompletionListener(OnCompletionListener listener) { mOnCompletionListener = listener; }
    @Override public void setOnErrorListener(OnErrorListener listener) { mOnErrorListener = listener; }
    @Override public void setOnInfoListener(OnInfoListener listener) { }
    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) { }
}

/*
 * Stand-in for the libVLC player (libVLC ships only Android-native code), a renderer that draws
 * nothing. play() opens the media's URL: a URL that cannot be read gives EncounteredError (266);
 * otherwise the player reports Opening, Vout and Playing (260) and its time advances with the
 * clock, with TimeChanged events, until the length the server reported (EndReached, 265). Events
 * arrive on the main thread.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fakes playback with a clock: play() reads the URL on a new thread, then on the main looper
 * stores the length and starts a 500 ms tick that sends TimeChanged until that length is reached,
 * or forever when it is 0. A fresh play or a stop raises a generation number, so results and ticks
 * from an earlier run are dropped. Unlike libVLC, nothing is decoded or drawn.
 */
public class MediaPlayer {
    public static class Event {
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int Vout = 274;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final int STATE_NOTHING = 0, STATE_OPENING = 1, STATE_PLAYING = 3, STATE_PAUSED = 4,
            STATE_STOPPED = 5, STATE_ENDED = 6, STATE_ERROR = 7;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VLCVout mVout = new VLCVout();
    private final List<TrackDescription> mSpuTracks = new ArrayList<>();
    private EventListener mListener = null;
    private Media mMedia = null;
    private volatile int mState = STATE_NOTHING;
    private long mLength = 0;
    private long mTimeBase = 0;
    private long mStartedAt = 0;
    private int mAudioTrack = 1;
    private int mSpuTrack = -1;
    private long mSpuDelay = 0;
    private int mGeneration = 0;

    /**
     * The LibVLC argument is ignored here; libVLC creates the player inside that engine instance.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        stop();
        mMedia = media;
        mLength = 0;
        mTimeBase = 0;
        mSpuTracks.clear();
    }

    public Media getMedia() {
        return mMedia;
    }

    public int getPlayerState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public void play() {
        if (mMedia == null) {
            return;
        }
        if (mState == STATE_PAUSED) {
            startClock();
            return;
        }
        final int generation = ++mGeneration;
        mState = STATE_OPENING;
        post(Event.Opening);
        final Uri uri = mMedia.getUri();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = open(uri);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration || mState != STATE_OPENING) {
                            return;
                        }
                        if (length < 0) {
                            mState = STATE_ERROR;
                            send(Event.EncounteredError);
                            return;
                        }
                        mLength = length;
                        send(Event.Vout);
                        mVout.newLayout();
                        startClock();
                    }
                });
            }
        }).start();
    }

    /** The length in ms the server reports, 0 when it reports none, -1 when the URL cannot be read. */
    private static long open(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new java.io.File(uri.getPath()).canRead() ? 0 : -1;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (connection instanceof HttpsURLConnection) {
                com.lanmetro.cerificate.CertificateHelper.applyTrust((HttpsURLConnection) connection, "", true);
            }
            connection.setRequestProperty("Range", "bytes=0-");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() >= 400) {
                return -1;
            }
            try (InputStream in = connection.getInputStream()) {
                in.read(new byte[1024]);
            }
            String duration = connection.getHeaderField("X-Content-Duration");
            return duration != null ? (long) (Double.parseDouble(duration) * 1000) : 0;
        } catch (IOException | NumberFormatException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void startClock() {
        mState = STATE_PLAYING;
        mStartedAt = SystemClock.uptimeMillis();
        send(Event.Playing);
        scheduleTick(mGeneration);
    }

    private void scheduleTick(final int generation) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration || mState != STATE_PLAYING) {
                    return;
                }
                if (mLength > 0 && getTime() >= mLength) {
                    mTimeBase = mLength;
                    mState = STATE_ENDED;
                    send(Event.EndReached);
                    return;
                }
                send(Event.TimeChanged);
                scheduleTick(generation);
            }
        }, 500);
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mTimeBase = getTime();
            mState = STATE_PAUSED;
            send(Event.Paused);
        }
    }

    public void stop() {
        if (mState == STATE_NOTHING || mState == STATE_STOPPED) {
            return;
        }
        mGeneration++;
        mTimeBase = 0;
        mState = STATE_STOPPED;
        post(Event.Stopped);
    }

    /**
     * Only stops and drops the listener; libVLC's release also frees the native player.
     */
    public void release() {
        stop();
        mListener = null;
    }

    public long getLength() {
        return mLength;
    }

    public long getTime() {
        long time = mTimeBase;
        if (mState == STATE_PLAYING) {
            time += SystemClock.uptimeMillis() - mStartedAt;
        }
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    /**
     * Only resets the clock base, with no check of state or length and no seek in any stream,
     * where libVLC seeks the media; TimeChanged goes out at once on the caller's thread.
     */
    public void setTime(long time) {
        mTimeBase = Math.max(0, time);
        mStartedAt = SystemClock.uptimeMillis();
        send(Event.TimeChanged);
    }

    public int getAudioTrack() { return mAudioTrack; }
    public void setAudioTrack(int track) { mAudioTrack = track; }

    /** The NAS streams carry one audio track. */
    public TrackDescription[] getAudioTracks() {
        return new TrackDescription[]{new TrackDescription(1, "Track 1")};
    }

    public int getSpuTrack() { return mSpuTrack; }
    public void setSpuTrack(int track) { mSpuTrack = track; }

    public TrackDescription[] getSpuTracks() {
        return mSpuTracks.toArray(new TrackDescription[0]);
    }

    /** Adds a subtitle file as a track; select makes it the shown one. */
    public boolean addSlave(int type, String path, boolean select) {
        // Only subtitle slaves are taken here; libVLC also adds audio slaves as extra audio
        // tracks.
        if (type != Media.Slave.Type.Subtitle) {
            return false;
        }
        int id = mSpuTracks.size() + 1;
        mSpuTracks.add(new TrackDescription(id, Uri.parse(path).getLastPathSegment()));
        if (select) {
            mSpuTrack = id;
        }
        return true;
    }

    /**
     * Stored and never read, since no subtitles are drawn; libVLC shifts subtitle display by this
     * delay.
     */
    public void setSpuDelay(long delay) { mSpuDelay = delay; }
    /**
     * Both ignored here; libVLC applies them to the video output.
     */
    public void setAspectRatio(String aspectRatio) { }
    public void setScale(float scale) { }

    private void post(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                send(type);
            }
        });
    }

    private void send(int type) {
        EventListener listener = mListener;
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }

    private class VLCVout implements IVLCVout {
        private SurfaceView mVideoView = null;
        private OnNewVideoLayoutListener mLayoutListener = null;

        @Override
        public void setVideoView(SurfaceView videoView) { mVideoView = videoView; }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesView) { }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            mLayoutListener = listener;
        }

        @Override
        public void detachViews() {
            mLayoutListener = null;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        /** The video's layout is known once the stream opens (its size is not, nothing decodes it). */
        void newLayout() {
            if (mLayoutListener != null) {
                mLayoutListener.onNewVideoLayout(this, 0, 0, 0, 0, 1, 1);
            }
        }
    }
}

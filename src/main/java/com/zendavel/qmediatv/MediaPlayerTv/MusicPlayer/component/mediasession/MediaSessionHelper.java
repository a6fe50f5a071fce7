/*
 * Connects one framework MediaSession to the music player: system media controls and remote
 * buttons reach the player through it, and the player's now-playing details and state go back out
 * through it. initializeSession must run first. It creates the session and a
 * MediaButtonIntentReceiver, and turns both raw media-button intents and transport callbacks into
 * key events for that receiver. The update methods then push metadata and playback state, and each
 * makes the session active on first use. The QCL_AudioEntry overload builds metadata on a worker
 * thread and loads cover art on the main thread, and release tears everything down.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.mediasession;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.MediaButtonIntentReceiver;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class MediaSessionHelper {
    private static final String TAG = "MediaSessionHelper -";
    private static float defaultPlayBackSpeed = 1.0f;
    private static final int PendingItentUniqeRequestCode_MediaButton = 123456789;
    private static final int PendingItentUniqeRequestCode_SessionActivity = 5566978;
    /**
     * Action set placed in every state built by makePlayState; controllers offer only the
     * transport controls whose bits are set here.
     */
    private static Long availableAction = PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_STOP | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_FROM_SEARCH;
    Context mContext = null;
    MediaSession mMediaSession = null;
    private MediaButtonIntentReceiver mReceiver = null;
    private Thread mUpdateMetaDataThread = null;
    /**
     * Target of the latest cover load; the Picasso callbacks compare themselves against it, so a
     * slow load for an earlier track cannot replace the current artwork.
     */
    private Target mCoverTarget = null;

    static MediaSessionHelper mInstance = null;

    public static MediaSessionHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MediaSessionHelper();
        }
        return mInstance;
    }

    /**
     * Releases any existing session instead of reusing it, so after a second call only the newest
     * session is registered. Exceptions are only logged, so callers cannot tell from here whether
     * setup succeeded.
     */
    public void initializeSession(final Context context) {
        try {
            mContext = context;
            if (mMediaSession != null) {
                releaseSessionResource();
            }
            //do new mMediaSession instance
            mReceiver = new MediaButtonIntentReceiver();
            mMediaSession = new MediaSession(mContext, "MusicPlayer Session");
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mMediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Intents that are not ACTION_MEDIA_BUTTON get the framework's default
                    // handling. Media-button intents go straight to the receiver and return true,
                    // so the superclass never turns them into onPlay or onPause calls as well.
                    String intentAction = mediaButtonEvent.getAction();
                    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    } else {
                        if (mReceiver != null) {
                            mReceiver.onReceive(context, mediaButtonEvent);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }

                @Override
                public void onPlay() {
                    // Each transport callback becomes the key event a hardware button would send,
                    // so commands from both paths end up in the receiver.
                    super.onPlay();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
                }

                @Override
                public void onPause() {
                    super.onPause();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                }

                @Override
                public void onStop() {
                    super.onStop();
                    sendMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_STOP);
                }

                // Simulates one complete key press by delivering a DOWN intent and then an UP
                // intent for the same key code, synchronously on the calling thread.
                private void sendMediaButtonEvent(int keyCode) {
                    if (mReceiver != null) {
                        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                        Intent Downintent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        Downintent.putExtra(Intent.EXTRA_KEY_EVENT, keyEventDown);
                        mReceiver.onReceive(context, Downintent);

                        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
                        Intent upintent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        upintent.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
                        mReceiver.onReceive(context, upintent);
                    }
                }
            });

            Log.i(TAG, "initializeSession success!");
        } catch (Exception e) {
            Log.e(TAG, "Create MediaSession Fail, some of the parameters are null or illeagal");
        }
    }

    /**
     * Sets the activity the system opens when the user selects the session. The fixed request code
     * with FLAG_UPDATE_CURRENT makes repeated calls update one PendingIntent instead of adding new
     * ones. This does nothing until initializeSession has created a session.
     */
    public void setUIActivity(Class targetActivity) {
        if (mMediaSession != null) {
            Intent intent = new Intent(mContext.getApplicationContext(), targetActivity);
            PendingIntent pi = PendingIntent.getActivity(mContext.getApplicationContext(), PendingItentUniqeRequestCode_SessionActivity, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mMediaSession.setSessionActivity(pi);
            Log.i(TAG, "setUIActivity success! activity class is :" + targetActivity);
        }
    }

    public void updateMetaData(ArrayList<MediaMetadataCompat> metaDataList) {
        if (mMediaSession != null) {
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
        }
    }

    public void updateMetaData(final MediaMetadata metadata) {
        if (mMediaSession != null) {
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
            mMediaSession.setMetadata(metadata);
            Log.i(TAG, "updateMetaData!!");
        }
    }

    /**
     * Builds and publishes metadata for one track without blocking the caller, and interrupts any
     * worker still running for an earlier track. This method and the worker's publishing block
     * lock the same monitor. An older worker therefore either finishes publishing before this
     * method goes on, or later sees the interrupt and returns without publishing.
     */
    public synchronized void updateMetaData(final QCL_AudioEntry currentAudioFile) {
        if (mUpdateMetaDataThread != null) {
            mUpdateMetaDataThread.interrupt();
            mUpdateMetaDataThread = null;
        }
        mUpdateMetaDataThread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (currentAudioFile == null) {
                    throw new IllegalArgumentException("mCurrentMediaItem is null in updateMediaSessionMetaData!");
                }

                // The cover callbacks below reuse this same builder, so the art they add is
                // published together with these text fields.
                final MediaMetadata.Builder metaDataBuilder = new MediaMetadata.Builder();
                if (currentAudioFile.getTitle() != null) {
                    metaDataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, currentAudioFile.getTitle());
                }

                if (currentAudioFile.getAlbum() != null) {
                    metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, currentAudioFile.getAlbum());
                }

                if (currentAudioFile.getArtist() != null) {
                    metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, currentAudioFile.getArtist());
                }

                Runnable sendCoverImageRunnable = null;
                if (currentAudioFile.getImagePath() != null) {
                    final String coverUrl = MusicCommonResource.generateCoverUrl(mContext, currentAudioFile, true);
                    metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, coverUrl);
                    final Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Only the target stored in mCoverTarget may publish; a load that
                            // finishes for a replaced track is dropped.
                            if (mMediaSession != null && mCoverTarget == this) {
                                metaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
                                mMediaSession.setMetadata(metaDataBuilder.build());
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // If the load fails, the bundled default song icon becomes the art, so
                            // controllers still show an image.
                            if (mContext != null && mMediaSession != null && mCoverTarget == this) {
                                Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_music_songs_default);
                                metaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, defaultBitmap);
                                mMediaSession.setMetadata(metaDataBuilder.build());
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    sendCoverImageRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread. Recording the target just before its load
                            // starts marks it as current for the callbacks' identity check. A null
                            // or empty URL loads the default drawable through the same target.
                            mCoverTarget = target;
                            if (coverUrl != null && !coverUrl.isEmpty()) {
                                Picasso.with(mContext).load(coverUrl).into(target);
                            } else {
                                Picasso.with(mContext).load(R.drawable.ic_music_songs_default).into(target);
                            }
                        }
                    };
                }

                // The interrupt check and the publish happen under the helper's lock, so a newer
                // updateMetaData call cannot slip in between them. Text metadata goes out first,
                // so the title appears before the cover arrives.
                synchronized (MediaSessionHelper.this) {
                    final MediaSession session = mMediaSession;
                    if (isInterrupted() || session == null) {
                        return;
                    }

                    session.setMetadata(metaDataBuilder.build());
                    if (sendCoverImageRunnable != null) {
                        final Runnable coverImageRunnable = sendCoverImageRunnable;
                        // Picasso loads are started from the main thread, so the cover work is
                        // posted there rather than run on this worker.
                        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                        mainThreadHandler.post(coverImageRunnable);
                    }
                }
            }
        };
        mUpdateMetaDataThread.start();
    }

    public void updatePlayerState(PlaybackState playbackState) {
        if (mMediaSession != null) {
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
            mMediaSession.setPlaybackState(playbackState);
            Log.i(TAG, "updatePlayerState!!");
        }
    }

    public void release() {
        releaseSessionResource();
        mInstance = null;
    }

    /**
     * Deactivates the session before releasing it, then nulls the field so the update methods do
     * nothing until initializeSession runs again.
     */
    private void releaseSessionResource() {
        if (mMediaSession != null) {
            Log.i(TAG, "releaseSessionResource!!");
            mMediaSession.setActive(false);
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    /**
     * Speed 1.0 and elapsedRealtime as the update time let controllers extrapolate the position. A
     * state built at 10000 ms and read 2000 ms later shows 12000 ms while playing.
     */
    public static PlaybackState makePlayState(int playBackState, long playPosition) {
        PlaybackState.Builder builder = new PlaybackState.Builder();
        builder.setActions(availableAction);
        builder.setState(playBackState, playPosition, defaultPlayBackSpeed, SystemClock.elapsedRealtime());
        return builder.build();
    }
}

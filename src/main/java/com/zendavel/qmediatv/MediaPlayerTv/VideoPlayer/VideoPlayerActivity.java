/*
 * Runs video playback by placing a surface fragment and a player fragment in the same container,
 * rebuilding both on each new intent. Key events go to the player fragment first and fall back to
 * the default handling. After dispatch, D-pad and media key presses reset the player's control
 * overlay auto-hide while media is playing. The file-info panel the base class asks for is a
 * VideoFileInfoFragment fed with the current entry.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.os.BuildCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.R;

public class VideoPlayerActivity extends BasePlayerActivity {
    public static final String TAG = "VideoPlayerActivity";

    /**
     * Intent extra keys for the playlist, start index and list title; they are not read in this
     * class.
     */
    public static final String KEY_PLAYLIST = "playlist";
    public static final String KEY_PLAYING_INDEX = "playing_index";
    public static final String KEY_PLAYING_LIST_TITLE = "playing_list_title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_video_player);
        initFragment();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Found by the tag given in initFragment.
        VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment");
        boolean ret = false;

        if (videoPlayerFragment != null && videoPlayerFragment.dispatchKeyEvent(event)) {
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        // This runs after dispatch, whether or not the key was consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The lookup by container id relies on the player fragment being added after
                    // the surface fragment, so that it is the one returned.
                    VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.videoPlayerFragment);
                    if (fragment != null) {
                        if (fragment.isMediaPlaying()) {
                            // Auto-hide is switched off and back on to reset it on each of these
                            // key presses.
                            fragment.setControlsOverlayAutoHideEnabled(false);
                            fragment.setControlsOverlayAutoHideEnabled(true);
                        }
                    }
                    break;
            }
        }

        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so the rebuilt fragments read the new extras through
        // getIntent.
        setIntent(intent);
        initFragment();
    }

    public static boolean supportsPictureInPicture(Context context) {
        // True only on Android N or later when the device reports the picture-in-picture feature.
        return (BuildCompat.isAtLeastN()
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE));
    }

    @Override
    protected Fragment createFileInfoFragment(Object item) {
        VideoFileInfoFragment fileInfoFragment;
        // The item must be a VSMediaEntry; setting it before the view exists lets onCreateView
        // fill the panel.
        fileInfoFragment = new VideoFileInfoFragment();
        ((VideoFileInfoFragment)fileInfoFragment).setData((VSMediaEntry) item);
        return fileInfoFragment;
    }

    private void initFragment() {
        // replace clears everything in the container, including an earlier player fragment, and
        // the player is then added on top. The two commits are separate and asynchronous, so
        // neither fragment is attached when this method returns.
        FragmentTransaction videoSurfaceFragmentTransaction = getSupportFragmentManager().beginTransaction();
        VideoSurfaceFragment videoSurfaceFragment = new VideoSurfaceFragment();
        videoSurfaceFragmentTransaction.replace(R.id.videoPlayerFragment, videoSurfaceFragment, "VideoSurfaceFragment");
        videoSurfaceFragmentTransaction.commit();

        FragmentTransaction videoPlayerFragmentTransaction = getSupportFragmentManager().beginTransaction();
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragmentTransaction.add(R.id.videoPlayerFragment, videoPlayerFragment, "VideoPlayerFragment");
        videoPlayerFragmentTransaction.commit();
    }
}

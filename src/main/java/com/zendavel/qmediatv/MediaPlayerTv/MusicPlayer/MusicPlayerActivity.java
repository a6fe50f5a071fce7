/*
 * Main music player screen. It hosts the playback fragment from activity_music_player and builds
 * music file info pages for the base class. A new intent replaces the stored one and makes the
 * existing player fragment rebuild its UI. After the base class handles keys, playback and D-pad
 * presses made while audio is playing restart the controls overlay auto-hide.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.PlaybackSupportFragment;

import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

/**
 * Music Player 主頁面
 */

public class MusicPlayerActivity extends BasePlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before inflating the layout if the base onCreate has already ended the activity.
        if(isFinishing()) { return; }
        setContentView(R.layout.activity_music_player);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so that initUi, reading getIntent(), sees the new request instead of the
        // one that started the activity.
        setIntent(intent);
        FragmentManager fragmentManager = getSupportFragmentManager();
        MusicPlayerFragment musicfragment = (MusicPlayerFragment) fragmentManager.findFragmentById(R.id.musicFragment);
        if (musicfragment != null) {
            musicfragment.initUi();
        }
    }

    @Override
    protected Fragment createFileInfoFragment(Object item) {
        // The entry is set before the fragment is attached, and its onCreateView draws it.
        MusicFileInfoFragment infofragment = new MusicFileInfoFragment();
        infofragment.setData((QCL_AudioEntry) item);
        return infofragment;
    }

    /**
     * On playback and navigation key presses while audio is playing, restarts the
     * auto-hide of the controls overlay.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The base handling runs first, so Back or Escape can close the info page. Its result is
        // returned unchanged, even when the overlay timer is restarted below.
        boolean ret = super.dispatchKeyEvent(event);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    PlaybackSupportFragment musicfragment = (PlaybackSupportFragment) getSupportFragmentManager().findFragmentById(R.id.musicFragment);
                    AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
                    if(musicfragment != null && audioPlayerManager != null && audioPlayerManager.isPlaying()) {
                        // Turning auto-hide off and back on restarts its countdown. This happens
                        // only while audio plays, so a paused player keeps its current overlay
                        // behaviour.
                        musicfragment.setControlsOverlayAutoHideEnabled(false);
                        musicfragment.setControlsOverlayAutoHideEnabled(true);
                    }
                    break;
            }
        }
        return ret;
    }
}

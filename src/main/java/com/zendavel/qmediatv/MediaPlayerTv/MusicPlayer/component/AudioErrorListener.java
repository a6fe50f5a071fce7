package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

/**
 * Told when the music player cannot play.
 */
public interface AudioErrorListener {
    void onAudioError(int what, int extra);
}

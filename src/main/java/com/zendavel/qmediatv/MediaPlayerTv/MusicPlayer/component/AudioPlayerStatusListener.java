package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

/**
 * Told when the music player's status changes and when its list or song changes.
 */
public interface AudioPlayerStatusListener {
    void onPlayerStatusChanged(int status);

    void notifyChange(int what);
}

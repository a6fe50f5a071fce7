/*
 * Declares what the music service needs from a player implementation: playlist edits, transport
 * and seeking, position and duration, repeat and shuffle modes, volume, connecting and
 * disconnecting a device by server address and account name, and registering a Handler and its
 * listeners. Only method signatures are given here, so every behaviour belongs to the implementing
 * class.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.os.Handler;

import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;

/**
 * What the music service asks of its player: the play list, playback, repeat and shuffle, volume
 * and the listeners of its status.
 */
public interface MusicPlayerInterface {
    void initController();

    void initStatus();

    void deinitStatus();

    boolean isPlayerStatusReady();

    boolean isNowPlayinglistReady();

    void play();

    void play(QCL_AudioEntry audioEntry);

    void play(QCL_AudioEntry audioEntry, int startPos);

    void pause();

    void stop();

    void next();

    void previous();

    void reset();

    void release();

    boolean isPlaying();

    boolean canSeek();

    int seek(int msec);

    int getDuration();

    int getCurrentPosition();

    int getPlayerStatus();

    QCL_AudioEntry getCurrentPlaybackFile();

    ArrayList<QCL_AudioEntry> getPlaylist();

    void addPlaylistItems(ArrayList<QCL_AudioEntry> audioList, int action);

    void deletePlaylistItems(ArrayList<QCL_AudioEntry> audioList);

    void clearPlaylist();

    void changeAudioListData(int listPos, QCL_AudioEntry audioEntry);

    void changePlaylistAndPlay(ArrayList<QCL_AudioEntry> audioList, QCL_AudioEntry audioEntry, int startPos);

    int getRepeatMode();

    void setRepeatMode(int repeatStatus);

    int getShuffleMode();

    void setShuffleMode(int shuffleStatus);

    void setVolume(int volume);

    void volumeUp();

    void volumeDown();

    int getMaxVolume();

    int getCurrentVolume();

    void connectDevice(String serverAddress, String accountName);

    void disconnectDevice(String serverAddress, String accountName);

    void setHandlerCallback(Handler handler);

    /**
     * The listener type set here declares onPlayerStatusChanged(int) for status changes and
     * notifyChange(int) for list or song changes.
     */
    void setPlayerStatusListener(AudioPlayerStatusListener audioPlayerStatusListener);

    /**
     * The listener type set here declares onAudioError(what, extra) for when the player cannot
     * play.
     */
    void setErrorListener(AudioErrorListener audioErrorListener);
}

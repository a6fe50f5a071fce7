package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import androidx.leanback.widget.Row;

/**
 * The header row above the song list of the music player.
 */
public class TrackListHeader extends Row {
}

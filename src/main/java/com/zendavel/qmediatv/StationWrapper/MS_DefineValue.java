package com.zendavel.qmediatv.StationWrapper;

/**
 * Music playback choices: PLAYBACK_PLAYER 0 picks the player by format (1 always Android, 2 always
 * VLC); REALTIME_TRANSCODE_FORMAT 0 MP3, 1 WAV, 2 FLV.
 */
public class MS_DefineValue {
    public static final int PLAYBACK_PLAYER = 0;
    public static final int REALTIME_TRANSCODE_FORMAT = 0;
}

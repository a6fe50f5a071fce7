package com.zendavel.qmediatv.MediaPlayerTv.Base;

import android.view.KeyEvent;

/**
 * A player side panel that takes key events before the player does.
 */
public interface PlayerKeyEvent {
    /**
     * True when the panel used the key.
     */
    boolean dispatchKeyEvent(KeyEvent event);
}

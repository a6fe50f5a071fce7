/*
 * Stand-in for the VLC app's shared LibVLC instance, built with hardware acceleration on.
 */
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.VLCApplication;

public class VLCInstance {
    private static LibVLC sLibVLC = null;

    public static synchronized LibVLC get() {
        if (sLibVLC == null) {
            sLibVLC = new LibVLC(VLCApplication.getAppContext(), true);
        }
        return sLibVLC;
    }

    public static synchronized void restart() {
        sLibVLC = null;
    }
}

/*
 * Stand-in for the libVLC engine instance (libVLC ships only Android-native code): it holds the
 * hardware-acceleration choice and nothing else.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    private final boolean mHardwareAccelerated;

    public LibVLC(Context context, boolean hardwareAccelerated) {
        mHardwareAccelerated = hardwareAccelerated;
    }

    public boolean getHareWareAccelerated() {
        return mHardwareAccelerated;
    }
}

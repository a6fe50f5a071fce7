/*
 * Stand-in for the VLC app's application hooks: it keeps the context the player needs.
 */
package org.videolan.vlc;

import android.content.Context;

public class VLCApplication {
    private static Context sContext = null;

    public static void initInstance(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
